/*
 * Inflates the compile layout into a container and, for type 1, fills the inflated RelativeLayout
 * with a StickerCreator of the given width and height; other types leave it empty.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;

public class CompileViewBuilder {
    private Context context;
    private LinearLayout container;
    private int type;
    private int width;
    private int height;

    public CompileViewBuilder(Context context, int type, LinearLayout container, int width, int height) {
        this.context = context;
        this.type = type;
        this.container = container;
        this.width = width;
        this.height = height;
    }

    public void buildLayout() {
        if (container != null) {
            // Clears earlier content so repeated builds do not stack layouts in one container.
            container.removeAllViewsInLayout();
        }
        // The context must be an FLargeVerticalMainForce or the cast throws; compile_lin is then
        // looked up in the inflated result.
        RelativeLayout layout = (RelativeLayout) ((FLargeVerticalMainForce) context).getLayoutInflater().inflate(R.layout.compile, container).findViewById(R.id.compile_lin);
        switch (type) {
            case 1:
                new StickerCreator(context, layout, width, height).create();
                break;
            default:
                break;
        }


    }
}
