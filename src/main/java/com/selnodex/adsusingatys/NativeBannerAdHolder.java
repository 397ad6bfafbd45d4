package com.selnodex.adsusingatys;

import com.facebook.ads.NativeBannerAd;

/**
 * A cached Facebook native banner ad, when it was loaded and whether it was shown.
 */
public class NativeBannerAdHolder {
    private NativeBannerAd nativeBannerAd;
    private Long timestamp;
    private boolean loaded;

    public NativeBannerAd getNativeBannerAd() {
        return nativeBannerAd;
    }

    public void setNativeBannerAd(NativeBannerAd nativeBannerAd) {
        this.nativeBannerAd = nativeBannerAd;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
