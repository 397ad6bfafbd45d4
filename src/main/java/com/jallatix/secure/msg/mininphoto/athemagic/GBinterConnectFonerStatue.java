/*
 * Layout that shows an endless loading animation in which two filled circles, one yellow-orange
 * and one red, slide back and forth across its width in opposite directions. The circles are
 * created on the first draw, once the layout's size is known. They are torn down when the window
 * stops being visible, so the next draw builds them again, and the started flag links these two
 * steps.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class GBinterConnectFonerStatue extends RelativeLayout {
    /**
     * Keeps onDraw from adding circles and animations more than once per visible period;
     * onWindowVisibilityChanged resets it.
     */
    private boolean started = false;
    private Context context;

    public GBinterConnectFonerStatue(Context context) {
        super(context);
        initContext(context);
    }

    public GBinterConnectFonerStatue(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public GBinterConnectFonerStatue(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!started) {
            int width = getWidth();
            int height = getHeight();
            // Each circle sits in a square as tall as the layout, so its diameter equals the
            // layout height.
            LayoutParams layoutParams = new LayoutParams(height, height);
            CircleView circle1 = new CircleView(context);
            circle1.setLayoutParams(layoutParams);
            circle1.setColor(Color.rgb(255, 200, 0));

            CircleView circle2 = new CircleView(context);
            circle2.setLayoutParams(layoutParams);
            circle2.setColor(Color.rgb(255, 49, 35));

            // Moves from the left edge to where the square touches the right edge, which is 250 px
            // for a 300 by 50 layout. The second animation runs the same path backwards, so the
            // circles cross in the middle.
            TranslateAnimation animation1 = new TranslateAnimation(0, width - height, 0, 0);
            animation1.setInterpolator(new AccelerateDecelerateInterpolator());
            // REVERSE with INFINITE repeats makes each 400 ms pass bounce back rather than jump to
            // the start.
            animation1.setRepeatMode(TranslateAnimation.REVERSE);
            animation1.setRepeatCount(TranslateAnimation.INFINITE);
            animation1.setDuration(400);

            TranslateAnimation animation2 = new TranslateAnimation(width - height, 0, 0, 0);
            animation2.setInterpolator(new AccelerateDecelerateInterpolator());
            animation2.setRepeatMode(TranslateAnimation.REVERSE);
            animation2.setRepeatCount(TranslateAnimation.INFINITE);
            animation2.setDuration(400);

            circle1.startAnimation(animation1);
            circle2.startAnimation(animation2);

            addView(circle1);
            addView(circle2);

            started = true;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            // Dropping the children and clearing the flag lets onDraw rebuild the circles with
            // fresh animations when the window is shown again.
            removeAllViews();
            started = false;
        }
    }

    class CircleView extends View {
        private Paint p = new Paint();
        private int color;

        public CircleView(Context context) {
            super(context);
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Centre and radius both come from the width, so a 50 px wide view draws a circle of
            // radius 25 at (25, 25) that fills the square.
            int x = getWidth() / 2;
            int y = x;
            int radius = getWidth() / 2;
            p.setColor(color);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeWidth(0);
            p.setAntiAlias(true);

            canvas.drawCircle(x, y, radius, p);
        }

    }
}
