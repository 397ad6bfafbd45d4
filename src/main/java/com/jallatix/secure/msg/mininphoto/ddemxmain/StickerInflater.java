/*
 * Fills a LinearLayout with the compile layout and, for type 1, places a full-size clip cell in
 * its compile_lin RelativeLayout through StickerCreator. The context is cast to
 * KillerModePosterPanePage to get its inflater, so it must be one.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;

public class StickerInflater {
    private Context context;

    private int type;
    private LinearLayout container;

    private int width, height;

    public StickerInflater(Context context, int type, LinearLayout container, int width, int height) {
        this.context = context;
        this.type = type;
        this.container = container;
        this.width = width;
        this.height = height;
    }

    public void show() {
        // Clears the old content first so that repeated calls replace the cell rather than
        // stacking a second one.
        if (container != null)
            container.removeAllViewsInLayout();
        LayoutInflater inflater = ((KillerModePosterPanePage) context)
                .getLayoutInflater();
        // With a non-null container the layout is attached to it and the container itself is
        // returned, so the findViewById below searches inside it.
        View v = inflater.inflate(R.layout.compile, container);
        RelativeLayout layout = (RelativeLayout) v
                .findViewById(R.id.compile_lin);
        // Only type 1 builds a cell; any other value leaves the inflated layout empty.
        switch (type) {
            case 1:
                new StickerCreator(
                        context, layout, width, height).create();
                break;
        }

    }

}
