/*
 * Keeps two in-memory pools of preloaded AdMob banner views, one per unit ID read from
 * RemoteConfig, and moves them one at a time into a caller's layout. Each preload method is
 * throttled by a static timestamp and capped by a pool size read from RemoteConfig. Its load
 * listener puts the new view at the front of the pool and then prunes the pool. showBanner and
 * getCachedCount first drop entries older than 30 minutes or marked used. showBanner serves the
 * primary pool before the secondary one; when both are empty it starts both preloads, so that a
 * later call has something to show.
 */
package com.selnodex.ad.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selnodex.adcache.CachedBannerAd;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdMobBannerCache {

    /**
     * Created on the first getInstance call and shared by every caller after that, so the pools
     * outlive any single screen.
     */
    private static AdMobBannerCache instance = null;
    /**
     * Holds the banners filled by preloadSecondaryAd, newest at index 0; it is replaced by a new
     * list whenever it is pruned while non-empty.
     */
    private List<CachedBannerAd> secondaryAds = new ArrayList<>();

    public static AdMobBannerCache getInstance() {
        if (instance == null) {
            instance = new AdMobBannerCache();
        }
        return instance;
    }

    /**
     * Holds the banners filled by preloadPrimaryAd, newest at index 0; showBanner takes entries
     * from this list before secondaryAds.
     */
    private List<CachedBannerAd> primaryAds = new ArrayList<>();

    /**
     * Set to the banner that showBanner last placed into a layout.
     */
    private AdView currentView;

    /**
     * Keeps entries whose load time lies within 1,800,000 ms of now in either direction, so an ad
     * loaded at T is dropped once now reaches T+1,800,001. The result is a new ArrayList; a null
     * or empty input is returned as is.
     */
    private List<CachedBannerAd> filterRecentAds(List<CachedBannerAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedBannerAd> current = new ArrayList<>();
            for (CachedBannerAd cachedBannerAd : ads) {
                if (Math.abs(System.currentTimeMillis() - cachedBannerAd.getTime().longValue()) <= 30 * 60 * 1000) {
                    current.add(cachedBannerAd);
                }
            }
            return current;
        }
        return ads;
    }


    /**
     * Keeps only entries whose used flag is false. Callers assign the result back to the pool
     * field, so a non-empty pool becomes a fresh ArrayList.
     */
    private List<CachedBannerAd> filterUnusedAds(List<CachedBannerAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedBannerAd> current = new ArrayList<>();
            for (CachedBannerAd cachedBannerAd : ads) {
                if (cachedBannerAd.isUsed() == false) {
                    current.add(cachedBannerAd);
                }
            }
            return current;
        }
        return ads;
    }


    // AdMob Banner 预加载
    private static Long lastPrimaryLoadTime = null;

    public void preloadPrimaryAd(final Context context) {
        long nowTime = System.currentTimeMillis();
        // The static timestamp limits requests to one every 18 seconds. It is stamped before the
        // unit ID and the cap are checked, so an attempt that is skipped still starts a new
        // 18-second window.
        if (lastPrimaryLoadTime == null || (Math.abs(nowTime - lastPrimaryLoadTime) > 18000)) {
            lastPrimaryLoadTime = System.currentTimeMillis();

            String unitId = RemoteConfig.readAdxBannerEcpm(context);
            // Only finished loads count toward the cap, because an entry is added in onAdLoaded
            // and not when the request is sent.
            if (!TextUtils.isEmpty(unitId) && primaryAds.size() < Integer.valueOf(RemoteConfig.getAdxBannerEcpmNum())) {

                final AdView adView = new AdView(context);
                adView.setAdUnitId(unitId);
                // Uses full width and a height of 60 dp.
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 60));
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(adView);
                        cachedBannerAd.setUsed(false);
                        cachedBannerAd.setTime(System.currentTimeMillis());
                        // Inserting at index 0 makes showBanner serve the most recently loaded
                        // banner first.
                        primaryAds.add(0, cachedBannerAd);
                        primaryAds = filterRecentAds(primaryAds);
                        primaryAds = filterUnusedAds(primaryAds);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }


    }

    public void showBanner(final Context context, RelativeLayout adParent, String AdvertiseType) {
        if (Utils.isNetworkConnected(context) && adParent != null) {
            primaryAds = filterRecentAds(primaryAds);
            primaryAds = filterUnusedAds(primaryAds);
            secondaryAds = filterRecentAds(secondaryAds);
            secondaryAds = filterUnusedAds(secondaryAds);
            // The parent stays hidden unless one of the two pools yields a banner below.
            adParent.setVisibility(View.GONE);
            adParent.setGravity(Gravity.CENTER_HORIZONTAL);
            Log.v("xq_banner", "in ad" + primaryAds.size() + "::::" + secondaryAds.size());
            if (primaryAds != null && primaryAds.size() > 0) {
                adParent.setVisibility(View.VISIBLE);
                Log.v("xq_banner", "banner_ad show11");
                currentView = primaryAds.get(0).getAd();
                // A view can have only one parent, so the banner is detached from the layout that
                // last held it before addView. Note that every child of that old parent is
                // removed, not just this banner.
                ViewGroup parent = (ViewGroup) currentView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adParent.removeAllViews();
                adParent.addView(currentView);
                // Marking the entry used and then removing it means each cached banner is shown at
                // most once.
                primaryAds.get(0).setUsed(true);
                primaryAds.remove(0);
                // Stores the show time under "show_banner_ad_time" in the "banner_ad" preferences;
                // apply writes it asynchronously.
                SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();

            } else if (secondaryAds != null && secondaryAds.size() > 0) {
                adParent.setVisibility(View.VISIBLE);
                Log.v("xq_banner", "banner_ad show22");
                currentView = secondaryAds.get(0).getAd();
                ViewGroup parent = (ViewGroup) currentView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adParent.removeAllViews();
                adParent.addView(currentView);
                secondaryAds.get(0).setUsed(true);
                secondaryAds.remove(0);
                SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();

            } else {
                Log.v("xq_banner", "go");
                // Both pools are empty here. Each preload may still do nothing because of its own
                // throttle or cap, and any load finishes asynchronously, so this call shows
                // nothing.
                preloadPrimaryAd(context);
                preloadSecondaryAd(context);

            }
        }
    }

    /**
     * Pruning both pools is a side effect of this call; the count then covers only fresh, unused
     * banners.
     */
    public int getCachedCount() {
        primaryAds = filterRecentAds(primaryAds);
        primaryAds = filterUnusedAds(primaryAds);
        secondaryAds = filterRecentAds(secondaryAds);
        secondaryAds = filterUnusedAds(secondaryAds);
        return primaryAds.size() + secondaryAds.size();
    }

    /**
     * Static like lastPrimaryLoadTime, so the throttle applies across all callers.
     */
    private static Long lastSecondaryLoadTime = null;


    // AdMob Banner 预加载
    public void preloadSecondaryAd(final Context context) {
        long nowTime = System.currentTimeMillis();
        // The secondary pool uses a 16-second window instead of 18 seconds; the timestamp is again
        // set before the remaining checks.
        if (lastSecondaryLoadTime == null || (Math.abs(nowTime - lastSecondaryLoadTime) > 16000)) {
            lastSecondaryLoadTime = System.currentTimeMillis();

            String unitId = RemoteConfig.readAdxBanner(context);
            // The cap comes from getAdxBannerNum, separate from the primary pool's limit.
            if (!TextUtils.isEmpty(unitId) && secondaryAds.size() < Integer.valueOf(RemoteConfig.getAdxBannerNum())) {
                final AdView adView = new AdView(context);
                adView.setAdUnitId(unitId);
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 60));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("xq_banner", "onAdLoaded");
                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(adView);
                        cachedBannerAd.setUsed(false);
                        cachedBannerAd.setTime(System.currentTimeMillis());
                        // The same front-insert-then-prune order as the primary listener keeps the
                        // newest banner at index 0.
                        secondaryAds.add(0, cachedBannerAd);
                        secondaryAds = filterRecentAds(secondaryAds);
                        secondaryAds = filterUnusedAds(secondaryAds);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }


}
