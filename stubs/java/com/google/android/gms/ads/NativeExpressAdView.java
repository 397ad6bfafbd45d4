/* Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A native express ad: a plain empty view that "loads" at once.
 */
public class NativeExpressAdView extends AdView {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
