/*
 * Caches Facebook native banner ads in two static pools, one per placement ID from AdIds, and
 * renders the first available one into a small inflated template inside a caller's layout. A
 * preload sends a request only when Utils.isSocialAppInstalled passes, the pool is empty, a static
 * 20-second throttle has elapsed, and the pool's cooldowns after error codes 1002 (one hour) and
 * 1001 (ten minutes) are over. The listener puts the loaded ad at the front of the pool and prunes
 * the pool. showBanner first prunes both pools to fresh entries not yet shown, then serves the
 * primary pool before the secondary one. When neither pool has an ad, or its gate fails, it hands
 * the slot to the AdMob banner cache or to AdRouter's next native position, depending on
 * AdvertiseType. A holder's loaded flag serves as its "already shown" marker.
 */
package com.selnodex.ad.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.selnodex.R;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.adsusingatys.NativeBannerAdHolder;
import com.selnodex.remoteconfig.AdIds;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookBannerCache {
    /**
     * Created lazily by getInstance; the pools are static, so they are shared even apart from this
     * instance.
     */
    private static FacebookBannerCache instance = null;
    /**
     * Compared against countRecentAds in preloadPrimaryAd as a ceiling on recent entries.
     */
    private int maxPrimaryCount = 40;

    // 记录上一次发生 1002/1001 错误的时间
    private long lastErrorTime1002 = 0L;
    /**
     * Starting at 0 means both cooldowns have already passed on the first load, since now minus 0
     * far exceeds ten minutes.
     */
    private long lastErrorTime1001 = 0L;

    /**
     * Compared against countRecentAds in preloadSecondaryAd.
     */
    private int maxSecondaryCount = 40;

    // 记录上一次发生 1002/1001 错误的时间
    private long lastSecondaryErrorTime1002 = 0L;
    /**
     * These fields are separate from the primary ones, so errors on one placement do not delay
     * loads for the other.
     */
    private long lastSecondaryErrorTime1001 = 0L;


    /**
     * Starts as a CopyOnWriteArrayList, but every prune of a non-empty list replaces it with the
     * ArrayList returned by the filters.
     */
    public static List<NativeBannerAdHolder> primaryAds = new CopyOnWriteArrayList<>();
    public static List<NativeBannerAdHolder> secondaryAds = new CopyOnWriteArrayList<>();
    /**
     * This field and the view fields below point into the template that showBanner last inflated;
     * they are reassigned on every successful pass through it.
     */
    private AdIconView iconView;
    private TextView titleView;
    RelativeLayout adContainer;

    /**
     * Uses a strict bound, unlike filterRecentAds: an entry exactly 1,800,000 ms old is not
     * counted here but is still kept by the filter.
     */
    private int countRecentAds(List<NativeBannerAdHolder> ads) {
        long currentTime = System.currentTimeMillis();
        int count = 0;
        for (NativeBannerAdHolder ad : ads) {
            if (Math.abs(currentTime - ad.getTimestamp().longValue()) < 30 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    public static FacebookBannerCache getInstance() {
        if (instance == null) {
            instance = new FacebookBannerCache();
        }
        return instance;
    }

    private TextView sponsoredView;
    private Button ctaButton;

    /**
     * Kept across calls; each display builds a new AdChoicesView for the ad being shown.
     */
    private AdChoicesView adChoicesView;

    private static Long lastPrimaryLoadTime = null;


    /**
     * Counts entries not yet shown (loaded flag false) that are also younger than 30 minutes.
     */
    private int countUnusedRecentAds(List<NativeBannerAdHolder> ads) {
        int count = 0;
        for (NativeBannerAdHolder ad : ads) {
            if (ad.isLoaded() == false) {
                if (Math.abs(System.currentTimeMillis() - ad.getTimestamp().longValue()) < 30 * 60 * 1000) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps entries within 1,800,000 ms of now, inclusive. The result is a new ArrayList; a null
     * or empty input is returned unchanged.
     */
    private List<NativeBannerAdHolder> filterRecentAds(List<NativeBannerAdHolder> ads) {

            if (ads != null && ads.size() > 0) {
                List<NativeBannerAdHolder> current = new ArrayList<>();
                for (NativeBannerAdHolder cachedBannerAd : ads) {
                    if (Math.abs(System.currentTimeMillis() - cachedBannerAd.getTimestamp().longValue()) <= 30 * 60 * 1000) {
                        current.add(cachedBannerAd);
                    }
                }
                return current;
            }
            return ads;
        }


    /**
     * Keeps holders whose loaded flag is false. showBanner sets that flag when it displays an ad,
     * so this removes ads that have been shown.
     */
    private List<NativeBannerAdHolder> filterUnusedAds(List<NativeBannerAdHolder> ads) {

            if (ads != null && ads.size() > 0) {
                List<NativeBannerAdHolder> current = new ArrayList<>();
                for (NativeBannerAdHolder cachedBannerAd : ads) {
                    if (cachedBannerAd.isLoaded() == false) {
                        current.add(cachedBannerAd);
                    }
                }
                return current;
            }
            return ads;
        }


    // FB Banner 预加载
    public void preloadPrimaryAd(final Context context) {
        Log.v("show_fcbanner_load", "开始缓存facebook的banner广告");
        // Used only to log how long the request and the load took.
        final long start = System.currentTimeMillis();
        try {
            // No request is made unless this check passes.
            if (Utils.isSocialAppInstalled(context,0)) {
                final String placementId = AdIds.FB_PLACEMENT_F;
                // A new request starts only when the primary pool is currently empty.
                if (!TextUtils.isEmpty(placementId) && primaryAds.size() < 1) {
                    if (countRecentAds(primaryAds) < maxPrimaryCount && countUnusedRecentAds(primaryAds) <= 5) {
                        final long newTime = System.currentTimeMillis();
                        // The throttle timestamp is set before the error cooldowns are checked, so
                        // a call blocked by a cooldown still restarts the 20-second window.
                        if (lastPrimaryLoadTime == null || (Math.abs(newTime - lastPrimaryLoadTime) > 20000)) {
                            lastPrimaryLoadTime = System.currentTimeMillis();
                            // 发生 1002 错误后，冷却 1 小时
                            if (Math.abs(newTime - lastErrorTime1002) > 60 * 60 * 1000) {
                                // 发生 1001 错误后，冷却 10 分钟
                                if (Math.abs(newTime - lastErrorTime1001) > 10 * 60 * 1000) {
                                    Log.v("show_fcbanner_load", "gogo");
                                    Log.v("load_ad_fb_nb_e", "load" + (System.currentTimeMillis() - start));
                                    // Each request creates its own ad object, which the listener
                                    // captures so it can check which ad a callback is for.
                                    final NativeBannerAd nativeAd = new NativeBannerAd(context, placementId);
                                    nativeAd.setAdListener(new NativeAdListener() {
                                        @Override
                                        public void onMediaDownloaded(Ad ad) {
                                            Log.v("show_fcbanner_load", "onMediaDownloaded");
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            Log.v("show_fcbanner_load", "error" + adError.getErrorMessage());
                                            if (adError.getErrorCode() == 1002) {
                                                lastErrorTime1002 = System.currentTimeMillis();
                                            }
                                            if (adError.getErrorCode() == 1001) {
                                                lastErrorTime1001 = System.currentTimeMillis();
                                            }
                                        }


                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            // Ignores callbacks for any ad other than the one this
                                            // listener was attached to.
                                            if (nativeAd == null || nativeAd != ad) {
                                                return;
                                            }
                                            NativeBannerAdHolder nativeBannerAdHolder = new NativeBannerAdHolder();
                                            nativeBannerAdHolder.setNativeBannerAd(nativeAd);
                                            nativeBannerAdHolder.setTimestamp(System.currentTimeMillis());
                                            // False marks the ad as not yet shown, so it passes
                                            // filterUnusedAds.
                                            nativeBannerAdHolder.setLoaded(false);
                                            // Inserting at index 0 and then pruning leaves the
                                            // newest ad first, and the static field now refers to
                                            // a new ArrayList.
                                            primaryAds.add(0, nativeBannerAdHolder);

                                            primaryAds = filterRecentAds(primaryAds);
                                            primaryAds = filterUnusedAds(primaryAds);
                                            Log.v("load_fb_nativebanner_e","success");
                                            Log.v("load_ad_fb_nb_e", "success" + (System.currentTimeMillis() - start));
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {

                                            Log.v("fb_banner_ecpm", "click");

                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            Log.v("show_fcbanner_load", "onLoggingImpression");

                                        }


                                    });
                                    // Asks the SDK to cache all media with the ad before it
                                    // reports a load.
                                    nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                                }
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            // Any exception while setting up the request is printed and dropped; the pool is left
            // unchanged.
            e.printStackTrace();
        }


    }

    /**
     * Does nothing at all when adParent is null or there is no network. i is this slot's position
     * in RemoteConfig's native order and is used only to advance to the next position through
     * AdRouter.
     */
    public void showBanner(final Context context, RelativeLayout adParent, final int i, String AdvertiseType) {
        Log.v("show_fcbanner_show", "开始展示");
        if (adParent != null) {
            Log.v("show_fcbanner_show", "111");
            if (Utils.isNetworkConnected(context)) {
                Log.v("show_fcbanner_show", "222");
                // The pools are used only if the installed-app check passes and the remote flag is
                // not "0"; otherwise control goes to the fallback at the bottom.
                if (Utils.isSocialAppInstalled(context, 0) && !"0".equals(RemoteConfig.readIsLoadFacebook(context))) {
                    primaryAds = filterRecentAds(primaryAds);
                    primaryAds = filterUnusedAds(primaryAds);
                    secondaryAds = filterRecentAds(secondaryAds);
                    secondaryAds = filterUnusedAds(secondaryAds);
                    Log.v("show_fcbanner_show", "444");
                    // The template is inflated without attaching and then replaces all of
                    // adParent's children, so the view fields below refer to this new copy.
                    adContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.zlayout_small_facebook, adParent, false);
                    adParent.removeAllViews();
                    adParent.addView(adContainer);
                    RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);

                    iconView = adContainer.findViewById(R.id.native_ad_icon);
                    titleView = adContainer.findViewById(R.id.native_ad_title);
                    sponsoredView = adContainer.findViewById(R.id.native_ad_sponsored_label);
                    ctaButton = adContainer.findViewById(R.id.native_ad_call_to_action);
                    // The parent is hidden until an ad is bound; the AdMob fallback sets
                    // visibility again on its own.
                    adParent.setVisibility(View.GONE);
                    Log.v("show_fcbanner_show", "go" + "   " + primaryAds.size());
                    if (primaryAds != null && primaryAds.size() > 0) {
                        // If a holder has no ad object, the slot goes to the AdMob cache, which
                        // clears the template out of adParent.
                        if (primaryAds.get(0).getNativeBannerAd() != null) {
                            Log.v("show_fcbanner_show", "555");
                            adParent.setVisibility(View.VISIBLE);
                            NativeBannerAd nativeAd = primaryAds.get(0).getNativeBannerAd();
                            // Clears any earlier view binding of this ad before it is registered
                            // with the new template.
                            nativeAd.unregisterView();
                            // Marks the ad as shown so that later prunes drop it even if removal
                            // below is skipped.
                            primaryAds.get(0).setLoaded(true);
                            // Both branches end with a new AdChoicesView at index 0; when one
                            // already exists, the container is cleared first.
                            if (adChoicesView == null) {
                                adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            } else {
                                adChoicesView = null;
                                adChoicesContainer.removeAllViews();
                                adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            }

                            ctaButton.setText(nativeAd.getAdCallToAction());
                            // INVISIBLE rather than GONE keeps the button's space in the layout
                            // when the ad has no call to action.
                            ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            titleView.setText(nativeAd.getAdvertiserName());
                            sponsoredView.setText(nativeAd.getSponsoredTranslation());
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(ctaButton);
                            clickableViews.add(titleView);
                            clickableViews.add(iconView);
                            // Add icon, call to action button and anything else that should be clickable to the click list.
                            nativeAd.registerViewForInteraction(adContainer, iconView, clickableViews);
                            // The holder is removed only after binding succeeds, so each ad is
                            // displayed at most once.
                            primaryAds.remove(0);

                        }  else {
                            Log.v("show_fcbanner_show", "666");
                            AdMobBannerCache.getInstance().showBanner(context, adParent, AdvertiseType);

                        }
                    }else if (secondaryAds != null && secondaryAds.size() > 0) {
                        // Mirrors the primary branch for the secondary pool.
                        if (secondaryAds.get(0).getNativeBannerAd() != null) {
                            Log.v("show_fcbanner_show", "555");
                            adParent.setVisibility(View.VISIBLE);
                            NativeBannerAd nativeAd = secondaryAds.get(0).getNativeBannerAd();
                            nativeAd.unregisterView();
                            secondaryAds.get(0).setLoaded(true);
                            if (adChoicesView == null) {
                                adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            } else {
                                adChoicesView = null;
                                adChoicesContainer.removeAllViews();
                                adChoicesView = new AdChoicesView(context, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            }

                            ctaButton.setText(nativeAd.getAdCallToAction());
                            ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            titleView.setText(nativeAd.getAdvertiserName());
                            sponsoredView.setText(nativeAd.getSponsoredTranslation());
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(ctaButton);
                            clickableViews.add(titleView);
                            clickableViews.add(iconView);
                            nativeAd.registerViewForInteraction(adContainer, iconView, clickableViews);
                            secondaryAds.remove(0);

                        } else {
                            Log.v("show_fcbanner_show", "666");
                            AdMobBannerCache.getInstance().showBanner(context, adParent, AdvertiseType);

                        }
                    } else {
                        // Both pools are empty. The preloads run asynchronously and may be
                        // throttled, so the fallback below decides what fills this slot now.
                        Log.v("show_fcbanner_show", "777");
                        preloadPrimaryAd(context);
                        preloadSecondaryAd(context);
                        // For types other than ABOUT, EXIT and NO, the slot goes to the AdMob
                        // cache; for NO nothing more happens and the parent stays hidden.
                        if (!AnalyticsEvents.ABOUT.equals(AdvertiseType) && !AnalyticsEvents.EXIT.equals(AdvertiseType)) {
                            if (!AnalyticsEvents.NO.equals(AdvertiseType)) {
                                AdMobBannerCache.getInstance().showBanner(context, adParent, AdvertiseType);
                            }

                        } else {
                            // For ABOUT and EXIT, the next native position is tried while one
                            // remains. For example, an order string "x,y,z" has 3 entries, so i of
                            // 0 or 1 moves on, while i of 2 stops.
                            if (i < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                                Log.v("xq_fb_1", "777");
                                AdRouter.getInstance().showNative(context, adParent, i + 1, AdvertiseType);
                            }
                        }
                    }
                } else {
                    // Same fallback as above when the gate fails, but the pools and adParent's
                    // contents are left untouched.
                    if (!AnalyticsEvents.ABOUT.equals(AdvertiseType) && !AnalyticsEvents.EXIT.equals(AdvertiseType)) {
                        if (!AnalyticsEvents.NO.equals(AdvertiseType)) {
                            AdMobBannerCache.getInstance().showBanner(context, adParent, AdvertiseType);
                        }
                    } else {
                        if (i < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                            Log.v("xq_fb_1", "777");
                            AdRouter.getInstance().showNative(context, adParent, i + 1, AdvertiseType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Prunes both pools as a side effect, then returns the number of fresh ads not yet shown.
     */
    public int getCachedCount () {
        primaryAds = filterRecentAds(primaryAds);
        primaryAds = filterUnusedAds(primaryAds);
        secondaryAds = filterRecentAds(secondaryAds);
        secondaryAds = filterUnusedAds(secondaryAds);
        return primaryAds.size() + secondaryAds.size();
    }

    /**
     * Static, so the 20-second throttle is shared by all callers.
     */
    private static Long lastSecondaryLoadTime = null;


    // FB Banner 预加载
    public void preloadSecondaryAd ( final Context context)
    {
        final long start = System.currentTimeMillis();
        try {
            // Same gates as preloadPrimaryAd, but with placement G and the secondary pool,
            // throttle and error fields.
            if (Utils.isSocialAppInstalled(context, 0)) {
                final String placementId = AdIds.FB_PLACEMENT_G;
                if (!TextUtils.isEmpty(placementId) && secondaryAds.size() < 1) {
                    if (countRecentAds(secondaryAds) < maxSecondaryCount && countUnusedRecentAds(secondaryAds) <= 5) {
                        final long newTime = System.currentTimeMillis();
                        // As in the primary path, the timestamp is set before the cooldown checks.
                        if (lastSecondaryLoadTime == null || (Math.abs(newTime - lastSecondaryLoadTime) > 20000)) {
                            lastSecondaryLoadTime = System.currentTimeMillis();
                            // 发生 1002 错误后，冷却 1 小时
                            if (Math.abs(newTime - lastSecondaryErrorTime1002) > 60 * 60 * 1000) {
                                // 发生 1001 错误后，冷却 10 分钟
                                if (Math.abs(newTime - lastSecondaryErrorTime1001) > 10 * 60 * 1000) {
                                    Log.v("load_ad_fb_nb_m", "load" + (System.currentTimeMillis() - start));
                                    final NativeBannerAd nativeAd = new NativeBannerAd(context, placementId);
                                    nativeAd.setAdListener(new NativeAdListener() {
                                        @Override
                                        public void onMediaDownloaded(Ad ad) {
                                            Log.v("show_fcbanner_load", "onMediaDownloaded");
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            Log.v("show_fcbanner_load", "error" + adError.getErrorMessage());
                                            // Records error times only in the secondary fields, so
                                            // the primary placement's cooldowns are unaffected.
                                            if (adError.getErrorCode() == 1002) {
                                                lastSecondaryErrorTime1002 = System.currentTimeMillis();
                                            }
                                            if (adError.getErrorCode() == 1001) {
                                                lastSecondaryErrorTime1001 = System.currentTimeMillis();
                                            }

                                        }


                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            if (nativeAd == null || nativeAd != ad) {
                                                return;
                                            }
                                            NativeBannerAdHolder nativeBannerAdHolder = new NativeBannerAdHolder();
                                            nativeBannerAdHolder.setNativeBannerAd(nativeAd);
                                            nativeBannerAdHolder.setTimestamp(System.currentTimeMillis());
                                            nativeBannerAdHolder.setLoaded(false);
                                            // Front insert followed by pruning, as in the primary
                                            // listener.
                                            secondaryAds.add(0, nativeBannerAdHolder);
                                            secondaryAds = filterRecentAds(secondaryAds);
                                            secondaryAds = filterUnusedAds(secondaryAds);
                                            Log.v("load_fb_nativebanner_m","success");
                                            Log.v("load_ad_fb_nb_m", "success" + (System.currentTimeMillis() - start));
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {

                                            Log.v("fb_banner_ecpm", "click");

                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            Log.v("show_fcbanner_load", "onLoggingImpression");

                                        }


                                    });
                                    nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                                }
                            }
                        }

                    }

                }

            }
        }catch (Exception e){
            // Setup failures are printed and ignored, leaving secondaryAds as it was.
            e.printStackTrace();
        }
    }
}
