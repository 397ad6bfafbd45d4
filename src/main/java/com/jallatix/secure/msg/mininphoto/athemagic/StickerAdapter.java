/*
 * Adapter that shows one ResourceItem bitmap per grid cell and reuses recycled cells through a
 * holder kept in the view tag.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallatix.secure.msg.R;

import java.util.List;

public class StickerAdapter extends BaseAdapter {

    private List<ResourceItem> stickers;

    private Context context;

    /**
     * The list is kept by reference, so later changes to it need notifyDataSetChanged before they
     * show up.
     */
    public StickerAdapter(List<ResourceItem> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder;
        ResourceItem sticker = stickers.get(position);
        // Inflation and the findViewById lookup happen only for fresh cells; recycled cells get
        // their holder back from the tag.
        if (convertView == null) {
            holder = new StickerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker, null);
            holder.image = (ImageView)convertView.findViewById(R.id.card_sticker);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder)convertView.getTag();
        }
        // Set on every bind, because a recycled cell still shows the bitmap of the position it
        // held before.
        holder.image.setImageBitmap(sticker.getBitmap());
        return convertView;
    }

    public class StickerViewHolder {
        ImageView image;
    }
}
