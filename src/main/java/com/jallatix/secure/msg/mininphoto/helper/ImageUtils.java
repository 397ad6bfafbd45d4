package com.jallatix.secure.msg.mininphoto.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallatix.secure.msg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws the view into a new bitmap of the given size.
     */
    public static Bitmap captureView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG into the app's pictures folder and returns its path, or null.
     */
    public static String saveImage(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        dir.mkdirs();
        File file = new File(dir, "MiniPhoto_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            BitmapUtils.closeQuietly(out);
        }
    }

    public static void shareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_share)));
    }

    static RelativeLayout cachedLayout;

    public static int calculateInSampleSize(int reqWidth, int reqHeight,
                                            BitmapFactory.Options options) {
        int inSampleSize = 1;

        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            final int widthRatio = Math
                    .round((float) options.outWidth / reqWidth);
            final int heightRatio = Math.round((float) options.outHeight
                    / reqHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    public static Bitmap loadThumbnail(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap b = null;
        String filePath = null;

        Cursor currentImageCursor = context.getContentResolver().query(uri, null, null, null, null);
        if (currentImageCursor != null && currentImageCursor.moveToNext()) {
            filePath = currentImageCursor.getString(currentImageCursor.getColumnIndex(MediaColumns.DATA));
            currentImageCursor.close();
        } else if (currentImageCursor != null) {
            currentImageCursor.close();
        }

        if (filePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;	    
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(maxWidth, maxHeight, options);
            options.inJustDecodeBounds = false;

            b = BitmapFactory.decodeFile(filePath, options);
        }

        return b;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

        Bitmap scaledBitmap = null;

        int pwidth = 0;
        int pheight = 0;

        if (bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float scaleW = maxWidth / (float) width;
            float scaleH = maxHeight / (float) height;

            if (scaleW > scaleH) {
                pwidth = (int) (width * scaleW);
                pheight = (int) (height * scaleW);
            } else if (scaleW <= scaleH) {
                pwidth = (int) (width * scaleH);
                pheight = (int) (height * scaleH);
            }
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, pwidth, pheight, true);
        }
        return scaledBitmap;
    }

    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            result = false;
        else {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if ((networkInfo != null)
                    && (networkInfo.isAvailable() == true))
                result = true;
            else
                result = false;
        }
        return result;
    }

    public void setLayout(RelativeLayout layout) {
        cachedLayout = layout;
    }

    public RelativeLayout getLayout() {
        return cachedLayout;
    }
}
