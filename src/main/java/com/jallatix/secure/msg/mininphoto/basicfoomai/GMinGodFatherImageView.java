/*
 * Image view kept square: after normal measuring, both sides are set to the width from the
 * parent's measure spec, so e.g. a 300 px width spec yields a 300 by 300 view whatever the image's
 * aspect.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class GMinGodFatherImageView extends ImageView {
    public GMinGodFatherImageView(Context context) {
        super(context);
    }

    public GMinGodFatherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GMinGodFatherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultSize = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(defaultSize, defaultSize);
    }
}
