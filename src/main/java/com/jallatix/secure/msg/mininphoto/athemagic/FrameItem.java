/*
 * Mutable record for a frame resource, holding an id, a remote URL and an optional local file
 * path.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.os.Environment;

public class FrameItem {
    protected static final String photoResDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Photo_Res/";

    private String id;

    private String localPath;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setId(String name) {
        this.id=name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * True as soon as any non-null path has been set. Whether that file exists on disk is not
     * checked.
     */
    public boolean hasLocalPath() {
        return localPath != null;
    }
}
