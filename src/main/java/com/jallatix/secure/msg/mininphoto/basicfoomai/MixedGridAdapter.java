/*
 * Grid adapter that mixes picture cells and native ad cells over one list of SrcItem. Position
 * alone picks the cell type, so an ad takes the place of the picture at its index rather than
 * being inserted, and the count equals the list size. Picture cells load the item's home thumbnail
 * with Picasso; ad cells ask AdRouter to fill their container on every bind.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;

import java.util.List;

public class MixedGridAdapter extends BaseAdapter {
    private Context context;
    private List<SrcItem> list;
    private LayoutInflater inflater;


    /**
     * View type values must lie in 0 to getViewTypeCount() - 1, which is why they are 0 and 1 with
     * a count of 2.
     */
    private final int itemTypePic = 0;
    private final int itemTypeAd  = 1;

    public MixedGridAdapter(Context ctx, List<SrcItem> list) {
        this.context    = ctx;
        this.list       = list;
        inflater        = LayoutInflater.from(context);
    }

    public List<SrcItem> getItems() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for an empty list; any other out-of-range index still throws from
        // list.get.
        return list.size()==0 ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }



    @Override
    public int getItemViewType(int position) {
        // Every fourth position except the first is an ad: positions 0 to 3 are pictures, 4 is an
        // ad, 5 to 7 are pictures, 8 is an ad.
        return position % 4 == 0 && position != 0? itemTypeAd : itemTypePic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == itemTypePic) {
            PicHolder picHolder = null;
            // The grid recycles views per view type, so a non-null convertView in this branch
            // carries a PicHolder tag.
            if (convertView == null) {
                picHolder = new PicHolder();
                convertView = inflater.inflate(R.layout.gridview_item_pic, parent, false);
                picHolder.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
                convertView.setTag(picHolder);
            } else {
                picHolder = (PicHolder) convertView.getTag();
            }

            if (picHolder != null && list.size() > 0) {
                SrcItem item = list.get(position);
                Picasso.with(context).load(item.getSrcThumUrlHome()).
                        placeholder(R.drawable.poster_detail).
                        error(R.drawable.poster_detail).
                        into(picHolder.icon);
            }
        } else {
            AdHolder adHolder = null;
            if (convertView == null) {
                adHolder = new AdHolder();
                convertView = inflater.inflate(R.layout.item_adver_list, parent, false);
                adHolder.adContainer = (RelativeLayout) convertView.findViewById(R.id.adver_inlist);

                convertView.setTag(adHolder);
            } else {
                adHolder = (AdHolder) convertView.getTag();
            }

            // Runs on every bind, including for recycled ad cells, so showNative is called again
            // each time an ad cell is bound.
            AdRouter.getInstance().showNative(AdApplication.appContext,
                    adHolder.adContainer, 0, AnalyticsEvents.HOME);
        }
        return convertView;
    }

    private class PicHolder {
        private ImageView icon;
    }

    private class AdHolder {
        private RelativeLayout adContainer;
    }
}
