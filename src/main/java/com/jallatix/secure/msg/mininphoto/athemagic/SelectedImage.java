/*
 * Holds a picked image's position index and its content Uri, with equality decided by the index
 * alone.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.net.Uri;

public class SelectedImage {

    private int index;

    private Uri uri;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {

        return uri;
    }

    /**
     * Two instances are equal when their index matches, even if their Uris differ; an instance of
     * a subclass is never equal to one of this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SelectedImage other = (SelectedImage) obj;
        return index == other.index;
    }

}
