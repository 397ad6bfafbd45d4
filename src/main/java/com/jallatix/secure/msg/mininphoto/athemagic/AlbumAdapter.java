/*
 * Binds a list of album entries to list or grid rows, each showing a "(count)name" label and a
 * cover image that Picasso loads from the album's file path. Rows are recycled through a holder
 * kept as the view tag. The list is reordered by descending count whenever the data is announced
 * as changed.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.GMinGodFatherImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumAdapter extends BaseAdapter {
    private Context context;

    /**
     * This is the list object the caller passed in, not a copy, so the sort in
     * notifyDataSetChanged also reorders the caller's list.
     */
    public ArrayList<AlbumInfo> folders;

    public AlbumAdapter(Context context, ArrayList<AlbumInfo> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder caches both child
        // views so that later binds skip findViewById.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = View.inflate(context, R.layout.folder_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.image = (GMinGodFatherImageView)convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder)convertView.getTag();
        }
        AlbumInfo item = folders.get(position);
        // For a count of 12 and a name of Camera, the label reads (12)Camera.
        holder.nameView.setText("("+item.getCount()+")"+item.getName());

        // The same drawable serves as both placeholder and error image. fit plus centerCrop scale
        // the file's bitmap to the view's measured size and crop whatever overflows.
        Picasso.with(context).load(new File(item.getPath()))
                .placeholder(R.drawable.poster_thum_shop)
                .error(R.drawable.poster_thum_shop)
                .fit()
                .centerCrop()
                .into(holder.image);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Sorts in place with the largest count first. For counts 3 and 7, compare returns 7 - 3 =
        // 4, so the album with 7 goes ahead.
        Collections.sort(folders, new Comparator() {

            public int compareByCount(AlbumInfo album1, AlbumInfo album2) {
                return album2.getCount() - album1.getCount();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCount((AlbumInfo)lhs, (AlbumInfo)rhs);
            }
        });
    }

    private class FolderViewHolder {
        private GMinGodFatherImageView image;

        private TextView nameView;
    }
}
