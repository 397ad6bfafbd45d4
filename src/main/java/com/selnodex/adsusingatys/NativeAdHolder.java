package com.selnodex.adsusingatys;

import com.facebook.ads.NativeAd;

/**
 * A cached Facebook native ad, when it was loaded and whether it was shown.
 */
public class NativeAdHolder {
    private NativeAd nativeAd;
    private long timestamp;
    private boolean loaded;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
