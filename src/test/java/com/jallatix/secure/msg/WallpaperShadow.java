package com.jallatix.secure.msg;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper for a test: Robolectric 4.18.1's own wallpaper shadow does not load on SDK 35.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public static Bitmap bitmap;

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        WallpaperShadow.bitmap = bitmap;
    }
}
