/*
 * Caches preloaded native express ads and puts the newest unshown, unexpired one into a caller's
 * layout, or else hands the slot to the next provider in the remote native order. preloadAd
 * throttles itself through SharedPreferences and builds a screen-sized NativeExpressAdView. Only
 * when that view reports loaded does it push an entry onto the front of adxCachedAds. showAd,
 * getCachedCount and the load callback all prune both lists by replacing them with filtered
 * copies, so a reference to a list taken earlier may be stale. A displayed entry is removed from
 * its list.
 */
package com.selnodex.adcache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.selnodex.R;
import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;
import com.selnodex.adsusingatys.CRefershBoosterAty;
import com.selnodex.binenotifys.ZNotificationsAty;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static NativeAdManager instance = null;

    /**
     * The view most recently placed by showAd; each display overwrites it.
     */
    private NativeExpressAdView adView;

    /**
     * Second pool, which showAd falls back to when adxCachedAds has nothing usable. Both pools are
     * public and are reassigned by the filters.
     */
    public List<CachedNativeAd> cachedAds = new ArrayList<>();
    public List<CachedNativeAd> adxCachedAds = new ArrayList<>();
    /**
     * Controller of the view built by the latest preloadAd call; each preload overwrites it.
     */
    private VideoController videoController;
    /**
     * Set from the context on each preloadAd call and used only for the throttle timestamp.
     */
    SharedPreferences prefs;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Keeps entries loaded within the last thirty minutes (30 * 60 * 1000 = 1,800,000 ms).
     * Math.abs also keeps an entry whose load time lies ahead of the clock by up to that much.
     * Returns a new list, or the same reference when the input is null or empty.
     */
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedNativeAd> tempList = new ArrayList<CachedNativeAd>();
            for (CachedNativeAd ad : ads) {
                if (Math.abs(System.currentTimeMillis() - ad.getLoadTime()) <= 30 * 60 * 1000) {
                    tempList.add(ad);
                }
            }
            ads = tempList;
        }
        return ads;
    }

    /**
     * Drops entries marked shown and returns a new list; a null or empty input comes back
     * unchanged.
     */
    private List<CachedNativeAd> filterShown(List<CachedNativeAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedNativeAd> tempList = new ArrayList<CachedNativeAd>();
            for (CachedNativeAd ad : ads) {
                if (!ad.isShown()) {
                    tempList.add(ad);
                }
            }
            ads = tempList;
        }
        return ads;
    }


    /**
     * Starts at most one ad load per call, gated by a 12-second throttle and by the remote cap on
     * adxCachedAds. The result arrives later through onAdLoaded, not through this method.
     */
    public void preloadAd(Context mContext) {
        prefs = mContext.getSharedPreferences("minum_star", Context.MODE_PRIVATE);
        long loadtime = prefs.getLong("loadadtime_admobnative_ecpm", 0);
        long l = System.currentTimeMillis();

        // The timestamp is written before the key and cap checks, so a call that loads nothing
        // still opens a new 12-second window.
        if (l - loadtime >= 12000) {
            prefs.edit().putLong("loadadtime_admobnative_ecpm", l).commit();
            String adxNativeKey = RemoteConfig.readAdmobNativeEcpm(mContext);
            // An empty unit key skips loading. The cap counts cached entries, not loads in flight,
            // so calls made 12 s apart can each start a load before any finishes. Integer.valueOf
            // throws NumberFormatException on a non-numeric cap, and that exception leaves this
            // method.
            if (!TextUtils.isEmpty(adxNativeKey)
                    && adxCachedAds.size() < Integer.valueOf(RemoteConfig.getAdmobNativeEcpmNum()).intValue()) {
                Log.v("ad_native_admob_ecpm", "adx原生开始缓存 " + adxCachedAds.size());
                final NativeExpressAdView expressView = new NativeExpressAdView(mContext);

                WindowManager wm = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);

                // Width in dp is the screen width minus 40, clamped to 280..1200. For a 1080 px
                // screen at density 3, pxToDp gives 360, so adWidth is 320.
                int adWidth = Utils.pxToDp(mContext, dm.widthPixels, 0) - 40;
                if (adWidth < 280) {
                    adWidth = 280;
                } else if (adWidth > 1200) {
                    adWidth = 1200;
                }

                // Height follows a 159:320 ratio minus 20 and is clamped to 250..1200. The 320 dp
                // width gives 159 - 20 = 139, which is raised to 250; only widths of 546 dp or
                // more give more than 250.
                int adHeight = adWidth * 159 / 320 - 20;
                if (adHeight < 250) {
                    adHeight = 250;
                } else if (adHeight > 1200) {
                    adHeight = 1200;
                }

                AdSize adSize = new AdSize(adWidth, adHeight);
                final AdRequest request = new AdRequest.Builder().build();
                expressView.setAdUnitId(adxNativeKey);
                expressView.setAdSize(adSize);
                // 视频广告默认静音
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                expressView.setVideoOptions(videoOptions);

                videoController = expressView.getVideoController();
                videoController
                        .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });

                Log.v("all_sdk", "adx原生广告start");

                // An entry is cached only on a successful load. No failure callback is set, so a
                // failed load leaves the lists untouched.
                expressView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.v("ad_native_admob_ecpm", "adx原生缓存成功");
                        CachedNativeAd cachedAd = new CachedNativeAd();
                        cachedAd.setAdView(expressView);
                        cachedAd.setShown(false);
                        cachedAd.setLoadTime(System.currentTimeMillis());
                        // Inserting at index 0 puts the newest ad first, and showAd always takes
                        // index 0.
                        adxCachedAds.add(0, cachedAd);

                        // Pruning reads the field at callback time, so it works on whatever list
                        // showAd or getCachedCount last assigned.
                        adxCachedAds = filterExpired(adxCachedAds);
                        adxCachedAds = filterShown(adxCachedAds);
                    }
                });
                expressView.loadAd(request);
            }
        }
    }

    /**
     * Fills layout with a cached ad, or defers to AdRouter with position i + 1 in the
     * comma-separated native order, where i is the caller's position in that order. Returns
     * without any change when offline or when layout is null.
     */
    public void showAd(final Context mContext, RelativeLayout layout, int i, final String from, final Activity activity) {
        if (!Utils.isNetworkConnected(mContext)) {
            return;
        }

        if (layout == null) {
            return;
        }

        // When the remote flag is "0" this provider is skipped outright. With three entries in the
        // order, split gives length 3, so i = 0 or 1 forwards to i + 1 and i = 2 ends the chain.
        if ("0".equals(RemoteConfig.readIsLoadAdx(mContext))) {
            if (i < RemoteConfig.readNativeOrder(mContext).split(",").length - 1) {
                AdRouter.getInstance().showNative(mContext, layout, i + 1, from);
            }
        } else {
            // The layout stays hidden unless a cached ad is placed below; in the fallback branch,
            // only the next provider can show it.
            layout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout ad_view = (FrameLayout) inflater.inflate(
                    R.layout.adx_native_view, layout, false);

            // Both pools are pruned before a choice is made, so only unexpired, unshown entries
            // can be picked, and the adx pool wins whenever it has one.
            adxCachedAds = filterExpired(adxCachedAds);
            adxCachedAds = filterShown(adxCachedAds);
            cachedAds = filterExpired(cachedAds);
            cachedAds = filterShown(cachedAds);
            if (adxCachedAds != null && adxCachedAds.size() > 0 && adxCachedAds.get(0) != null) {
                layout.setVisibility(View.VISIBLE);
                ad_view.removeAllViews();

                adView = adxCachedAds.get(0).getAdView();

                // Replacing the listener drops the one set in preloadAd, so later load events from
                // this view no longer add it to the cache. On close, if the source is BOOSTER and
                // the activity is a CRefershBoosterAty, the handler opens ZNotificationsAty,
                // finishes the current screen and requests an interstitial through AdRouter with
                // the application context.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (AnalyticsEvents.BOOSTER.equals(from) && activity instanceof CRefershBoosterAty) {
                            activity.startActivity(new Intent(activity, ZNotificationsAty.class));
                            activity.finish();
                            //showiadx插屏
                            AdRouter.getInstance().showInterstitial(AdApplication.appContext, 1, AnalyticsEvents.BOOSTER);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });

                // A view can have only one parent, so any current parent is cleared first;
                // otherwise addView throws IllegalStateException. This removes every child of that
                // parent, not only the ad.
                ViewGroup parentNative = (ViewGroup) adView.getParent();
                if (parentNative != null) {
                    parentNative.removeAllViews();
                }

                ad_view.addView(adView);

                layout.removeAllViews();
                layout.addView(ad_view);
                // The entry is flagged and then removed, so index 0 moves to the next newest ad.
                adxCachedAds.get(0).setShown(true);
                adxCachedAds.remove(0);

                // Records the display time under show_native_ad_time in the native_ad preferences.
                SharedPreferences sp = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putLong("show_native_ad_time", System.currentTimeMillis());
                e.apply();

            } else if (cachedAds != null && cachedAds.size() > 0 && cachedAds.get(0) != null) {
                // Same placement steps as the adx branch, taken from cachedAds when the adx pool
                // is empty.
                layout.setVisibility(View.VISIBLE);
                ad_view.removeAllViews();

                adView = cachedAds.get(0).getAdView();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (AnalyticsEvents.BOOSTER.equals(from) && activity instanceof CRefershBoosterAty) {
                            activity.startActivity(new Intent(activity, ZNotificationsAty.class));
                            activity.finish();
                            //showiadx插屏
                            AdRouter.getInstance().showInterstitial(AdApplication.appContext, 1, AnalyticsEvents.BOOSTER);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });

                ViewGroup parentNative = (ViewGroup) adView.getParent();
                if (parentNative != null) {
                    parentNative.removeAllViews();
                }

                ad_view.addView(adView);

                layout.removeAllViews();
                layout.addView(ad_view);
                cachedAds.get(0).setShown(true);
                cachedAds.remove(0);

                SharedPreferences sp = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putLong("show_native_ad_time", System.currentTimeMillis());
                e.apply();
            } else {
                // With nothing cached, a preload is started for a later call, and the slot is
                // passed on under the same end-of-order check.
                preloadAd(mContext);
                if (i < RemoteConfig.readNativeOrder(mContext).split(",").length - 1) {
                    AdRouter.getInstance().showNative(mContext, layout, i + 1, from);
                }
            }
        }
    }

    /**
     * Prunes both pools, reassigning the fields, and returns how many displayable ads remain in
     * total.
     */
    public int getCachedCount() {
        cachedAds = filterExpired(cachedAds);
        cachedAds = filterShown(cachedAds);

        adxCachedAds = filterExpired(adxCachedAds);
        adxCachedAds = filterShown(adxCachedAds);
        return cachedAds.size() + adxCachedAds.size();
    }
}
