/*
 * ImageView whose height is always half its width, whatever height its parent allows.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZathemiansViewForHome extends ImageView {
    public ZathemiansViewForHome(Context context){
        super(context);
    }
    public ZathemiansViewForHome(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public ZathemiansViewForHome(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division rounds down, so a width of 720 gives 360 and a width of 721 also gives
        // 360. setMeasuredDimension replaces the size that super.onMeasure chose.
        int h = width * 1 / 2;
        setMeasuredDimension(width, h);
    }
}
