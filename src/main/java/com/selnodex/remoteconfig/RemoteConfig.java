package com.selnodex.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.jallatix.secure.msg.mininphoto.helper.HttpHelper;
import com.jallatix.secure.msg.mininphoto.helper.PayloadCodec;
import com.jallatix.secure.msg.mininphoto.helper.UrlConstants;
import com.selnodex.adcache.AdApplication;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The ad configuration: network orders ("1" Facebook, "2" AdX, "3" AdMob), switches, unit ids, cache sizes and
 * intervals. Fetched from the app's server into SharedPreferences; before a fetch the unit ids come from
 * {@link AdIds} and the other values are defaults that let every network run.
 */
public class RemoteConfig {
    public static final String PREFS = "remote_config";
    public static final String CONFIG_PATH = "/v3/Wpyc/Getadconfig";

    private static String read(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    private static String read(String key, String defValue) {
        return read(AdApplication.appContext, key, defValue);
    }

    /**
     * Asks the app's server for the configuration and stores each of its values.
     */
    public static void fetchRemoteConfig(final Context context) {
        new Thread() {
            @Override
            public void run() {
                String response = new HttpHelper().post(UrlConstants.baseUrl + CONFIG_PATH,
                        "{\"pkg\":\"" + UrlConstants.packageName + "\"}");
                try {
                    JSONObject config = new JSONObject(PayloadCodec.decode(new JSONObject(response).optString("data")));
                    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                    Iterator<String> keys = config.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        editor.putString(key, config.optString(key));
                    }
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stores the city of the last known location, where there is one and the system can name it.
     */
    public static void fetchCityFromLocation(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    for (String provider : manager.getProviders(true)) {
                        Location location = manager.getLastKnownLocation(provider);
                        if (location == null) {
                            continue;
                        }
                        List<Address> addresses = new Geocoder(context)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                    .putString("city", addresses.get(0).getLocality()).commit();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static String readIsLoadFacebook(Context context) {
        return read(context, "is_load_facebook", "1");
    }

    public static String readIsLoadAdx(Context context) {
        return read(context, "is_load_adx", "1");
    }

    public static String readInterstitialOrder(Context context) {
        return read(context, "interstitial_order", "1,2,3");
    }

    public static String readNativeOrder(Context context) {
        return read(context, "native_order", "1,2,3");
    }

    public static String getFbInterstitialInterval() {
        return read("fb_interstitial_interval", "30");
    }

    public static String getInterstitialInterval() {
        return read("interstitial_interval", "30");
    }

    public static String readFacebookInterstitial(Context context) {
        return read(context, "facebook_interstitial", AdIds.AD_KEY_B);
    }

    public static String readFacebookInterstitialEcpm(Context context) {
        return read(context, "facebook_interstitial_ecpm", AdIds.AD_KEY_C);
    }

    public static String readFacebookNative(Context context) {
        return read(context, "facebook_native", AdIds.FB_PLACEMENT_D);
    }

    public static String readFacebookNativeEcpm(Context context) {
        return read(context, "facebook_native_ecpm", AdIds.FB_PLACEMENT_E);
    }

    public static String readAdxInterstitial(Context context) {
        return read(context, "adx_interstitial", AdIds.ADMOB_UNIT_H);
    }

    public static String readAdxInterstitialEcpm(Context context) {
        return read(context, "adx_interstitial_ecpm", AdIds.ADMOB_UNIT_I);
    }

    public static String getAdxNativeId(Context context) {
        return read(context, "adx_native", AdIds.ADMOB_UNIT_J);
    }

    public static String readAdmobInterstitial(Context context) {
        return read(context, "admob_interstitial", AdIds.ADMOB_UNIT_K);
    }

    public static String readAdmobInterstitialEcpm(Context context) {
        return read(context, "admob_interstitial_ecpm", AdIds.ADMOB_UNIT_L);
    }

    public static String readAdmobNativeEcpm(Context context) {
        return read(context, "admob_native_ecpm", AdIds.ADMOB_UNIT_M);
    }

    public static String readAdxBanner(Context context) {
        return read(context, "adx_banner", AdIds.ADMOB_UNIT_N);
    }

    public static String readAdxBannerEcpm(Context context) {
        return read(context, "adx_banner_ecpm", AdIds.ADMOB_UNIT_O);
    }

    public static String getAdxNativeEcpmId(Context context) {
        return read(context, "adx_native_ecpm", AdIds.ADMOB_UNIT_P);
    }

    public static String getFacebookInterstitialNum() {
        return read("facebook_interstitial_num", "2");
    }

    public static String getFacebookInterstitialEcpmNum() {
        return read("facebook_interstitial_ecpm_num", "2");
    }

    public static String getFacebookNativeNum() {
        return read("facebook_native_num", "2");
    }

    public static String getFacebookNativeEcpmNum() {
        return read("facebook_native_ecpm_num", "2");
    }

    public static String getAdxInterstitialNum() {
        return read("adx_interstitial_num", "2");
    }

    public static String getAdxInterstitialEcpmNum() {
        return read("adx_interstitial_ecpm_num", "2");
    }

    public static String getAdxNativeCacheLimit() {
        return read("adx_native_num", "2");
    }

    public static String getAdxNativeEcpmCacheLimit() {
        return read("adx_native_ecpm_num", "2");
    }

    public static String getAdmobInterstitialNum() {
        return read("admob_interstitial_num", "2");
    }

    public static String getAdmobInterstitialEcpmNum() {
        return read("admob_interstitial_ecpm_num", "2");
    }

    public static String getAdmobNativeEcpmNum() {
        return read("admob_native_ecpm_num", "2");
    }

    public static String getAdxBannerNum() {
        return read("adx_banner_num", "2");
    }

    public static String getAdxBannerEcpmNum() {
        return read("adx_banner_ecpm_num", "2");
    }
}
