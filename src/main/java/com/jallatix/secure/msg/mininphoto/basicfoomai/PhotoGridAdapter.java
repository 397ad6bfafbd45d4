/*
 * Grid adapter for local photos. Each PhotoItem's name is treated as a file path, loaded by
 * Picasso, and fitted and center-cropped into the cell's GMinGodFatherImageView. updateImages
 * swaps in a new list and tells the grid to redraw.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.PhotoItem;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoItem> images;

    public PhotoGridAdapter(Context context, List<PhotoItem> images) {
        this.context = context;
        this.images  = images;
    }

    /**
     * Keeps the given list reference itself; LocalImageFragment passes each freshly built list
     * here on refresh.
     */
    public void updateImages(List<PhotoItem> newimage){
        this.images = newimage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PhotoHolder {
        GMinGodFatherImageView img;
    }

    /**
     * One holder field is shared by all getView calls and reassigned on each call, so it refers
     * only to the view being bound at that moment.
     */
    private PhotoHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new PhotoHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, null);
            holder.img = (GMinGodFatherImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        PhotoItem image = images.get(position);

        holder.img = (GMinGodFatherImageView) convertView.findViewById(R.id.img);
        Log.v("KOKOKOKOKOKO", position+":::"+image.getName());
        // The name holds the DATA path read in LocalImageFragment; fit() waits until the view has
        // been measured before loading.
        Picasso.with(context)
                .load(new File(image.getName()))
                .placeholder(R.drawable.poster_thum_shop)
                .error(R.drawable.poster_thum_shop)
                .fit()
                .centerCrop()
                .into(holder.img);
        return convertView;
    }
}
