/*
 * Caches Facebook Audience Network native ads in two static lists and renders one into a caller's
 * RelativeLayout. loadNativeAd and loadOtherNativeAd each gate a new request on a remote config
 * id, a 30-minute freshness count, a 20 s throttle and error back-off windows, then insert the
 * loaded ad at index 0 and prune stale or already shown entries. showNativeAd inflates the big
 * native layout and takes the head of otherNativeAds if that list is non-empty, else the head of
 * nativeAds. It binds the ad's text and click views, removes it from the list and stamps the show
 * time in SharedPreferences. Failed checks or a head without an ad pass order + 1 to AdRouter;
 * with both lists empty it starts both loaders and hands the layout to FacebookBannerCache.
 */
package com.selnodex.adcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.selnodex.R;
import com.selnodex.adsusingatys.NativeAdHolder;
import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.ad.interstitial.FacebookBannerCache;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdCache {
    /**
     * Cache fed by loadNativeAd, newest first; it is static and gets reassigned to a filtered copy
     * after each successful load.
     */
    public static List<NativeAdHolder> nativeAds = new CopyOnWriteArrayList<>();
    /**
     * Cache fed by loadOtherNativeAd from the Ecpm id; showNativeAd reads it before nativeAds.
     */
    public static List<NativeAdHolder> otherNativeAds = new CopyOnWriteArrayList<>();

    /**
     * Bound on ads counted by countRecent; at 40 or more fresh entries loadNativeAd stops
     * requesting.
     */
    private int maxNativeCount = 40;
    /**
     * Wall-clock times of the last 1001 and 1002 errors for loadNativeAd; 0 means none yet, which
     * lies far enough back that no back-off applies at first.
     */
    private long lastNativeError1001Time = 0;
    private long lastNativeError1002Time = 0;
    /**
     * Static time of the last loadNativeAd attempt that passed the stock checks; null lets the
     * first attempt through.
     */
    private static Long lastNativeLoadTime = null;

    /**
     * In-flight request of loadNativeAd; cleared once its load is cached, so a later call
     * unregisters only a request that never reached onAdLoaded.
     */
    private NativeAd nativeAd;

    /**
     * View references from the latest showNativeAd inflation, overwritten on each call and used by
     * both display branches.
     */
    private LinearLayout adContainer;
    private AdIconView iconView;
    private TextView titleView;
    private MediaView mediaView;
    private TextView socialContextView;
    private TextView bodyView;
    private TextView sponsoredView;
    private Button ctaButton;

    /**
     * Same bound and error clocks as above, kept separate for the Ecpm loader.
     */
    private int maxOtherNativeCount = 40;
    private long lastOtherError1001Time = 0;
    private long lastOtherError1002Time = 0;
    private static Long lastOtherNativeLoadTime = null;

    /**
     * In-flight request of loadOtherNativeAd, handled like nativeAd.
     */
    NativeAd otherNativeAd;

    private static NativeAdCache instance = null;

    /**
     * Lazily creates the instance on first call; its instance fields hold the error clocks and
     * in-flight requests.
     */
    public static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    /**
     * Counts entries younger than 30 minutes, shown or not. Example: entries 10 and 40 minutes old
     * give 1.
     */
    private int countRecent(List<NativeAdHolder> ads) {
        long cur = System.currentTimeMillis();
        // 30 min
        long mills = 1800 * 1000;
        int count = 0;
        for (NativeAdHolder ad : ads) {
            if (Math.abs(cur - ad.getTimestamp()) < mills) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts fresh entries not yet marked loaded by showNativeAd; the loaders stop when this
     * exceeds 5, that is at 6 or more.
     */
    private int countUnusedRecent(List<NativeAdHolder> ads) {
        int count = 0;
        for (NativeAdHolder ad : ads) {
            if (!ad.isLoaded() && Math.abs(System.currentTimeMillis() - ad.getTimestamp()) < 1800 * 1000) {
                count++;
            }
        }
        return count;
    }

    // 30 min
    private List<NativeAdHolder> filterRecent(List<NativeAdHolder> ads) {
        if (ads != null && ads.size() > 0) {
            long mills = 1800 * 1000;
            List<NativeAdHolder> newAds = new ArrayList<>();
            for (NativeAdHolder ad : ads) {
                if (Math.abs(System.currentTimeMillis() - ad.getTimestamp()) <= mills) {
                    newAds.add(ad);
                }
            }
            ads = newAds;
        }
        return ads;
    }

    /**
     * Returns a new list without entries marked loaded; null or empty input is returned as is.
     */
    private List<NativeAdHolder> filterUnused(List<NativeAdHolder> ads) {
        if (ads != null && ads.size() > 0) {
            List<NativeAdHolder> newAds = new ArrayList<>();
            for (NativeAdHolder ad : ads) {
                if (!ad.isLoaded()) {
                    newAds.add(ad);
                }
            }
            ads = newAds;
        }
        return ads;
    }

    /**
     * Starts at most one asynchronous request for the readFacebookNative id; each early return
     * skips the request silently, and any exception is swallowed.
     */
    public void loadNativeAd(Context context) {
        try {
            if (Utils.isSocialAppInstalled(context, 0)) {

                String nativeAdId = RemoteConfig.readFacebookNative(context);
                if (TextUtils.isEmpty(nativeAdId)) {
                    return;
                }

                // 40 fresh ads in total, or more than 5 fresh unshown ones, counts as enough
                // stock. Example: 3 fresh unshown plus 4 fresh shown gives 7 and 3, so loading
                // continues.
                int existedAdSize = countRecent(nativeAds);
                if (existedAdSize >= maxNativeCount || countUnusedRecent(nativeAds) > 5) {
                    return;
                }

                long cur = System.currentTimeMillis();
                // Example: last attempt at 0 ms; a call at 15,000 returns, one at 25,000
                // continues.
                if (lastNativeLoadTime != null && Math.abs(cur - lastNativeLoadTime) <= 20 * 1000) {
                    return;
                }

                // Stamped before the error back-off check, so a call rejected by the back-off
                // still restarts the 20 s window.
                lastNativeLoadTime = System.currentTimeMillis();

                // After error 1002 loading pauses for one hour, after 1001 for ten minutes,
                // measured from when the error callback ran.
                if (Math.abs(cur - lastNativeError1002Time) <= 60 * 60 * 1000 ||
                        Math.abs(cur - lastNativeError1001Time) <= 10 * 60 * 1000) {
                    return;
                }

                android.util.Log.v("ad_native_fb", "没被return");

                int nativeNum = Integer.valueOf(RemoteConfig.getFacebookNativeNum());

                // This cap uses the raw list size, which can still include stale entries not yet
                // pruned.
                if (nativeAds.size() < nativeNum) {
                    // The previous request only remains here if it never reached onAdLoaded; it is
                    // unregistered before being replaced.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    nativeAd = new NativeAd(context, nativeAdId);
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            android.util.Log.v("ad_native_fb", "缓存facebook原生广告error：" + adError.getErrorMessage());
                            // The error code picks which back-off clock is stamped; other codes
                            // stamp neither, leaving only the 20 s throttle.
                            if (adError.getErrorCode() == 1002) {
                                lastNativeError1002Time = System.currentTimeMillis();
                            }
                            if (adError.getErrorCode() == 1001) {
                                lastNativeError1001Time = System.currentTimeMillis();
                            }


                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            android.util.Log.v("load_fb_native_m", "success");
                            // The identity check ignores callbacks from a request that a newer
                            // call has already replaced.
                            if (nativeAd != null && nativeAd == ad) {
                                NativeAdHolder nativeAdHolder = new NativeAdHolder();
                                nativeAdHolder.setNativeAd(nativeAd);
                                nativeAdHolder.setTimestamp(System.currentTimeMillis());
                                nativeAdHolder.setLoaded(false);
                                // Inserted at index 0 so the head that showNativeAd reads is the
                                // newest ad.
                                nativeAds.add(0, nativeAdHolder);

                                // Pruning reassigns the static field: entries older than 30
                                // minutes go first, then those marked loaded.
                                nativeAds = filterRecent(nativeAds);
                                nativeAds = filterUnused(nativeAds);
                                // Cleared so the next load does not unregister the ad now held in
                                // the cache.
                                nativeAd = null;
                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    // Asynchronous; the ad reaches nativeAds only through onAdLoaded above.
                    nativeAd.loadAd();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * order is compared with the last index of the comma-separated list from readNativeOrder, and
     * AdRouter receives order + 1 when a later entry remains. Nothing runs without network or with
     * a null layout.
     */
    public void showNativeAd(Context context, RelativeLayout relativeLayout, int order, String mTag) {
        if (Utils.isNetworkConnected(context)) {
            if (relativeLayout == null) {
                return;
            }
            if (Utils.isSocialAppInstalled(context, 0)) {
                // Only a flag of exactly "0" skips this network; e.g. with "x,y" an order of 1
                // returns without forwarding.
                if ("0".equals(RemoteConfig.readIsLoadFacebook(context))) {
                    if (order != RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                        AdRouter.getInstance().showNative(context, relativeLayout, order + 1, mTag);
                    }
                    return;
                }
                // Inflated with attachToRoot false and added after removeAllViews, so the
                // container replaces whatever the layout held before.
                adContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_native_big_fb, relativeLayout, false);
                relativeLayout.removeAllViews();
                relativeLayout.addView(adContainer);

                iconView = adContainer.findViewById(R.id.native_ad_icon);
                titleView = adContainer.findViewById(R.id.native_ad_title);
                mediaView = adContainer.findViewById(R.id.native_ad_media_xc);
                socialContextView = adContainer.findViewById(R.id.native_ad_social_context);
                bodyView = adContainer.findViewById(R.id.native_ad_body);
                sponsoredView = adContainer.findViewById(R.id.sponsoredLabel);
                ctaButton = adContainer.findViewById(R.id.native_ad_call_to_action);

                // This method makes the layout visible only when it binds a cached ad.
                relativeLayout.setVisibility(View.GONE);

                android.util.Log.v("xq_fb_1", "333");
                // show
                if (otherNativeAds != null && otherNativeAds.size() > 0) {
                    if (otherNativeAds.get(0).getNativeAd() != null) {
                        android.util.Log.v("ad_native_fb", "走facebook缓存");
                        relativeLayout.setVisibility(View.VISIBLE);

                        NativeAd ad = otherNativeAds.get(0).getNativeAd();
                        // Detaches the ad from any earlier view before it is bound to this layout.
                        ad.unregisterView();

                        // Marked loaded so filterUnused and countUnusedRecent treat it as
                        // consumed.
                        otherNativeAds.get(0).setLoaded(true);

                        // Set the Text.
                        titleView.setText(ad.getAdvertiserName());
                        socialContextView.setText(ad.getAdSocialContext());
                        bodyView.setText(ad.getAdBodyText());
                        ctaButton.setText(ad.getAdCallToAction());
                        sponsoredView.setText(ad.getSponsoredTranslation());

                        // INVISIBLE keeps the button's space in the layout when the ad has no call
                        // to action.
                        ctaButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);


                        ad.getAdIcon();

                        NativeAd.getViewTraversalPredicate();

                        LinearLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
                        // The AdChoices view goes into the container of the freshly inflated
                        // layout.
                        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                        adChoicesContainer.addView(adChoicesView);


                        // These views become the click targets; socialContextView is tagged below
                        // but not in this list, and sponsoredView only gets text.
                        List<View> list = new ArrayList<>();
                        list.add(titleView);
                        list.add(bodyView);
                        list.add(iconView);
                        list.add(mediaView);
                        list.add(ctaButton);


                        NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                        NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                        NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                        NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                        NativeAdBase.NativeComponentTag.tagView(ctaButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

                        // Registers the whole RelativeLayout as the ad container, with mediaView
                        // and iconView as media and icon targets and the list as clickable views.
                        ad.registerViewForInteraction(relativeLayout, mediaView, iconView, list);


                        // After binding, the head is removed, so each cached ad is bound once from
                        // here.
                        otherNativeAds.remove(0);


                        // Stamps show_native_ad_time in the private native_ad preferences; both
                        // display branches write this same key.
                        SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_native_ad_time", System.currentTimeMillis());
                        editor.apply();

                        android.util.Log.v("xq_fb_1", "4444");
                    } else {
                        // A head holder without an ad stays in the list; the request moves on only
                        // while an entry after this order exists.
                        if (order < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                            //加载其他广告
                            AdRouter.getInstance().showNative(context, relativeLayout, order + 1, mTag);
                        }
                    }

                } else if (nativeAds != null && nativeAds.size() > 0) {
                    // Same binding steps as the branch above, applied to the head of nativeAds.
                    if (nativeAds.get(0).getNativeAd() != null) {
                        android.util.Log.v("ad_native_fb", "走facebook缓存");
                        relativeLayout.setVisibility(View.VISIBLE);

                        NativeAd ad = nativeAds.get(0).getNativeAd();
                        ad.unregisterView();

                        nativeAds.get(0).setLoaded(true);

                        // Set the Text.
                        titleView.setText(ad.getAdvertiserName());
                        socialContextView.setText(ad.getAdSocialContext());
                        bodyView.setText(ad.getAdBodyText());
                        ctaButton.setText(ad.getAdCallToAction());
                        sponsoredView.setText(ad.getSponsoredTranslation());

                        ctaButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                        NativeAd.getViewTraversalPredicate();

                        LinearLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                        adChoicesContainer.addView(adChoicesView);


                        List<View> list = new ArrayList<>();
                        list.add(titleView);
                        list.add(bodyView);
                        list.add(iconView);
                        list.add(mediaView);
                        list.add(ctaButton);


                        NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                        NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                        NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                        NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                        NativeAdBase.NativeComponentTag.tagView(ctaButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

                        ad.registerViewForInteraction(relativeLayout, mediaView, iconView, list);


                        // Removed after binding, as in the branch above.
                        nativeAds.remove(0);


                        SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_native_ad_time", System.currentTimeMillis());
                        editor.apply();

                        android.util.Log.v("xq_fb_1", "6666");
                    } else {
                        // As above, the holder without an ad is left in place and only a later
                        // order entry is tried.
                        if (order < RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                            android.util.Log.v("xq_fb_1", "666");
                            //加载其他广告
                            AdRouter.getInstance().showNative(context, relativeLayout, order + 1, mTag);
                        }
                    }
                } else {
                    // With both lists empty both loaders start for later calls, and this call
                    // passes the same order, not order + 1, to FacebookBannerCache.
                    loadOtherNativeAd(context);
                    loadNativeAd(context);
                    FacebookBannerCache.getInstance().showBanner(context, relativeLayout, order, mTag);
                }
            } else {
                // When the app check fails, the request moves to the next network unless order is
                // the last index.
                if (order != RemoteConfig.readNativeOrder(context).split(",").length - 1) {
                    AdRouter.getInstance().showNative(context, relativeLayout, order + 1, mTag);
                }
            }
        }
    }

    /**
     * Mirror of loadNativeAd for the readFacebookNativeEcpm id, with its own static throttle,
     * error clocks, getFacebookNativeEcpmNum cap and otherNativeAds as target.
     */
    public void loadOtherNativeAd(Context context) {
        try {
            if (Utils.isSocialAppInstalled(context, 0)) {

                String nativeAdId = RemoteConfig.readFacebookNativeEcpm(context);
                if (TextUtils.isEmpty(nativeAdId)) {
                    return;
                }

                int existedAdSize = countRecent(otherNativeAds);
                // Same stock test as loadNativeAd: 40 fresh ads, or 6 or more fresh unshown ones,
                // stop the request.
                if (existedAdSize >= maxOtherNativeCount || countUnusedRecent(otherNativeAds) > 5) {
                    return;
                }

                long cur = System.currentTimeMillis();
                if (lastOtherNativeLoadTime != null && Math.abs(cur - lastOtherNativeLoadTime) <= 20 * 1000) {
                    return;
                }

                // Stamped before the back-off check, as in loadNativeAd, so rejected calls also
                // restart the 20 s window.
                lastOtherNativeLoadTime = System.currentTimeMillis();

                // One hour of back-off after 1002 and ten minutes after 1001, read from this
                // loader's own clocks only.
                if (Math.abs(cur - lastOtherError1002Time) <= 60 * 60 * 1000 ||
                        Math.abs(cur - lastOtherError1001Time) <= 10 * 60 * 1000) {
                    return;
                }

                android.util.Log.v("load_fb_native_e", "没被return");

                int nativeNum = Integer.valueOf(RemoteConfig.getFacebookNativeEcpmNum());

                if (otherNativeAds.size() < nativeNum) {
                    if (otherNativeAd != null) {
                        otherNativeAd.unregisterView();
                    }
                    otherNativeAd = new NativeAd(context, nativeAdId);
                    android.util.Log.v("load_fb_native_e", "没被return2222" + nativeAdId);
                    otherNativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            android.util.Log.v("load_fb_native_e", "缓存facebook原生广告error：" + adError.getErrorMessage());
                            if (adError.getErrorCode() == 1002) {
                                lastOtherError1002Time = System.currentTimeMillis();
                            }
                            if (adError.getErrorCode() == 1001) {
                                lastOtherError1001Time = System.currentTimeMillis();
                            }


                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            android.util.Log.v("load_fb_native_e", "success");
                            // The identity check drops callbacks from a request that a later call
                            // replaced.
                            if (otherNativeAd != null && otherNativeAd == ad) {
                                NativeAdHolder nativeAdHolder = new NativeAdHolder();
                                nativeAdHolder.setNativeAd(otherNativeAd);
                                nativeAdHolder.setTimestamp(System.currentTimeMillis());
                                nativeAdHolder.setLoaded(false);
                                // Newest first at index 0, then pruned by age and loaded flag;
                                // afterwards the static field points to the filtered copy.
                                otherNativeAds.add(0, nativeAdHolder);

                                otherNativeAds = filterRecent(otherNativeAds);
                                otherNativeAds = filterUnused(otherNativeAds);
                                // Cleared so the next call does not unregister the ad now held in
                                // otherNativeAds.
                                otherNativeAd = null;
                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    // Asynchronous; the ad reaches otherNativeAds only through onAdLoaded above.
                    otherNativeAd.loadAd();
                }
            }
        } catch (Exception e) {

        }
    }
}
