package com.jallatix.secure.msg.mininphoto.helper;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;

public class AdManager {

    /**
     * Shows an interstitial after the user picked a photo.
     */
    public static void notifyImagePicked() {
        AdRouter.getInstance().showInterstitial(AdApplication.appContext, 0, AnalyticsEvents.OPEN_CAMERA);
    }
}
