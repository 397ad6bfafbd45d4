/*
 * Record of one photo holding its content Uri, display name, file path and size, all set once in
 * the constructor; only the Uri and the name can be read back.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.net.Uri;

public class PhotoItem {

    private Uri uri;

    private String name;

    private String path;

    private int size;

    public PhotoItem(Uri uri, String name, String path, int size) {
        this.uri = uri;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
