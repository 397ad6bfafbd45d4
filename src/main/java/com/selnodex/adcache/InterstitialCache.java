/*
 * Keeps two in-memory queues of loaded Facebook Audience Network interstitials, one filled from
 * RemoteConfig.readFacebookInterstitialEcpm and one from RemoteConfig.readFacebookInterstitial,
 * behind a process-wide singleton. loadInterstitial and loadOtherInterstitial each start at most
 * one request per throttle window and append the ad to their queue only when the SDK reports
 * onAdLoaded. showInterstitial shows and removes the head of the Ecpm-fed queue first, then of the
 * other queue, and stamps the show time in SharedPreferences. With nothing cached it starts a
 * refill and passes order + 1 to AdRouter. The throttle timestamps are static, while the queues
 * belong to the single instance.
 */
package com.selnodex.adcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.remoteconfig.RemoteConfig;
import com.selnodex.remoteconfig.Utils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialCache {

    /**
     * Time of the last accepted loadInterstitial attempt; null means no attempt yet, so the first
     * call always passes the 18 s throttle.
     */
    private static Long lastLoadTime = null;
    /**
     * Ads that finished loading from the Ecpm id, oldest first; showInterstitial reads index 0 and
     * removes it after showing.
     */
    private List<InterstitialAd> loadedAds = new ArrayList<InterstitialAd>();
    /**
     * Separate throttle clock for loadOtherInterstitial, so the two loaders don't hold each other
     * back.
     */
    private static Long lastOtherLoadTime = null;
    /**
     * Queue fed by loadOtherInterstitial; it is shown from only when loadedAds has no non-null
     * head.
     */
    private List<InterstitialAd> otherLoadedAds = new ArrayList<InterstitialAd>();

    private static InterstitialCache instance = null;

    /**
     * Lazily creates the instance on first call; every caller afterwards shares the same two
     * queues.
     */
    public static InterstitialCache getInstance() {
        if (instance == null) {
            instance = new InterstitialCache();
        }
        return instance;
    }

    /**
     * Requests one interstitial for the Ecpm id when the 18 s window has passed, the app check
     * passes, the id is non-empty and the queue is below the remote cap. Any exception, including
     * a non-numeric cap in Integer.valueOf, is caught and printed.
     */
    public void loadInterstitial(Context context) {
        try {
            long cur = System.currentTimeMillis();
            // Math.abs counts a clock moved backwards like elapsed time. Example: last attempt at
            // 100,000 ms, a call at 110,000 gives 10,000, which is not above 18,000, so it
            // returns; a call at 120,000 gives 20,000 and proceeds.
            if (lastLoadTime == null || Math.abs(cur - lastLoadTime) > 18000) {
                // The window restarts here, before the app, id and cap checks, so an attempt
                // stopped by those checks still blocks the next 18 s.
                lastLoadTime = System.currentTimeMillis();

                if (Utils.isSocialAppInstalled(context, 0)) {

                    String interstitialAdId = RemoteConfig.readFacebookInterstitialEcpm(context);
                    // The cap counts only finished loads; a request still in flight isn't counted,
                    // so the 18 s throttle is what spaces out overlapping requests.
                    if (!TextUtils.isEmpty(interstitialAdId) && loadedAds.size() < Integer.valueOf(RemoteConfig.getFacebookInterstitialEcpmNum())) {
                        android.util.Log.v("ad_inter_fb_about", "开始缓存facebook插屏广告,已缓存的大小： " + loadedAds.size());
                        InterstitialAd interstitialAd = new InterstitialAd(context, interstitialAdId);
                        // Only onAdLoaded changes state; the other callbacks just log, so a failed
                        // load leaves the queue as it was.
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.v("facebookadada","load home onInterstitialDisplayed");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Log.v("facebookadada","load home onInterstitialDismissed");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.v("facebookadada","load home error:"+adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                if (interstitialAd != null) {
                                    Log.v("facebookadada","load home onAdLoaded:");
                                    android.util.Log.v("ad_inter_fb_about", "facebook插屏广告缓存成功");
                                    // Appends the captured request object, so the queue keeps load
                                    // order and its head is the oldest loaded ad.
                                    loadedAds.add(interstitialAd);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.v("facebookadada","load home onAdClicked:");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.v("facebookadada","load home onLoggingImpression:");
                            }
                        });
                        // Loading is asynchronous; this method returns before the ad reaches
                        // loadedAds.
                        interstitialAd.loadAd();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * order is compared with the last index of the comma-separated list from
     * readInterstitialOrder, and AdRouter receives order + 1 only while a later entry remains.
     * Example: for "a,b,c" the last index is 2, so order 2 is not forwarded. Without network
     * nothing happens.
     */
    public void showInterstitial(Context context, int order, String mTag) {
        if (Utils.isNetworkConnected(context)) {
            // When the app check fails, nothing is shown from these queues and the request goes on
            // to the next order entry.
            if (!Utils.isSocialAppInstalled(context, 0)) {
                if (order != RemoteConfig.readInterstitialOrder(context).split(",").length - 1) {
                    AdRouter.getInstance().showInterstitial(context, order+1, mTag);
                }
                return;
            }
            // Only a flag of exactly "0" stops this path; any other value, including null,
            // continues to the queues.
            if ("0".equals(RemoteConfig.readIsLoadFacebook(context))) {
                if (order != RemoteConfig.readInterstitialOrder(context).split(",").length - 1) {
                    AdRouter.getInstance().showInterstitial(context, order+1, mTag);
                }
                return;
            }
            // The Ecpm-fed queue is tried first; a null head there is not removed and control
            // moves to the otherLoadedAds check.
            if (loadedAds != null && loadedAds.size() > 0 && loadedAds.get(0) != null) {
                loadedAds.get(0).show();
                // Removing right after show() means each cached interstitial is shown from here
                // once.
                loadedAds.remove(0);


                // Records the display moment under show_time in the private interstitialAd
                // preferences file; apply() writes to disk asynchronously.
                SharedPreferences preferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("show_time",System.currentTimeMillis());
                editor.apply();

            } else if (otherLoadedAds != null && otherLoadedAds.size() > 0 && otherLoadedAds.get(0) != null) {

                otherLoadedAds.get(0).show();
                otherLoadedAds.remove(0);


                SharedPreferences preferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("show_time",System.currentTimeMillis());
                editor.apply();

            } else {
                // With both queues empty only the Ecpm loader is triggered, for later calls; this
                // request itself continues to the next entry if one remains.
                loadInterstitial(context);
                if (order < RemoteConfig.readInterstitialOrder(context).split(",").length - 1) {
                    android.util.Log.v("ad_interstitial_fb", "没走缓存，加载其他广告");
                    //加载其他广告
                    AdRouter.getInstance().showInterstitial(context, order+1, mTag);
                }

            }
        }
    }

    /**
     * Same flow as loadInterstitial, but with the readFacebookInterstitial id,
     * getFacebookInterstitialNum as cap, a 16 s throttle and otherLoadedAds as the target queue.
     */
    public void loadOtherInterstitial(Context context) {
        try {
            long cur = System.currentTimeMillis();
            // Example: last attempt at 50,000 ms, a call at 64,000 gives 14,000 and is skipped; at
            // 67,000 the gap is 17,000 and it proceeds.
            if (lastOtherLoadTime == null || Math.abs(cur - lastOtherLoadTime) > 16000) {
                // Stamped before the app, id and cap checks, like lastLoadTime, so rejected calls
                // also restart the 16 s window.
                lastOtherLoadTime = System.currentTimeMillis();

                android.util.Log.v("ad_inter_fb_other", "55555555555");

                if (Utils.isSocialAppInstalled(context, 0)) {

                    android.util.Log.v("ad_inter_fb_other", "66666666666");

                    String interstitialAdId = RemoteConfig.readFacebookInterstitial(context);
                    if (!TextUtils.isEmpty(interstitialAdId)) {

                        android.util.Log.v("ad_inter_fb_other", otherLoadedAds.size() + "777777777777" + "::::" + Integer.valueOf(RemoteConfig.getFacebookInterstitialNum()));
                        // Compared against finished loads only; the Integer.valueOf in the log
                        // line above already throws on a non-numeric value, which the outer catch
                        // absorbs.
                        if (otherLoadedAds.size() < Integer.valueOf(RemoteConfig.getFacebookInterstitialNum())) {
                            android.util.Log.v("ad_inter_fb_other", "开始缓存facebook插屏广告,已缓存的大小： " + otherLoadedAds.size());
                            InterstitialAd interstitialAd = new InterstitialAd(context, interstitialAdId);
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    Log.v("facebookadada","load other onInterstitialDisplayed");
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    Log.v("facebookadada","load other onInterstitialDismissed");
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Log.v("facebookadada","load other error:"+adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    if (interstitialAd != null) {
                                        android.util.Log.v("ad_inter_fb_other", "success");
                                        // Appends to the tail; showInterstitial reads this queue
                                        // from index 0 only after loadedAds had nothing to show.
                                        otherLoadedAds.add(interstitialAd);
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.v("facebookadada","load other onAdClicked:");
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Log.v("facebookadada","load other onLoggingImpression:");
                                }
                            });
                            interstitialAd.loadAd();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from RemoteConfig, Utils or the SDK is printed and the method returns
            // without a request.
            e.printStackTrace();
        }
    }
}
