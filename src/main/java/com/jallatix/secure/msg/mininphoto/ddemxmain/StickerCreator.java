/*
 * Builds one rectangular clip cell of the given size and adds it to a RelativeLayout. It traces
 * the rectangle into a StrokePath, both as path segments and as corner points passed to addPoint,
 * and then wraps the path in a PhotoClipView with sourceId 0 and zero margins. Finally it hands
 * the parent layout to the ImageUtils singleton.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;

public class StickerCreator {
    private Context context;
    private RelativeLayout parent;

    private int width, height;

    public StickerCreator(Context context, RelativeLayout parent, int width, int height) {
        this.context = context;
        this.parent = parent;
        this.width = width;
        this.height = height;
    }

    public void create() {
        // Each corner goes to both lineTo and addPoint in the same order, so the drawn outline and
        // the recorded points describe the same rectangle.
        StrokePath path = new StrokePath();
        path.moveTo(0, 0);
        path.addPoint(new Point(0, 0));
        path.lineTo(width, 0);
        path.addPoint(new Point(width, 0));
        path.lineTo(width, height);
        path.addPoint(new Point(width, height));
        path.lineTo(0, height);
        path.addPoint(new Point(0, height));
        path.close();
        // The context becomes the view's host, so it must be an Activity for a tap on an empty
        // cell to work.
        PhotoClipView clipView = new PhotoClipView(context, path, width,
                height, 0, 0, 0);
        LayoutParams params = new LayoutParams(width, height);
        parent.addView(clipView, params);
        // Called after the view is added, so the layout given to ImageUtils already holds the new
        // cell.
        ImageUtils.getInstance().setLayout(parent);
    }
}
