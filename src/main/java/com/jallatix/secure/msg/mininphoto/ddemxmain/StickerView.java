/*
 * Draws a photo sticker that can be dragged, rotated and resized inside a RelativeLayout, with a
 * delete handle on its top-left corner and a rotate/scale handle on its bottom-right corner.
 * applyTransform is the central step: from center, rotation and scale it computes the rotated
 * corners and their bounding box, builds the drawing matrix, and lays the view out around center.
 * onTouchEvent turns drags on the body into a new center and drags on the rotate handle into a new
 * scale and rotation. On every touch-down it makes this sticker the only one in ResourceManager's
 * list with visible controls. Corners and handles are in view-local coordinates, while center and
 * touch points are in parent coordinates.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.mininphoto.athemagic.ResourceManager;

import java.util.List;

public class StickerView extends View {

    /**
     * Identifies this sticker in ResourceManager's list when choosing which sticker shows
     * controls.
     */
    private final int index;
    private final Context context;

    /**
     * Bounds last passed to layout(), in parent coordinates. layoutX and layoutY also turn local
     * touch positions into parent positions.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int layoutX;
    private int layoutY;


    private final Paint strokePaint;
    private float scale;
    private float rotation;
    private Bitmap photo, deleteIcon, rotateIcon;
    /**
     * Size of the axis-aligned box around the rotated, scaled photo, without the handle margins.
     */
    private int boxWidth, boxHeight;
    private Point topLeft, topRight, bottomRight, bottomLeft, center;
    /**
     * Shift that centers the rotated rectangle in that box; the corners and the matrix both use
     * it.
     */
    private int centerOffsetX, centerOffsetY;
    /**
     * Half the size of the delete icon. It sets the margin around the box, the radius used for hit
     * tests and the offset used to center both icons.
     */
    private int handleHalfWidth = 0;
    private int handleHalfHeight = 0;
    private Matrix matrix = new Matrix();
    private RelativeLayout parent;
    private PointF touchDown = new PointF();
    private PointF touchMove = new PointF();
    private PointF scratchPoint = new PointF();
    /**
     * 0 means idle, 1 means dragging the body and 4 means dragging the rotate handle.
     */
    private int touchMode = 0;
    private Point deleteHandle;
    private Point rotateHandle;
    /**
     * Public and written by other stickers' touch handling; when false the frame and handles are
     * hidden and moves are ignored.
     */
    public boolean showControls = true;

    public StickerView(int i, RelativeLayout parent, Context context,
                       Bitmap bitmap, int deletebitmap, int rotatebitmap) {
        super(context);
        this.index = i;
        this.parent = parent;
        this.context = context;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        setupBitmaps(bitmap, deletebitmap, rotatebitmap);
    }

    public static double toDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    private float distance(float x, float y, float x1, float y1) {
        float x_len = x - x1;
        float y_len = y - y1;
        return (float) Math.sqrt(x_len * x_len + y_len * y_len);
    }

    /**
     * The passed point is modified, because the center is subtracted from it in place. The angle
     * is rebuilt from asin in one of four quadrant ranges, the rotation in degrees is added, and
     * the point is rebuilt with cos and sin. For example, center (0,0), point (10,0) and rotation
     * 90 give (0,10). A point on the center returns the center object itself.
     */
    public static Point rotatePoint(Point centerPoint, Point point,
                                    float rotation) {
        point.x -= centerPoint.x;
        point.y -= centerPoint.y;
        Point newPoint = new Point();
        double len = Math.sqrt(point.x * point.x + point.y * point.y);
        double a;
        if (point.x == 0 && point.y == 0) {
            return centerPoint;
        } else {
            if (point.x >= 0 && point.y >= 0)
                a = Math.asin(point.y / len);
            else if (point.x < 0 && point.y >= 0)
                a = Math.PI / 2 + Math.asin(Math.abs(point.x) / len);
            else if (point.x < 0 && point.y < 0)
                a = Math.PI + Math.asin(Math.abs(point.y) / len);
            else
                a = Math.PI * 3 / 2 + Math.asin(point.x / len);

            a = toDegrees(a);
            a += rotation;
            a = toRadians(a);
            newPoint.x = (int) Math.round(len * Math.cos(a));
            newPoint.y = (int) Math.round(len * Math.sin(a));
            newPoint.x += centerPoint.x;
            newPoint.y += centerPoint.y;
            return newPoint;
        }
    }

    /**
     * Rotates the rectangle about its middle and measures the bounding box of the result. For
     * example, 0,0,300,200 turned by 90 degrees spans x 50..250 and y -50..250, giving a 200x300
     * box. The diagonals meet at (150,100), so the offsets are -50 and +50 and the corners move to
     * 0..200 by 0..300. The handle halves are then added on top.
     */
    private void computeCorners(int left, int top, int right, int bottom,
                                float rotation) {
        topLeft = new Point(left, top);
        topRight = new Point(right, top);
        bottomRight = new Point(right, bottom);
        bottomLeft = new Point(left, bottom);
        Point center = new Point((left + right) / 2, (top + bottom) / 2);
        topLeft = rotatePoint(center, topLeft, rotation);
        topRight = rotatePoint(center, topRight, rotation);
        bottomRight = rotatePoint(center, bottomRight, rotation);
        bottomLeft = rotatePoint(center, bottomLeft, rotation);

        int maxX = topLeft.x;
        int minX = topLeft.x;
        if (topRight.x > maxX)
            maxX = topRight.x;
        if (bottomRight.x > maxX)
            maxX = bottomRight.x;
        if (bottomLeft.x > maxX)
            maxX = bottomLeft.x;
        if (topRight.x < minX)
            minX = topRight.x;
        if (bottomRight.x < minX)
            minX = bottomRight.x;
        if (bottomLeft.x < minX)
            minX = bottomLeft.x;
        int boxWidth = maxX - minX;

        int maxY = topLeft.y;
        int minY = topLeft.y;
        if (topRight.y > maxY)
            maxY = topRight.y;
        if (bottomRight.y > maxY)
            maxY = bottomRight.y;
        if (bottomLeft.y > maxY)
            maxY = bottomLeft.y;
        if (topRight.y < minY)
            minY = topRight.y;
        if (bottomRight.y < minY)
            minY = bottomRight.y;
        if (bottomLeft.y < minY)
            minY = bottomLeft.y;
        int boxHeight = maxY - minY;

        // The crossing of the two diagonals is the rotated rectangle's center, rounded to whole
        // pixels.
        Point t = intersect(bottomLeft, topRight, topLeft, bottomRight);
        int centerOffsetX = boxWidth / 2 - t.x;
        int centerOffsetY = boxHeight / 2 - t.y;

        topLeft.x += centerOffsetX + handleHalfWidth;
        topRight.x += centerOffsetX + handleHalfWidth;
        bottomRight.x += centerOffsetX + handleHalfWidth;
        bottomLeft.x += centerOffsetX + handleHalfWidth;

        topLeft.y += centerOffsetY + handleHalfHeight;
        topRight.y += centerOffsetY + handleHalfHeight;
        bottomRight.y += centerOffsetY + handleHalfHeight;
        bottomLeft.y += centerOffsetY + handleHalfHeight;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.centerOffsetX = centerOffsetX;
        this.centerOffsetY = centerOffsetY;

        // The handles are the same Point objects as the rotated corners, so they always sit on the
        // frame's top-left and bottom-right.
        deleteHandle = topLeft;
        rotateHandle = bottomRight;
    }

    private void setupBitmaps(Bitmap bitmap, int deletebitmap, int rotatebitmap) {
        this.photo = bitmap;
        deleteIcon = BitmapFactory.decodeResource(getResources(), deletebitmap);
        rotateIcon = BitmapFactory.decodeResource(getResources(), rotatebitmap);
        // Both handle sizes come from the delete icon, so the rotate icon is centered and
        // hit-tested as if it were the same size.
        handleHalfWidth = deleteIcon.getWidth() / 2;
        handleHalfHeight = deleteIcon.getHeight() / 2;

        // Starts centered on the parent's current size, unrotated, at scale 1.5.
        this.applyTransform(this.photo,
                new Point(parent.getWidth() / 2, parent.getHeight() / 2), 0,
                1.5f);
    }

    /**
     * 包括缩放、旋转与平移变换
     */
    private void applyTransform(Bitmap bitmap, Point center, float rotation,
                                float scale) {
        // The matrix scales, rotates about the scaled photo's middle and then shifts by the same
        // offset and margin that computeCorners applied. That makes the drawn photo match the
        // frame. Only the matrix uses rotation modulo 360; the stored rotation keeps adding up.
        this.photo = bitmap;
        this.center = center;
        this.rotation = rotation;
        this.scale = scale;
        int newWidth = (int) (this.photo.getWidth() * this.scale);
        int newHeight = (int) (this.photo.getHeight() * this.scale);
        computeCorners(0, 0, newWidth, newHeight, rotation);
        matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postRotate(rotation % 360, scale * this.photo.getWidth() / 2,
                scale * this.photo.getHeight() / 2);
        matrix.postTranslate(centerOffsetX + handleHalfWidth, centerOffsetY
                + handleHalfHeight);
        positionControls(boxWidth, boxHeight, this.center.x - (boxWidth / 2),
                this.center.y - (boxHeight / 2));
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * 碰撞检测：1 为删除按钮，2 为旋转按钮，0 为其他位置
     */
    public int hitTest(int x, int y) {
        // Squared distances from the rotate and delete handle centers, compared with the squared
        // icon half-width, so each handle is a circle.
        int d1 = (x - rotateHandle.x) * (x - rotateHandle.x) + (y - rotateHandle.y)
                * (y - rotateHandle.y);
        int d0 = (x - deleteHandle.x) * (x - deleteHandle.x) + (y - deleteHandle.y)
                * (y - deleteHandle.y);
        // The delete handle is tested first, so it wins where both circles overlap.
        if (d0 < handleHalfWidth * handleHalfWidth) {
            return 1;
        }
        if (d1 < handleHalfWidth * handleHalfWidth) {
            return 2;
        }
        return 0;
    }

    /**
     * 直线 p1p2 与直线 p3p4 的交点
     */
    public Point intersect(Point p1, Point p2, Point p3, Point p4) {
        Point p = new Point(0, 0);
        double d1 = (p2.y - p1.y) * (p1.x - p3.x) - (p2.x - p1.x) * (p1.y - p3.y);
        double d2 = (p2.y - p1.y) * (p4.x - p3.x) - (p2.x - p1.x) * (p4.y - p3.y);

        p.x = (int) (p3.x + (p4.x - p3.x) * d1 / d2);
        p.y = (int) (d1 * (p4.y - p3.y) / d2 + p3.y);
        return p;
    }

    /**
     * Grows the box by half an icon on every side and moves its origin up and left by the same
     * amount, so the handles drawn on the corners fit inside the view.
     */
    public void positionControls(int boxWidth, int boxHeight, int x, int y) {
        x = x - handleHalfWidth;
        y = y - handleHalfHeight;
        int newWidth = boxWidth + 2 * handleHalfWidth;
        int newHeight = boxHeight + 2 * handleHalfHeight;
        this.layoutWidth = newWidth;
        this.layoutHeight = newHeight;
        this.layoutX = x;
        this.layoutY = y;
        layout(layoutX, layoutY, layoutX + layoutWidth, layoutY + layoutHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ARGB set here is overwritten by setColor below, so the frame is drawn in white.
        strokePaint.setARGB(200, 138, 43, 226);
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        // Turns on anti-aliasing and bitmap filtering for every draw call, so the rotated photo
        // and its edges are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (showControls) {
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y,
                    strokePaint);
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y,
                    strokePaint);
            canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x,
                    bottomLeft.y, strokePaint);
            canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y,
                    strokePaint);
        }
        canvas.drawBitmap(photo, matrix, strokePaint);
        if (showControls) {
            canvas.drawBitmap(deleteIcon, deleteHandle.x - handleHalfWidth,
                    deleteHandle.y - handleHalfHeight, strokePaint);
            canvas.drawBitmap(rotateIcon, rotateHandle.x - handleHalfWidth,
                    rotateHandle.y - handleHalfHeight, strokePaint);
        }
        // Lays out the view again from center and box size on every draw, so its bounds match the
        // last transform whatever placement the parent applied.
        positionControls(boxWidth, boxHeight, center.x - (boxWidth / 2),
                center.y - (boxHeight / 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // touchDown is stored in parent coordinates, because the view itself moves during
                // a drag and local positions would shift under the finger. hitTest, by contrast,
                // uses local coordinates.
                touchDown.set(event.getX() + layoutX, event.getY() + layoutY);
                int id = hitTest((int) event.getX(), (int) event.getY());
                // showControls is read before the loop below updates it, so a press on a handle of
                // a sticker that is not selected neither rotates nor deletes it.
                if (id == 2) {
                    if (showControls) {
                        touchMode = 4;
                    }
                } else if (id != 1) {
                    touchMode = 1;
                    bringToFront();
                } else {
                    if (showControls) {
                        parent.removeView(this);
                    }
                }
                // Selects this sticker and deselects every other one, matching by index.
                List<StickerView> list = ResourceManager.getInstance().getItems();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).index != this.index) {
                        list.get(i).showControls = false;
                        list.get(i).invalidate();
                    } else {
                        list.get(i).showControls = true;
                        list.get(i).invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (showControls) {
                    if (touchMode == 4) {
                        touchMove.set(event.getX() + layoutX, event.getY()
                                + layoutY);
                        // r is half the diagonal of the unscaled photo, so the scale equals the
                        // finger's distance from center divided by r. For a 300x400 photo r is
                        // 250, and a finger 375 px from center gives 1.5.
                        float r = (float) Math.sqrt((photo.getWidth()
                                * photo.getWidth() + photo.getHeight()
                                * photo.getHeight()) / 4.0F);
                        float newDist = distance(touchMove.x, touchMove.y,
                                center.x, center.y);
                        float newScale = newDist / r;
                        double a = distance(touchDown.x, touchDown.y, center.x,
                                center.y);
                        double b = distance(touchMove.x, touchMove.y, touchDown.x,
                                touchDown.y);
                        double c = distance(touchMove.x, touchMove.y, center.x,
                                center.y);
                        // The law of cosines gives the unsigned angle at center between the
                        // previous and current finger positions. cos is held within [-1,1], and
                        // NaN, which arises when a or c is zero, becomes 1, an angle of 0.
                        double cosb = (a * a + c * c - b * b) / (2 * a * c);
                        double temp = 0;
                        if (cosb > 1 || Double.isNaN(cosb))
                            temp = 1;
                        else if (cosb < -1)
                            temp = -1;
                        else
                            temp = cosb;
                        double rotation = Math.acos(temp);
                        rotation = rotation / Math.PI * 180;
                        float rotation2 = (float) rotation;
                        float dx2 = touchDown.x - center.x;
                        float dx1 = touchMove.x - center.x;
                        float dy2 = touchDown.y - center.y;
                        float dy1 = touchMove.y - center.y;
                        // These cases pick the sign from the quadrants and slopes of the two
                        // vectors from center. With center (0,0), a move from (10,10) to (10,0)
                        // gives -45, which matches the clockwise-positive direction that
                        // postRotate uses on screen.
                        if (dx2 == 0) {
                            if (dx1 > 0) {
                                if (dy2 >= 0 && dy1 >= 0)
                                    rotation2 = -rotation2;
                            } else if (dx1 < 0) {
                                if (dy2 < 0 && dy1 < 0)
                                    rotation2 = -rotation2;
                            }
                        } else if (dx1 == 0) {
                            if (dx2 < 0) {
                                if (dy2 >= 0 && dy1 >= 0)
                                    rotation2 = -rotation2;
                            } else if (dx2 > 0) {
                                if (dy2 < 0 && dy1 < 0)
                                    rotation2 = -rotation2;
                            }
                        } else {
                            if (dy2 / dx2 >= dy1 / dx1) {
                                if (dx1 < 0 && dx2 > 0) {
                                    if (dy2 < 0 || dy1 < 0)
                                        rotation2 = -rotation2;
                                } else if (dx1 > 0 && dx2 < 0) {
                                    if (dy2 >= 0 || dy1 >= 0)
                                        rotation2 = -rotation2;
                                } else {
                                    rotation2 = -rotation2;
                                }
                            } else {
                                if (dx1 > 0 && dx2 < 0) {
                                    if (dy2 >= 0 && dy1 >= 0)
                                        rotation2 = -rotation2;
                                } else if (dx1 < 0 && dx2 > 0) {
                                    if (dy2 < 0 && dy1 < 0)
                                        rotation2 = -rotation2;
                                }
                            }
                        }
                        // Moving touchDown forward makes each event add only its own step to
                        // this.rotation.
                        touchDown.x = touchMove.x;
                        touchDown.y = touchMove.y;
                        // The scale is held between 0.5 and 4.5.
                        if (newScale <= 0.5) {
                            newScale = 0.5f;
                        } else if (newScale >= 4.5) {
                            newScale = 4.5f;
                        }
                        applyTransform(photo, center, rotation2 + this.rotation,
                                newScale);
                    }
                    if (touchMode == 1) {
                        touchMove.set(event.getX() + layoutX, event.getY()
                                + layoutY);
                        // center is a shared Point mutated in place; setCenter then lays the view
                        // out around it without rebuilding the matrix or corners, since only the
                        // position changes.
                        center.x = (int) (center.x + (touchMove.x - touchDown.x));
                        center.y = (int) (center.y + (touchMove.y - touchDown.y));
                        touchDown.x = touchMove.x;
                        touchDown.y = touchMove.y;
                        setCenter(center);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }
        // Always consumes the event, so the sticker keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Stores the given Point by reference, so later changes to it move the sticker on the next
     * layout.
     */
    public void setCenter(Point center) {
        this.center = center;
        positionControls(boxWidth, boxHeight, center.x - (boxWidth / 2),
                center.y - (boxHeight / 2));
    }
}
