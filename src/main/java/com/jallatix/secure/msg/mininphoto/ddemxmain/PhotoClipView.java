/*
 * Shows one image clipped to a given Path inside a fixed-size cell, lets the user pan and
 * pinch-zoom it, and opens a picker when an empty cell is tapped. The constructor loads the bitmap
 * for sourceId through SelectedStickerStore, scales it to the cell, then sets up the paint and an
 * identity matrix. Touch events reach the view through the public handleTouch, which edits the
 * shared matrix and caches the image's edges and the wideImage/tallImage flags that the next move
 * uses to hold the image against the cell. onDraw paints gray and then the bitmap through that
 * matrix, both clipped to the path.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.jallatix.secure.msg.mininphoto.athemagic.ActionTracker;
import com.jallatix.secure.msg.mininphoto.basicfoomai.BitmapPreviewView;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;

@SuppressLint("FloatMath")
public class PhotoClipView extends BitmapPreviewView {
    /**
     * Static, so one value is shared by every instance; each tap rewrites it, and it is true only
     * when the tapped cell has no bitmap.
     */
    public static boolean openPicker = false;

    private Context host;
    private Context context;
    /**
     * Touch-down and touch-up positions; only the horizontal gap between downX and upX decides
     * whether a gesture counts as a tap.
     */
    private int upX, downY;
    private int downX;
    private Paint paint;
    private Path clipPath;
    /**
     * Cell size in pixels: the target size for scaleBitmap and the bounds that panning keeps the
     * image against.
     */
    private int viewWidth, viewHeight;
    private Bitmap bitmap;

    private Matrix matrix;
    private PhotoRotateHelper saver;

    /**
     * 0 means no gesture or the second finger has lifted, 1 means a one-finger drag and 2 means a
     * pinch.
     */
    private int touchMode;
    private PointF lastTouch;

    /**
     * Edges and size of the scaled bitmap in view coordinates, as of the last updateMatrixValues
     * call.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float scaledWidth;
    private float scaledHeight;

    private Matrix matrixAtGestureStart;
    /**
     * Finger spacing at the previous applied zoom step; it is replaced after each step, so each
     * scale factor is relative to the previous event and not to the start of the pinch.
     */
    private float pinchStartDistance;
    /**
     * Midpoint taken once when the second finger goes down and used as the fixed pivot for the
     * whole pinch.
     */
    private PointF pinchCenter;

    private int sourceId;
    private int marginX, marginY;

    /**
     * True when the scaled image is wider or taller than the cell; they switch the pan clamping
     * between covering the cell and staying inside it.
     */
    private boolean wideImage = false;
    private boolean tallImage = false;

    /**
     * The fields are set before loadImage because it reads host, sourceId and the cell size.
     * initPaint runs afterwards and is where matrix is created. The path is kept by reference, not
     * copied.
     */
    public PhotoClipView(Context context, Path path, int viewWidth,
                         int viewHeight, int sourceId, int marginX, int marginY) {
        super(context);
        this.context = context;
        touchMode = 0;/*标志图片没有被平移或旋转过*/
        lastTouch = new PointF();/*上一次触点的坐标*/
        matrixAtGestureStart = new Matrix();/*图片位置与旋转改变的标志*/
        this.clipPath = path;
        this.host = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.sourceId = sourceId;
        this.marginX = marginX;
        this.marginY = marginY;
        loadImage();
        initPaint();
    }

    /**
     * Gives 0 when only one pointer is down. For fingers at (0,0) and (30,40) it gives 50.
     */
    private float pointerDistance(MotionEvent event) {
        float x = 0.0F, y = 0.0F;
        if (event.getPointerCount() > 1) {
            x = event.getX(1) - event.getX(0);
            y = event.getY(1) - event.getY(0);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * With a single pointer this gives (0,0), not the finger position.
     */
    private PointF pointerMidpoint(MotionEvent event) {
        float x = 0.0F, y = 0.0F;
        if (event.getPointerCount() > 1) {/*获取两手指间的中点坐标*/
            x = (event.getX(1) + event.getX(0)) / 2;
            y = (event.getY(1) + event.getY(0)) / 2;
        }
        return new PointF(x, y);
    }

    /**
     * Leaves bitmap null when the store has no Uri for sourceId, so the cell draws gray and a tap
     * opens the picker. The image is first loaded at a size bounded by the screen and then scaled
     * to the cell.
     */
    private void loadImage() {
        Uri uri = SelectedStickerStore.getInstance().getUriById(sourceId);
        if (uri != null) {
            bitmap = ImageUtils
                    .loadThumbnail(host, uri, TPaperManagApplicaBiaoShi.screenWidth,
                            TPaperManagApplicaBiaoShi.screenHeight);
            bitmap = ImageUtils.scaleBitmap(bitmap, viewWidth,
                    viewHeight);
        }
    }

    private void initPaint() {
        // A software layer so that the clip to an arbitrary Path in onDraw is drawn by the
        // software renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);/*使用软件绘制层*/
        paint = new Paint();
        paint.setAntiAlias(true);/*反锯齿*/
        paint.setFilterBitmap(true);/*设置位图过滤*/
        paint.setDither(true);/*防抖*/
        matrix = new Matrix();/*图片位置与旋转改变的标志*/
        saver = PhotoRotateHelper.getInstance();
    }

    /**
     * Reads the translation from matrix values 2 and 5 and the scale from value 0. The same factor
     * is applied to both dimensions because only equal-factor postScale calls are made. For
     * example, scale 1.5, translate x 10 and a 400 px wide bitmap give left 10, scaledWidth 600
     * and right 610. With no bitmap the sizes keep their earlier values, which start at 0.
     */
    public void updateMatrixValues() {
        if (matrix != null) {
            float[] values = new float[9];/*存储矩阵信息*/
            matrix.getValues(values);
            left = values[2];
            top = values[5];
            if (bitmap != null) {
                scaledWidth = values[0] * bitmap.getWidth();
                scaledHeight = values[0] * bitmap.getHeight();
            }
            right = left + scaledWidth;
            bottom = top + scaledHeight;
        }
    }

    @Override
    public void setBitmap(Bitmap source) {
        if (source != null) {
            bitmap = ImageUtils.scaleBitmap(source,
                    viewWidth, viewHeight);
        } else {
            bitmap = null;
        }
        postInvalidate();
    }

    /**
     * 图片平移与缩放
     */
    public void handleTouch(MotionEvent event) {
        // Recomputes the image edges on touch-down, so the clamping during the drag starts from
        // the current matrix.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                updateMatrixValues();/*更新矩阵信息*/
                touchMode = 1;
                lastTouch.set(event.getX(), event.getY());
                matrixAtGestureStart = matrix;/*图片位置与旋转改变的标志*/
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                // The gesture counts as a tap when the finger moved fewer than 5 px horizontally;
                // vertical movement is not checked.
                int moveX = Math.abs(downX - upX);/*手指水平滑动距离*/
                if (moveX < 5) {
                    ActionTracker.track();
                    if (bitmap == null) {
                        openPicker = true;
                    } else {
                        openPicker = false;
                    }

                    if (openPicker) {
                        // host must be an Activity here, because the cast fails otherwise.
                        saver.startSelectActivity(sourceId, (Activity) host);
                    }
                    // Returning skips the bounds update and invalidate at the end, since a tap
                    // changes nothing drawn.
                    return;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves change the image only when the host is a KillerModePosterPanePage; for any
                // other host they are ignored.
                if (host instanceof KillerModePosterPanePage) {
                    float dx, dy;
                    if (touchMode == 1) {
                        dx = event.getX() - lastTouch.x;
                        dy = event.getY() - lastTouch.y;
                    } else if (touchMode == 2) {
                        float newDist = pointerDistance(event);
                        // Below 10 px of finger spacing the pinch is not scaled and the event
                        // falls through to panning.
                        if (newDist > 10.0F) {
                            // Fingers that were 100 px apart at the previous step and are now 120
                            // px apart give a factor of 1.2 about pinchCenter.
                            float scale = newDist / pinchStartDistance;
                            matrix.set(matrixAtGestureStart);
                            // Shrinking is refused once the image is already narrower or shorter
                            // than the cell; the check uses the sizes cached at the end of the
                            // previous event.
                            if (scale < 1.0F) {
                                if ((int) scaledWidth < viewWidth
                                        || (int) scaledHeight < viewHeight) {
                                    return;
                                }
                            } else {
                                if ((int) scaledWidth > (int) scaledWidth
                                        || (int) scaledHeight > (int) scaledHeight) {
                                    return;
                                }
                            }
                            matrix.postScale(scale, scale, pinchCenter.x,
                                    pinchCenter.y);
                            pinchStartDistance = newDist;
                            // A zoom step leaves out the pan clamping below, so the image can move
                            // off the cell edges until the next pan.
                            break;
                        }
                        dx = event.getX() - lastTouch.x;
                        dy = event.getY() - lastTouch.y;
                    } else {
                        dx = event.getX() - lastTouch.x;
                        dy = event.getY() - lastTouch.y;
                    }
                    // Clamps the step. A wide image must keep covering the cell, and a narrow one
                    // must stay inside it. For example, with a wide image, left -20, right 520, a
                    // cell 500 wide and dx 30, newLeft would be 10, so dx becomes 20 and the left
                    // edge lands on 0.
                    float newLeft = left + dx;
                    float newRight = right + dx;
                    float newTop = top + dy;
                    float newBottom = bottom + dy;
                    if (wideImage) {
                        if (newLeft > 0)
                            dx = 0 - left;
                        if (newRight < viewWidth)
                            dx = viewWidth - right;
                    } else {
                        if (newLeft < 0)
                            dx = 0 - left;
                        if (newRight > viewWidth)
                            dx = viewWidth - right;
                    }
                    if (tallImage) {
                        if (newTop > 0)
                            dy = 0 - top;
                        if (newBottom < viewHeight)
                            dy = viewHeight - bottom;
                    } else {
                        if (newTop < 0)
                            dy = 0 - top;
                        if (newBottom > viewHeight)
                            dy = viewHeight - bottom;
                    }
                    if (Math.abs(dx) > viewWidth)
                        dx = viewWidth;
                    if (Math.abs(dy) > viewHeight)
                        dy = viewHeight;
                    matrix.set(matrixAtGestureStart);
                    matrix.postTranslate(dx, dy);
                    // dx and dy are measured from lastTouch, so updating it makes each move apply
                    // only the step since the previous event.
                    lastTouch.set(event.getX(), event.getY());
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Records the starting spacing and the pivot that later moves scale against.
                pinchStartDistance = pointerDistance(event);
                pinchCenter = pointerMidpoint(event);
                matrixAtGestureStart = matrix;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dropping to mode 0 makes any remaining moves pan through the final else branch,
                // measured from the last recorded touch.
                touchMode = 0;
                break;
        }
        // Refreshes the edges and the wide/tall flags after every handled event, so the next move
        // clamps against the image as it is now.
        updateMatrixValues();
        if (scaledWidth > viewWidth)
            wideImage = true;
        else
            wideImage = false;
        if (scaledHeight > viewHeight)
            tallImage = true;
        else
            tallImage = false;
        invalidate();
    }

    public void reset() {
        // Only resets the transform; the cached edges and the display are not updated until the
        // next handled touch.
        matrix.reset();
    }

    public Path getPath() {
        return clipPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Clipping inside save/restore confines both the gray fill and the bitmap to the path
        // without affecting later drawing on the canvas.
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.GRAY);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            canvas.drawColor(Color.GRAY);
        }
        canvas.restore();
    }

}
