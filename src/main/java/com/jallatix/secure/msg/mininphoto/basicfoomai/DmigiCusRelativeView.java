/*
 * Layout that takes over touch dispatch: each event goes only to the first child whose stroke
 * outline contains the touch point, and the layout reports every event as handled.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.mininphoto.ddemxmain.PhotoClipView;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StrokePath;

public class DmigiCusRelativeView extends RelativeLayout {
    public DmigiCusRelativeView(Context context) {
        super(context);
    }

    public DmigiCusRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmigiCusRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void dispatchToChild(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a PhotoClipView, or this cast throws.
            PhotoClipView child = (PhotoClipView) getChildAt(i);
            Path path = child.getPath();
            if (path instanceof StrokePath) {
                // Touch coordinates are shifted into the child's frame and truncated; e.g. a touch
                // at (150.7, 80) over a child at left 100, top 50 tests the point (50, 30).
                boolean touchedInside = ((StrokePath) path).toPolygon().containsPoint(((int) event.getX()) - child.getLeft(), ((int) event.getY()) - child.getTop());
                if (touchedInside) {
                    child.handleTouch(event);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dispatchToChild(ev);
        return true;
    }
}
