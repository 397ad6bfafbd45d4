/*
 * Mutable holder for a Google Mobile Ads InterstitialAd with a Long timestamp and a used flag; it
 * has no logic, used starts false and time stays null until set.
 */
package com.selnodex.adcache;

import com.google.android.gms.ads.InterstitialAd;

public class CachedInterstitialAd {
    private InterstitialAd ad;
    private Long time;
    private boolean used;

    public InterstitialAd getAd() {
        return ad;
    }

    public void setAd(InterstitialAd ad) {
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
