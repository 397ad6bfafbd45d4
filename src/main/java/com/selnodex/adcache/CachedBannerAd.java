/*
 * Mutable holder pairing a Google Mobile Ads AdView with a Long timestamp and a used flag; time is
 * a boxed Long, so getTime returns null until setTime is called.
 */
package com.selnodex.adcache;

import com.google.android.gms.ads.AdView;

public class CachedBannerAd {
    private AdView ad;
    private Long time;
    private boolean used;

    public AdView getAd() {
        return ad;
    }

    public void setAd(AdView ad) {
        this.ad = ad;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Long getTime() {
        return time;
    }

    public boolean isUsed() {
        return used;
    }
}
