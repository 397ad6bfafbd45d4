/*
 * Abstract base for custom views that preview a bitmap. Each subclass decides how setBitmap stores
 * and shows the image.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public abstract class BitmapPreviewView extends View {

	public BitmapPreviewView(Context context) {
		super(context);
	}
	
	public abstract void setBitmap(Bitmap bitmap);

}
