/*
 * Binds SrcItem cards in a list, each showing the shop thumbnail, the name, and a status and
 * action label chosen by whether the item is downloaded. The action button's handler splits on
 * type and download state. Items not yet downloaded open MoPobDownTownSrcWebSite with their
 * details. Downloaded ones ask for read permission, then record a kind and the item's id on the
 * host activity before starting image selection through PhotoRotateHelper. Type 2 maps to the kind
 * bizhi and type 1 to frame. Every branch except undownloaded type 2 casts context to
 * ASeerLargeShopKernals, so the host must be that activity.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.ASeerLargeShopKernals;
import com.jallatix.secure.msg.mininphoto.athemagic.MoPobDownTownSrcWebSite;
import com.jallatix.secure.msg.mininphoto.callback.ResultListener;
import com.jallatix.secure.msg.mininphoto.ddemxmain.PhotoRotateHelper;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;

import java.util.List;

public class SrcListAdapter extends BaseAdapter {
    /**
     * Passed to the host's askPermissions: read access before applying a downloaded item, write
     * access before downloading a type 1 item.
     */
    private static final String[] READ_PERMS = {
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    private static final String[] WRITE_PERMS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private List<SrcItem> items;
    private Context context;
    String tag = "";

    public SrcListAdapter(List<SrcItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder = null;
        // Final so the click listener created below can capture the item bound at this position.
        final SrcItem item = items.get(position);
        if (convertView == null) {
            holder = new CardHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.z_atem_card, null);
            holder.image = (ImageView) convertView.findViewById(R.id.card_img);
            holder.name = (TextView) convertView.findViewById(R.id.src_name);
            holder.status = (TextView) convertView.findViewById(R.id.src_statue);
            holder.action = (TextView) convertView.findViewById(R.id.using);

            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }

        // Cards use the shop thumbnail, while MixedGridAdapter shows the home one; the placeholder
        // and error images are both poster_thum_shop.
        Picasso.with(context).load(item.getSrcThumUrlShop()).
                placeholder(R.drawable.poster_thum_shop).
                error(R.drawable.poster_thum_shop).
                into(holder.image);
        holder.name.setText(item.getSrcName());
        // Downloaded items show the success status and the apply label; others show the free
        // status and the download label.
        if (item.isDownLoaded()) {
            holder.status.setText(R.string.str_down_success);
            holder.action.setText(R.string.str_apply);
        }else {
            holder.status.setText(R.string.str_free);
            holder.action.setText(R.string.str_down);
        }

        // A new listener is set on every bind, so a recycled card always acts on the item it
        // currently shows.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undownloaded type 2 items go straight to the download screen, with no permission
                // request and no network check.
                if ((item.getType() == 2) && !item.isDownLoaded()) {
                    Intent intent = new Intent(SrcListAdapter.this.context, MoPobDownTownSrcWebSite.class);
                    intent.putExtra("name", item.getSrcName());
                    intent.putExtra("id", item.getSrcId());
                    // The download screen receives the name, id, kind, shop thumbnail, the
                    // download address from useImage and the small thumbnail under these keys.
                    intent.putExtra("type", "bizhi");
                    intent.putExtra("img", item.getSrcThumUrlShop());
                    intent.putExtra("down", item.getUseImage());
                    intent.putExtra("use_thum", item.getSmallSrcThumUrl());
                    SrcListAdapter.this.context.startActivity(intent);
                } else if ((item.getType() == 2) && item.isDownLoaded()) {
                    ((ASeerLargeShopKernals) context).askPermissions(READ_PERMS, 0, new ResultListener() {
                        @Override
                        public void onText(String msg) {
                            // Any onText call shows the no-read toast; msg is not used.
                            Toast.makeText(context, context.getString(R.string.str_download_fail_no_read), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onItems(List<String> items) {
                        }

                        @Override
                        public void onDone() {
                            ((ASeerLargeShopKernals) context).setKind("bizhi");
                            ((ASeerLargeShopKernals) context).setIndex(item.getSrcId());
                            // Kind and id are set on the host before selection starts, with 0 as
                            // the first argument, the same as in the frame branch.
                            PhotoRotateHelper.getInstance().startSelectActivity(0, (ASeerLargeShopKernals) context);
                        }
                    });
                }else if ((item.getType() == 1) && !item.isDownLoaded()) {
                    ((ASeerLargeShopKernals) context).askPermissions(WRITE_PERMS, 0, new ResultListener() {
                        @Override
                        public void onText(String msg) {
                            Toast.makeText(context, context.getString(R.string.str_download_fail_no_write), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onItems(List<String> items) {
                        }

                        @Override
                        public void onDone() {
                            // Only this branch checks the network; without it a toast is shown and
                            // the download screen is not opened.
                            if (!ImageUtils.isNetworkAvailable(context))
                                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            else {
                                Intent intent = new Intent(SrcListAdapter.this.context, MoPobDownTownSrcWebSite.class);
                                intent.putExtra("name", item.getSrcName());
                                intent.putExtra("id", item.getSrcId());
                                intent.putExtra("type", "frame");
                                intent.putExtra("img", item.getSrcThumUrlShop());
                                intent.putExtra("down", item.getUseImage());
                                intent.putExtra("use_thum", item.getSmallSrcThumUrl());
                                SrcListAdapter.this.context.startActivity(intent);
                            }
                        }
                    });
                }else if ((item.getType() == 1) && item.isDownLoaded()) {
                    ((ASeerLargeShopKernals) context).askPermissions(READ_PERMS, 0, new ResultListener() {
                        @Override
                        public void onText(String msg) {
                            Toast.makeText(context, context.getString(R.string.str_download_fail_no_read), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onItems(List<String> items) {
                        }

                        @Override
                        public void onDone() {
                            ((ASeerLargeShopKernals) context).setKind("frame");
                            ((ASeerLargeShopKernals) context).setIndex(item.getSrcId());

                            PhotoRotateHelper.getInstance().startSelectActivity(0, (ASeerLargeShopKernals) context);
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the four card views found when a row is first inflated, stored in the row's tag.
     */
    public class CardHolder {
        ImageView image;
        TextView name;
        TextView status;
        TextView action;
    }
}
