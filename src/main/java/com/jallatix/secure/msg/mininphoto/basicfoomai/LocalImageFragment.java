/*
 * Shows the images of one MediaStore bucket in a grid and hands the tapped image back to the host
 * activity as its result. The bucket is named by the first AlbumInfo in the list given to the
 * constructor or to loadImages. loadImages queries MediaStore for that bucket, newest first, and
 * builds a fresh PhotoItem list. onCreateView must run before onActivityCreated, since bindGrid
 * needs gridView to attach the PhotoGridAdapter and the click handler. A later loadImages call
 * with isRefresh true pushes the new list into that adapter.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.AlbumInfo;
import com.jallatix.secure.msg.mininphoto.athemagic.PhotoItem;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LocalImageFragment extends Fragment {
    LinearLayout root;
    String bucketName;
    ArrayList<AlbumInfo> items = new ArrayList<>();
    private GridView gridView;
    private PhotoGridAdapter adapter;
    private List<PhotoItem> images;
    Context context;

    @SuppressLint({"NewApi", "ValidFragment"})
    public LocalImageFragment(Context context, ArrayList<AlbumInfo> item) {
        this.context = context;
        this.items = item;
    }

    /**
     * Loads without refresh because the adapter does not exist yet; the adapter then shares the
     * same images list that the click handler reads by position.
     */
    private void bindGrid() {
        loadImages(items, false);
        adapter = new PhotoGridAdapter(context, images);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The tapped image's content URI becomes the result data; context must be a
                // GsMinePhotoSelected, or the two casts below throw ClassCastException.
                i.setData(images.get(position).getUri());
                ((GsMinePhotoSelected) context).setResult(Activity.RESULT_OK, i);
                ((GsMinePhotoSelected) context).finish();
            }
        });
    }

    public void loadImages(ArrayList<AlbumInfo> item, boolean isRefresh) {
        // Each call builds a new list, so the adapter keeps showing the old one until updateImages
        // receives this list through isRefresh.
        images = new ArrayList<>();
        this.items = item;
        if (items != null && items.size()>0){
            bucketName = item.get(0).getName();
            String args = "";
            String[] selectionArgs = null;
            // With no bucket name the selection stays an empty string and no arguments are sent;
            // with one, rows must also have a positive _size.
            if (bucketName != null) {
                args = "bucket_display_name = ? and _size > 0";
                selectionArgs = new String[]{bucketName};
            }

            Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, args, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                Log.e("look_it", "--------------------------------------------------");
                Log.e("look_it", "counts" + cursor.getColumnCount());
                Uri uri = Uri.parse("content://media/external/images/media");
                while (cursor.moveToNext()) {
                    Uri imageUri = Uri.withAppendedPath(uri, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    Log.v(":::::::::::::::", "" + (images == null));
                    // Column 1 is DATA, the file path that PhotoGridAdapter later loads as a File.
                    images.add(new PhotoItem(imageUri, cursor.getString(1), "asdasdasd", 6));
                    Log.e("look_it", "data1----" + cursor.getString(1));
                    Log.e("look_it", "data0----" + cursor.getString(0));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }


        if (isRefresh && adapter != null) {
            adapter.updateImages(images);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.fragment_camera, null);
        gridView = (GridView) root.findViewById(R.id.gridview_share_model);
        return root;
    }
}
