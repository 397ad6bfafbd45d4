/* Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that "loads" at once and reports that it opened when shown.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        StandInLoader.loaded(adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
