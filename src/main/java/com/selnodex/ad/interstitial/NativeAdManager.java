/*
 * Keeps two in-memory pools of preloaded native express ads, a regular pool and an eCPM pool, in
 * one shared instance, and places one of them into a caller's layout. cacheAd and cacheEcpmAd each
 * throttle themselves through a saved timestamp, size a NativeExpressAdView to the screen width,
 * and add it to their pool once it loads. showAd prunes both pools of ads older than thirty
 * minutes or already shown, then takes the first eCPM ad or else the first regular ad. It hands
 * off to AdRouter with the next index when neither pool has an ad or this source is turned off
 * remotely. getCachedCount reports what remains after the same pruning.
 */
package com.selnodex.ad.interstitial;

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
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.adcache.CachedNativeAd;
import com.selnodex.adsusingatys.CRefershBoosterAty;
import com.selnodex.binenotifys.ZNotificationsAty;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    /**
     * Created lazily by getInstance; because it is static, the pools below last as long as the
     * class stays loaded.
     */
    private static NativeAdManager instance = null;
    /**
     * Regular pool, appended to by cacheAd and drained from the front by showAd. The filters
     * return new lists that are assigned back here, so code holding an earlier reference to this
     * list will not see later changes.
     */
    public List<CachedNativeAd> cachedAds = new ArrayList<>();
    /**
     * eCPM pool, filled by cacheEcpmAd; whenever this source is enabled, showAd tries it before
     * the regular pool.
     */
    public List<CachedNativeAd> ecpmCachedAds = new ArrayList<>();
    /**
     * Reassigned on every cache call and used there only to read and write the load timestamps.
     */
    SharedPreferences prefs;
    /**
     * Holds the controller of the most recently created ad view only; each new load overwrites it.
     */
    private VideoController videoController;
    /**
     * The ad view last placed by showAd; its listener is replaced on each show.
     */
    private NativeExpressAdView currentAdView;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }
    /**
     * Keeps ads whose load time is within 1,800,000 ms (30 minutes) of now, and Math.abs makes a
     * load time in the future count by the same distance. For example, an ad loaded 31 minutes ago
     * is dropped and one loaded 29 minutes ago stays. A null or empty list is returned as is,
     * otherwise a new list, so callers must assign the result back.
     */
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> ads) {
        if (ads == null || ads.size() <= 0) {
            return ads;
        }

        List<CachedNativeAd> nonExpiredAds = new ArrayList<>();
        for (CachedNativeAd ca : ads) {
            long l = System.currentTimeMillis();
            long value = Math.abs(l - ca.getLoadTime());
            if (value <= 1800000) {
                nonExpiredAds.add(ca);
            }
        }
        return nonExpiredAds;
    }

    /**
     * Keeps only ads not yet marked shown, building a new list, or returns the input itself when
     * it is null or empty.
     */
    private List<CachedNativeAd> filterUnused(List<CachedNativeAd> ads) {
        //过滤已使用的广告
        if (ads == null || ads.size() <= 0) {
            return ads;
        }

        List<CachedNativeAd> filterAds = new ArrayList<>();
        for (CachedNativeAd ca : ads) {
            if (!ca.isShown()) {
                filterAds.add(ca);
            }
        }
        return filterAds;
    }

    /**
     * Starts loading one regular ad into cachedAds. Calls made within 12,000 ms of the last
     * attempt return at once. The timestamp is written before the ad unit id and the pool limit
     * are checked, so an attempt skipped for those reasons still starts a new 12-second window.
     */
    public void cacheAd(final Context context) {
        prefs = context.getSharedPreferences("minum_star", Context.MODE_PRIVATE);
        long loadadtime = prefs.getLong("loadadtime_adxnative_match", 0);
        if (System.currentTimeMillis() - loadadtime <12000) {
            return;
        }
        // commit writes synchronously, so the new timestamp is stored before the load begins.
        prefs.edit().putLong("loadadtime_adxnative_match", System.currentTimeMillis()).commit();
        String id = RemoteConfig.getAdxNativeId(context);
        // The pool size is compared before any pruning, so expired or shown entries still count
        // toward the remote limit until something prunes them.
        if (TextUtils.isEmpty(id) || cachedAds.size() >= Integer.valueOf(RemoteConfig.getAdxNativeCacheLimit())) {
            return;
        }
        Log.v("xq_mvm", "开始缓存");
        Log.v("ad_native_adx1", "adx原生开始缓存 " + cachedAds.size());
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        //设备的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Screen width in dp from Utils.pxToDp, less 10; it is clamped to 280..1200 to give the ad
        // width.
        final int width = Utils.pxToDp(context, displayMetrics.widthPixels, 0) - 10;
        //计算高宽比
        int adWidth = 0;
        if (width < 280) {
            adWidth = 280;
        } else if (width > 1200) {
            adWidth = 1200;
        } else {
            adWidth = width;
        }
        // Height is about 159/320 of the width, minus 20, then clamped to 250..1200. With width
        // 360: 360*159/320 = 178 in integer division, minus 20 gives 158, so height becomes 250.
        // With width 1200: 596 - 20 = 576.
        final int adHeight = adWidth * 159 / 320 - 20;
        int height = 0;
        if (adHeight < 250) {
            height = 250;
        } else if (adHeight > 1200) {
            height = 1200;
        } else {
            height = adHeight;
        }

        AdSize adSize = new AdSize(adWidth, height);
        //创建请求
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId(id);
        adView.setAdSize(adSize);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);
        //视频
        videoController = adView.getVideoController();
        //视频加载回调
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        Log.v("all_sdk","adx原生广告start");
        //广告加载回调
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("ad_native_adx","adx原生缓存成功");
                // Each successful load wraps this view as a new unshown entry stamped with the
                // current time. The pool is then pruned so it holds only ads younger than 30
                // minutes that have not been shown.
                CachedNativeAd cachedNativeAd = new CachedNativeAd();
                cachedNativeAd.setAdView(adView);
                cachedNativeAd.setShown(false);
                cachedNativeAd.setLoadTime(System.currentTimeMillis());
                cachedAds.add(cachedNativeAd);
                //清除超时和无效的广告，保证池子中都是可用的广告
                cachedAds = filterExpired(cachedAds);
                cachedAds = filterUnused(cachedAds);
            }
        });
        //加载广告
        adView.loadAd(adRequest);
    }


    /**
     * Places one cached ad into layoutParent, or passes the request on to AdRouter.showNative with
     * index + 1. Does nothing when there is no network connection or no parent layout.
     */
    public void showAd(final Context context, RelativeLayout layoutParent, int index, final String mTag, final Activity mActivity) {
        if(!Utils.isNetworkConnected(context)){
            return;
        }
        if (layoutParent == null) {
            return;
        }
        // A remote value of "0" turns this source off, and the request moves to the next entry of
        // the comma-separated native order, but only while one exists. With an order of three
        // entries, index 0 or 1 forwards and index 2 stops.
        if ("0".equals(RemoteConfig.readIsLoadAdx(context))) {
            if (index < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                AdRouter.getInstance().showNative(context, layoutParent, index + 1, mTag);
            }
            return;
        }

        // The parent stays hidden unless a branch below finds an ad and makes it visible again.
        layoutParent.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        //  Views / Native Ad Layout.
        FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.adx_native_view, layoutParent, false);
        Log.v("ad_native_fb_1", "new_list_adx_nativeAd.size(): " + ecpmCachedAds.size()
                + "  list_adx_nativeAd.size(): " + cachedAds.size());
        // Both pools are pruned before the choice is made, so only unshown ads younger than 30
        // minutes are used.
        ecpmCachedAds = filterExpired(ecpmCachedAds);
        ecpmCachedAds = filterUnused(ecpmCachedAds);
        cachedAds = filterExpired(cachedAds);
        cachedAds = filterUnused(cachedAds);
        // The eCPM pool takes priority; the regular pool is used only when the eCPM pool has no
        // usable ad.
        if (ecpmCachedAds != null && ecpmCachedAds.size() > 0 && ecpmCachedAds.get(0) != null) {
            layoutParent.setVisibility(View.VISIBLE);
            adView.removeAllViews();
            currentAdView = ecpmCachedAds.get(0).getAdView();
            // The listener is reset on each show. Only onAdClosed adds behavior, and only for the
            // BOOSTER tag from a CRefershBoosterAty: it opens ZNotificationsAty, finishes the
            // activity and asks AdRouter for an interstitial at index 1.
            currentAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (AnalyticsEvents.BOOSTER.equals(mTag)) {
                        if (mActivity instanceof CRefershBoosterAty) {
                            mActivity.startActivity(new Intent(mActivity, ZNotificationsAty.class));
                            mActivity.finish();
                            AdRouter.getInstance().showInterstitial(AdApplication.appContext, 1, AnalyticsEvents.BOOSTER);
                        }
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
            //显示
            //依附到父容器，显示出来
            ViewGroup parent = (ViewGroup) currentAdView.getParent();
            // A view can have only one parent, so the ad view is detached before it is added.
            // removeAllViews clears every child of that old parent, not just the ad.
            if (parent != null) {
                parent.removeAllViews();
            }
            Log.v("ad_native_adx_ecpm", "show");
            adView.addView(currentAdView);
            layoutParent.removeAllViews();
            layoutParent.addView(adView);
            //标记广告已使用
            ecpmCachedAds.get(0).setShown(true);
            // The entry is marked shown and removed from the pool, so this method places each
            // cached ad at most once.
            ecpmCachedAds.remove(0);
            // Records the show time under show_native_ad_time; apply writes it asynchronously.
            SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("show_native_ad_time", System.currentTimeMillis());
            editor.apply();
        }else  if (cachedAds != null && cachedAds.size() > 0 && cachedAds.get(0) != null) {
            layoutParent.setVisibility(View.VISIBLE);
            adView.removeAllViews();
            currentAdView = cachedAds.get(0).getAdView();
            currentAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (AnalyticsEvents.BOOSTER.equals(mTag)) {
                        if (mActivity instanceof CRefershBoosterAty) {
                            mActivity.startActivity(new Intent(mActivity, ZNotificationsAty.class));
                            mActivity.finish();
                            AdRouter.getInstance().showInterstitial(AdApplication.appContext, 1, AnalyticsEvents.BOOSTER);
                        }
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
            //显示
            //依附到父容器，显示出来
            ViewGroup parent = (ViewGroup) currentAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            Log.v("ad_native_adx", "show");
            adView.addView(currentAdView);
            layoutParent.removeAllViews();
            layoutParent.addView(adView);
            //标记广告已使用
            cachedAds.get(0).setShown(true);
            // Removing the entry after marking it shown keeps the next call from reusing this
            // view.
            cachedAds.remove(0);
            SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("show_native_ad_time", System.currentTimeMillis());
            editor.apply();
        } else {
            // Neither pool had a usable ad, so the next source in the order is tried, with the
            // same bound on index as above.
            if (index < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                AdRouter.getInstance().showNative(context, layoutParent, index + 1, mTag);
            }
        }

    }

    /**
     * Counts usable ads across both pools, and as a side effect reassigns both fields to their
     * pruned lists.
     */
    public int getCachedCount() {
        // 先清理过期和已使用的广告，确保返回的是实际可用的广告数量
        cachedAds = filterExpired(cachedAds);
        cachedAds = filterUnused(cachedAds);
        ecpmCachedAds = filterExpired(ecpmCachedAds);
        ecpmCachedAds = filterUnused(ecpmCachedAds);
        return cachedAds.size() + ecpmCachedAds.size();
    }

    /**
     * Loads one ad into ecpmCachedAds the same way cacheAd fills the regular pool. It uses its own
     * ad unit id, cache limit and timestamp key, so the two 12-second throttles run independently.
     */
    public void cacheEcpmAd(final Context context) {
        prefs = context.getSharedPreferences("minum_star", Context.MODE_PRIVATE);
        long loadadtime = prefs.getLong("loadadtime_adxnative_ecpm", 0);
        if (System.currentTimeMillis() - loadadtime < 12000) {
            return;
        }
        prefs.edit().putLong("loadadtime_adxnative_ecpm", System.currentTimeMillis()).commit();
        String id = RemoteConfig.getAdxNativeEcpmId(context);
        if (TextUtils.isEmpty(id) || ecpmCachedAds.size() >= Integer.valueOf(RemoteConfig.getAdxNativeEcpmCacheLimit())) {
            return;
        }

        final NativeExpressAdView adView = new NativeExpressAdView(context);
        //设备的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Same width and height clamping as in cacheAd, so both pools request the same ad size on
        // a given screen.
        final int width = Utils.pxToDp(context, displayMetrics.widthPixels, 0) - 10;
        //计算高宽比
        int adWidth = 0;
        if (width < 280) {
            adWidth = 280;
        } else if (width > 1200) {
            adWidth = 1200;
        } else {
            adWidth = width;
        }
        final int adHeight = adWidth * 159 / 320 - 20;
        int height = 0;
        if (adHeight < 250) {
            height = 250;
        } else if (adHeight > 1200) {
            height = 1200;
        } else {
            height = adHeight;
        }

        AdSize adSize = new AdSize(adWidth, height);
        //创建请求
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId(id);
        adView.setAdSize(adSize);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);
        //视频
        videoController = adView.getVideoController();
        //视频加载回调
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        Log.v("all_sdk","adx原生广告start");
        //广告加载回调
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.v("ad_native_adx_ecpm","adx原生缓存成功");
                // Adds the loaded view to the eCPM pool as a new unshown entry, then prunes that
                // pool the same way cacheAd prunes the regular one.
                CachedNativeAd cachedNativeAd = new CachedNativeAd();
                cachedNativeAd.setAdView(adView);
                cachedNativeAd.setShown(false);
                cachedNativeAd.setLoadTime(System.currentTimeMillis());
                ecpmCachedAds.add(cachedNativeAd);
                //清除超时和无效的广告，保证池子中都是可用的广告
                ecpmCachedAds = filterExpired(ecpmCachedAds);
                ecpmCachedAds = filterUnused(ecpmCachedAds);
            }
        });
        //加载广告
        adView.loadAd(adRequest);
    }
}
