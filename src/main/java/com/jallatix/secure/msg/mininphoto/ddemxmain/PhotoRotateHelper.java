/*
 * Holds one shared helper whose click listeners act on the image slot in selectedIndex, where
 * slots 0 to 6 are the children of the layout from ImageUtils. Rotate turns sourceBitmap by that
 * slot's own matrix and shows the result in the slot. Select closes the popup and opens
 * GsMinePhotoSelected with the slot as request code. Remove empties the slot, resets the
 * PhotoClipView parent and drops the slot's stored sticker. parentView must be a PhotoClipView for
 * rotate and remove.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;
import com.jallatix.secure.msg.mininphoto.basicfoomai.BitmapPreviewView;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;

public class PhotoRotateHelper {
    private static PhotoRotateHelper instance;

    /**
     * Creates the instance lazily on the first call; later callers share its fields, including the
     * selected slot and popup.
     */
    public static PhotoRotateHelper getInstance() {
        if (instance == null) {
            instance = new PhotoRotateHelper();
        }
        return instance;
    }

    private Bitmap sourceBitmap;

    private int selectedIndex;

    private View parentView;

    private Context context;

    private PopupWindow popupWindow;

    /**
     * One matrix per slot, so each slot keeps its own accumulated rotation.
     */
    private Matrix rotateMatrix0 = new Matrix();

    private Matrix rotateMatrix1 = new Matrix();

    private Matrix rotateMatrix2 = new Matrix();

    private Matrix rotateMatrix3 = new Matrix();

    private Matrix rotateMatrix4 = new Matrix();

    private Matrix rotateMatrix5 = new Matrix();

    private Matrix rotateMatrix6 = new Matrix();

    private View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("===>", "旋转图片");
            // Matrices are reused and each new bitmap is made from sourceBitmap, not from the last
            // result, so the first click on slot 2 shows 90 degrees and the second 180.
            if (selectedIndex == 0) {
                rotateImage(rotateMatrix0, 0, sourceBitmap);
            } else if (selectedIndex == 1) {
                rotateImage(rotateMatrix1, 1, sourceBitmap);
            } else if (selectedIndex == 2) {
                rotateImage(rotateMatrix2, 2, sourceBitmap);
            } else if (selectedIndex == 3) {
                rotateImage(rotateMatrix3, 3, sourceBitmap);
            }else  if(selectedIndex==4){
                rotateImage(rotateMatrix4,4,sourceBitmap);
            }else  if(selectedIndex==5){
                rotateImage(rotateMatrix5,5,sourceBitmap);
            }else  if(selectedIndex==6){
                rotateImage(rotateMatrix6,6,sourceBitmap);
            }
        }
    };

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
            startSelectActivity(selectedIndex, (FLargeVerticalMainForce) context);
        }
    };

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
            RelativeLayout relativeLayout =   ImageUtils.getInstance().getLayout();
           BitmapPreviewView  bitmapView=null;
            // Indexes 0 to 6 pick the child at that position, which must be a BitmapPreviewView.
            if (selectedIndex == 0) {
                 bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(0);
            } else if (selectedIndex == 1) {
                 bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(1);

            } else if (selectedIndex == 2) {
                 bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(2);

            } else if (selectedIndex == 3) {
               bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(3);

            }else  if(selectedIndex==4){
              bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(4);
            }else  if(selectedIndex==5){
                bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(5);
            }else  if(selectedIndex==6){
                bitmapView= (BitmapPreviewView)relativeLayout.getChildAt(6);
            }

            // Clearing the bitmap, resetting the parent and removing the store entry for the same
            // index empty the slot both on screen and in SelectedStickerStore.
            bitmapView.setBitmap(null);

            PhotoClipView.openPicker = false;
            ((PhotoClipView) parentView).reset();
            SelectedStickerStore.getInstance().removeItemById(selectedIndex);
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
        }
    };

    public void startSelectActivity(int index, Activity activity) {
        Intent intent = new Intent(activity, GsMinePhotoSelected.class);
        // The slot index is the request code, so the returned result can be matched to the slot
        // that asked for it.
        activity.startActivityForResult(intent, index);
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling the field makes later calls do nothing until a new popup is set.
            popupWindow = null;
        }
    }

    // 将指定位置的图片旋转90度后重新显示
    private void rotateImage(Matrix matrix, int index, Bitmap bitmap) {
        BitmapPreviewView imageView = (BitmapPreviewView) ImageUtils.getInstance().getLayout().getChildAt(index);
        if (matrix == null) {
            matrix = new Matrix();
        }
        // postRotate adds 90 degrees to what the matrix already holds; for an odd number of
        // quarter turns the new bitmap has width and height swapped.
        matrix.postRotate(90);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setBitmap(newBitmap);
        ((PhotoClipView) parentView).reset();
        dismissPopup();
    }

}
