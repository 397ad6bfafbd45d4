package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.forget;
import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jallatix.secure.msg.R;
import com.selnodex.ad.interstitial.AdMobBannerCache;
import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.ad.interstitial.AdmobInterstitialManager;
import com.selnodex.ad.interstitial.AdxInterstitialManager;
import com.selnodex.ad.interstitial.FacebookBannerCache;
import com.selnodex.ad.interstitial.NativeAdManager;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.adcache.InterstitialCache;
import com.selnodex.adcache.NativeAdCache;
import com.selnodex.remoteconfig.AdPreloader;
import com.selnodex.remoteconfig.RemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences config;

    /** Waits for the configuration fetched at start, then preloads into empty caches, as a fresh process does. */
    @Before
    public void setUp() {
        config = app.getSharedPreferences(RemoteConfig.PREFS, Context.MODE_PRIVATE);
        waitUntil(() -> config.contains("interstitial_order"));
        for (Class<?> type : new Class<?>[]{AdxInterstitialManager.class, AdmobInterstitialManager.class,
                InterstitialCache.class, NativeAdCache.class, FacebookBannerCache.class, AdMobBannerCache.class,
                NativeAdManager.class, com.selnodex.adcache.NativeAdManager.class}) {
            forget(type, "instance");
        }
        forget(InterstitialCache.class, "lastLoadTime");
        forget(InterstitialCache.class, "lastOtherLoadTime");
        forget(AdMobBannerCache.class, "lastPrimaryLoadTime");
        forget(AdMobBannerCache.class, "lastSecondaryLoadTime");
        forget(FacebookBannerCache.class, "lastPrimaryLoadTime");
        forget(FacebookBannerCache.class, "lastSecondaryLoadTime");
        FacebookBannerCache.primaryAds.clear();
        FacebookBannerCache.secondaryAds.clear();
        for (String prefs : new String[]{"load_ad_file", "minum_star", "interstitialAd"}) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private void preload() {
        AdPreloader.preloadAds(app, "application");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void set(String key, String value) {
        config.edit().putString(key, value).commit();
    }

    private void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private long lastShown() {
        return app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).getLong("show_time", 0);
    }

    private RelativeLayout container() {
        return new RelativeLayout(app);
    }

    @Test
    public void interstitialIsShownFromThePreloadedCacheInTheConfiguredOrderAndTheIntervalHoldsTheNext() {
        preload();
        assertEquals("2,3,1", RemoteConfig.readInterstitialOrder(app));
        assertEquals(2, AdxInterstitialManager.getInstance().getCachedCount());
        assertEquals(2, AdmobInterstitialManager.getInstance().getCachedCount());

        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.POSTER);
        assertTrue(lastShown() > 0);
        assertEquals(1, AdxInterstitialManager.getInstance().getCachedCount());

        // within the configured 20 s nothing more is shown, by any network
        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.POSTER);
        assertEquals(1, AdxInterstitialManager.getInstance().getCachedCount());
        assertEquals(2, AdmobInterstitialManager.getInstance().getCachedCount());

        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit()
                .putLong("show_time", System.currentTimeMillis() - 25000).commit();
        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.POSTER);
        assertEquals(0, AdxInterstitialManager.getInstance().getCachedCount());
        // used up: the next network in the order
        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit().putLong("show_time", 0).commit();
        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.POSTER);
        assertEquals(1, AdmobInterstitialManager.getInstance().getCachedCount());
    }

    @Test
    public void interstitialFallsThroughANetworkNotInstalledOrSwitchedOff() {
        set("interstitial_order", "1,2,3");
        preload();
        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.STICKER);
        assertEquals(1, AdxInterstitialManager.getInstance().getCachedCount());

        setUp();
        installFacebook();
        set("interstitial_order", "2,1");
        preload();
        set("is_load_adx", "0");
        AdRouter.getInstance().showInterstitial(app, 0, AnalyticsEvents.STICKER);
        assertEquals(2, AdxInterstitialManager.getInstance().getCachedCount());
        assertTrue(lastShown() > 0);
    }

    @Test
    public void nativeAdIsPlacedInItsContainerOnceEachAndExpiredOrUsedUpOnesFallThrough() {
        preload();
        assertEquals("2,1,3", RemoteConfig.readNativeOrder(app));
        RelativeLayout first = container();
        AdRouter.getInstance().showNative(app, first, 0, AnalyticsEvents.HOME);
        assertEquals(View.VISIBLE, first.getVisibility());
        FrameLayout placed = (FrameLayout) first.getChildAt(0);
        assertTrue(placed.getChildAt(0) instanceof NativeExpressAdView);

        RelativeLayout second = container();
        AdRouter.getInstance().showNative(app, second, 0, AnalyticsEvents.HOME);
        assertTrue(((FrameLayout) second.getChildAt(0)).getChildAt(0) != placed.getChildAt(0));
        assertEquals(0, NativeAdManager.getInstance().getCachedCount());

        // AdX used up, Facebook not installed: the AdMob native
        com.selnodex.adcache.NativeAdManager.getInstance().adxCachedAds.get(0).setLoadTime(System.currentTimeMillis() - 31 * 60 * 1000);
        RelativeLayout third = container();
        AdRouter.getInstance().showNative(app, third, 0, AnalyticsEvents.HOME);
        assertEquals(View.GONE, third.getVisibility());
        assertEquals(0, third.getChildCount());
    }

    @Test
    public void facebookNativeAdOnScreenStaysRegisteredWhenTheNextOneIsLoaded() throws Exception {
        forget(NativeAdCache.class, "lastNativeLoadTime");
        forget(NativeAdCache.class, "lastOtherNativeLoadTime");
        NativeAdCache.nativeAds.clear();
        NativeAdCache.otherNativeAds.clear();
        installFacebook();
        set("native_order", "1");
        preload();
        AdRouter.getInstance().showNative(app, container(), 0, AnalyticsEvents.HOME);
        NativeAd shown = NativeAdCache.nativeAds.get(0).getNativeAd();
        RelativeLayout second = container();
        AdRouter.getInstance().showNative(app, second, 0, AnalyticsEvents.HOME);
        assertEquals(second, registeredView(shown));

        // twenty seconds later the caches are empty and the next shows load again
        forget(NativeAdCache.class, "lastNativeLoadTime");
        AdRouter.getInstance().showNative(app, container(), 0, AnalyticsEvents.HOME);
        assertEquals(second, registeredView(shown));
    }

    private static Object registeredView(NativeAd ad) throws ReflectiveOperationException {
        java.lang.reflect.Field field = com.facebook.ads.NativeAdBase.class.getDeclaredField("registeredView");
        field.setAccessible(true);
        return field.get(ad);
    }

    @Test
    public void bannerIsPlacedFromAdMobOrFromFacebookWhereItIsInstalled() {
        preload();
        RelativeLayout admob = container();
        AdRouter.getInstance().showNativeAt(app, admob, 0, AnalyticsEvents.SHARE);
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertTrue(admob.getChildAt(0) instanceof AdView);

        setUp();
        installFacebook();
        preload();
        RelativeLayout facebook = container();
        AdRouter.getInstance().showNativeAt(app, facebook, 0, AnalyticsEvents.SHARE);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals("Advertiser", ((TextView) facebook.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(1, FacebookBannerCache.getInstance().getCachedCount());
    }
}
