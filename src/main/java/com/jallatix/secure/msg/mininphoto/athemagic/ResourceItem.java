/*
 * Wraps a single Bitmap, fixed at construction, so that it can be listed by the sticker grid
 * adapter.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.graphics.Bitmap;

public class ResourceItem {
    private Bitmap bitmap;

    public ResourceItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
