package com.selnodex.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RelativeLayout;

import com.selnodex.adcache.InterstitialCache;
import com.selnodex.adcache.NativeAdCache;
import com.selnodex.remoteconfig.RemoteConfig;

public class AdRouter {

    private static AdRouter instance = null;

    public static AdRouter getInstance() {
        if (instance == null) {
            instance = new AdRouter();
        }
        return instance;
    }


    public void showInterstitial(Context context, int index, String mTag) {
        try {
            String interstitialType = "";
            SharedPreferences preferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
            long show_time = preferences.getLong("show_time", 0);

            // Math.abs keeps the elapsed time positive even when show_time lies ahead of the
            // current clock.
            Log.v("ad_all_interstitial", "time: " + Math.abs(System.currentTimeMillis() - show_time));
            // The order is a comma-separated list of provider codes, and index picks one trimmed
            // entry. An index past the end shows nothing.
            String[] interstitials = RemoteConfig.readInterstitialOrder(context).split(",");
            if (index < interstitials.length) {
                Log.v("ad_all_interstitial", "select item: " + interstitials[index]);
                interstitialType = interstitials[index].trim();
                // A code other than 1, 2 or 3 shows nothing and does not move on to the next
                // entry.
                switch (interstitialType) {
                    case "1":
                        //fb
                        if (Math.abs(System.currentTimeMillis() - show_time) > (Integer.valueOf(RemoteConfig.getFbInterstitialInterval()) * 1000)) {
                            Log.d("show_ad_all", "fb");
                            InterstitialCache.getInstance().showInterstitial(context, index, mTag);
                        } else {
                            // If the interval has not passed, the next provider in the order is
                            // tried. The recursion ends once index reaches the length of the order
                            // list.
                            showInterstitial(context, index + 1, mTag);
                        }
                        break;

                    case "2":
                        //adx
                        if (Math.abs(System.currentTimeMillis() - show_time) > Integer.valueOf(RemoteConfig.getInterstitialInterval()) * 1000) {
                            Log.d("show_ad_all", "adx");
                            AdxInterstitialManager.getInstance().showAd(context, index, mTag);
                        } else {
                            showInterstitial(context, index + 1, mTag);
                        }
                        break;

                    case "3":
                        //admob
                        if (Math.abs(System.currentTimeMillis() - show_time) > Integer.valueOf(RemoteConfig.getInterstitialInterval()) * 1000) {
                            Log.d("show_ad_all", "admob");
                            AdmobInterstitialManager.getInstance().showAd(context, index, mTag);
                        } else {
                            showInterstitial(context, index + 1, mTag);
                        }
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    public void showNative(Context context, RelativeLayout layoutParent, int index, String mTag) {
        // No activity is passed here, so providers receive null for it.
        showNativeWithActivity(context, layoutParent, index, mTag, null);
    }

    public void showNativeWithActivity(Context context, RelativeLayout layoutParent, int index, String mTag, Activity activity) {
        try {
            String[] natives = RemoteConfig.readNativeOrder(context).split(",");
            if (index < natives.length) {
                Log.v("ad_all_native", "select item: " + natives[index]);
                switch (natives[index].trim()) {
                    case "1":
                        //fb
                        Log.v("ad_all_native", "fb");
                        NativeAdCache.getInstance().showNativeAd(context, layoutParent, index, mTag);
                        break;
                    case "2":
                        //adx
                        Log.v("ad_all_native", "adx");
                        NativeAdManager.getInstance().showAd(context, layoutParent, index, mTag, activity);
                        break;
                    case "3":
                        //admob
                        Log.v("ad_all_native", "admob");
                        com.selnodex.adcache.NativeAdManager.getInstance().showAd(context, layoutParent, index, mTag, activity);
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    public void showNativeAt(Context context, RelativeLayout layoutParent, int index, String mTag) {
        // Only index 0 moves on to another index. Index 1 either shows its cached banner or
        // preloads, and any other index only preloads.
        switch (index) {
            case 0:
                if (FacebookBannerCache.getInstance().getCachedCount() < 0) {
                    showNativeAt(context, layoutParent, index + 1, mTag);
                } else {
                    FacebookBannerCache.getInstance().showBanner(context, layoutParent, index, mTag);
                }
                break;

            case 1:
                if (AdMobBannerCache.getInstance().getCachedCount() < 0) {
                    AdMobBannerCache.getInstance().preloadSecondaryAd(context);
                } else {
                    AdMobBannerCache.getInstance().showBanner(context, layoutParent, mTag);
                }
                break;

            default:
                AdMobBannerCache.getInstance().preloadSecondaryAd(context);
                break;
        }
    }
}
