/* Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. */
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
