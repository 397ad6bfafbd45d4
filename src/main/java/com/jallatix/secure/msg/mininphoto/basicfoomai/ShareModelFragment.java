/*
 * Shows a grid of albums and opens an album screen when one is tapped. The constructor and
 * updateItems supply the list. onCreateView inflates the layout and builds the adapter over the
 * current list. The click handler starts DeerKManagerNomalPaper for the tapped album's name via
 * startActivityForResult with request code 666, casting the stored context to GsMinePhotoSelected,
 * so the fragment must be created with that activity as its context.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.AlbumAdapter;
import com.jallatix.secure.msg.mininphoto.athemagic.AlbumInfo;
import com.jallatix.secure.msg.mininphoto.athemagic.DeerKManagerNomalPaper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ShareModelFragment extends Fragment {

	private GridView gridView;
	AlbumAdapter adapter;

	ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	Context context;

	@SuppressLint({ "NewApi", "ValidFragment" })
	public ShareModelFragment(Context context,ArrayList<AlbumInfo> data) {
		this.context = context;
		albums = data;
	}

	/**
	 * Runs on every onCreateView, so a new adapter is built over whatever list albums holds at
	 * that time.
	 */
	private void initGrid() {
		adapter = new AlbumAdapter(context, albums);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent i = new Intent(context, DeerKManagerNomalPaper.class);
				// The click reads albums at click time, so after updateItems the new list's names
				// are used.
				i.putExtra("name", albums.get(position).getName());
				((GsMinePhotoSelected) context).startActivityForResult(i, 666);
			}
		});
	}

	/**
	 * Before the view exists, only the field is replaced and the next initGrid picks it up.
	 * Afterwards the adapter's folders list is swapped too and the grid is refreshed.
	 */
	public void updateItems(ArrayList<AlbumInfo> data) {
		this.albums = data;
		if (adapter != null) {
			adapter.folders = data;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.fragment_camera, null);
		gridView = (GridView) ll.findViewById(R.id.gridview_share_model);
		initGrid();
		return ll;
	}
}
