/*
 * Decodes bitmaps from the app's assets or from a file path, using RGB_565, which stores two bytes
 * per pixel with no alpha, half of ARGB_8888. Both loaders return null when the source cannot be
 * opened or decoded. closeQuietly closes a stream and logs any close error instead of throwing it.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	
	/**
	 * Returns null when the asset is missing or is not a decodable image; the stream is closed on
	 * every path.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filename) {
		
		 BitmapFactory.Options options = new BitmapFactory.Options();
	     options.inPreferredConfig = Bitmap.Config.RGB_565;
         options.inPurgeable = true;
         options.inInputShareable = true;
         
		InputStream is = null ;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(filename);
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return bitmap;
	}
	
	/**
	 * Returns null without opening a stream when no file exists at the path.
	 */
	public static Bitmap loadFileBitmap(String path) {
		Bitmap bitmap = null;
		
        if (new File(path).exists()) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
    	    options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            
        	FileInputStream is = null ;
        	
            try {
                is = new FileInputStream(new File(path));
                
                bitmap = BitmapFactory.decodeStream(is, null, options);
                
                closeQuietly(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
	}
	
    /**
     * Accepts null, so callers can pass a stream that was never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
