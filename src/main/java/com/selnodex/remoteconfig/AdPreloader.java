/*
 * Starts preloading for every ad cache that the remote switches enable, at most once per
 * 100-second window shared across callers through SharedPreferences. The Facebook group and the
 * AdMob/ADX group are each gated by a "1" flag from RemoteConfig and by a connectivity check.
 * Every loader is given the application context rather than the caller's.
 */
package com.selnodex.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.InterstitialCache;
import com.selnodex.adcache.NativeAdCache;
import com.selnodex.adcache.NativeAdManager;
import com.selnodex.ad.interstitial.AdMobBannerCache;
import com.selnodex.ad.interstitial.AdmobInterstitialManager;
import com.selnodex.ad.interstitial.AdxInterstitialManager;
import com.selnodex.ad.interstitial.FacebookBannerCache;

/*广告预加载工具*/
public class AdPreloader {
    // 预加载所有广告
    public static void preloadAds(Context mContext, String from) {
        // Any exception from the remote reads or the loaders, such as a non-numeric cap in
        // NativeAdManager.preloadAd, is swallowed, so a failure ends the call silently.
        try {
            SharedPreferences sp = mContext.getSharedPreferences("load_ad_file", Context.MODE_PRIVATE);
            Long lastLoadTime = sp.getLong("load_ad", 0);
            long nowTime = System.currentTimeMillis();
            // Math.abs also lets loading run again when the clock has moved back more than 100 s.
            // The time is committed before any loading, so a pass that fails or loads nothing
            // still blocks the next 100 s.
            if (Math.abs(nowTime - lastLoadTime) > 100000) {
                SharedPreferences.Editor e = sp.edit();
                e.putLong("load_ad", nowTime);
                e.commit();
                if ("1".equals(RemoteConfig.readIsLoadFacebook(mContext))) {
                    if (Utils.isNetworkConnected(mContext)) {
                        // The two native Facebook caches load only when the caller passes
                        // "application"; the banner and interstitial caches load for any source.
                        if ("application".equals(from)) {
                            NativeAdCache.getInstance().loadNativeAd(AdApplication.appContext);
                            NativeAdCache.getInstance().loadOtherNativeAd(AdApplication.appContext);
                        }
                        FacebookBannerCache.getInstance().preloadPrimaryAd(AdApplication.appContext);
                        FacebookBannerCache.getInstance().preloadSecondaryAd(AdApplication.appContext);
                        InterstitialCache.getInstance().loadInterstitial(AdApplication.appContext);
                        InterstitialCache.getInstance().loadOtherInterstitial(AdApplication.appContext);
                    }
                }
                if ("1".equals(RemoteConfig.readIsLoadAdx(mContext))) {
                    if (Utils.isNetworkConnected(mContext)) {
                        // This NativeAdManager is the one in the ad.interstitial package. It is
                        // written out in full because the imported name refers to the adcache
                        // class used below.
                        com.selnodex.ad.interstitial.NativeAdManager.getInstance().cacheAd(AdApplication.appContext);
                        com.selnodex.ad.interstitial.NativeAdManager.getInstance().cacheEcpmAd(AdApplication.appContext);

                        AdMobBannerCache.getInstance().preloadSecondaryAd(AdApplication.appContext);
                        AdMobBannerCache.getInstance().preloadPrimaryAd(AdApplication.appContext);
                        AdxInterstitialManager.getInstance().preloadMatch(AdApplication.appContext);
                        AdxInterstitialManager.getInstance().preloadEcpm(AdApplication.appContext);
                        AdmobInterstitialManager.getInstance().preloadMatch(AdApplication.appContext);
                        AdmobInterstitialManager.getInstance().preloadEcpm(AdApplication.appContext);

                        // The adcache NativeAdManager applies its own 12-second throttle and cache
                        // cap on top of this window.
                        NativeAdManager.getInstance().preloadAd(AdApplication.appContext);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
