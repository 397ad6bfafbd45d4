/*
 * Holds string tags for analytics event names and sources, and reports one event carrying a single
 * attribute through the Umeng MobclickAgent. The tags are passed around as plain strings, for
 * example as the from argument of NativeAdManager.showAd.
 */
package com.selnodex.adcache;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsEvents {
    /**
     * These tags are non-final statics and are compared with equals, as showAd does with BOOSTER,
     * so the string value counts rather than the object.
     */
    public static String INTER_ADX = "inter_adx";
    public static String A_INTER_ADX = "a_inter_adx";
    public static String OPEN_CAMERA = "open_camera";
    public static String SHARE = "share";
    public static String ABOUT_IN = "about_in";
    public static String ABOUT_OUT = "about_out";
    public static String WEB_IN = "web_in";
    public static String WEB_OUT = "web_out";
    public static String FROM_NOTIFY = "from_notify";
    public static String FROM_FREEAPP = "from_freeapp";
    public static String FROM_SHORTCUT = "from_shortcut";
    public static String SUCCESS = "success";
    public static String HOME_LIST = "home_list";
    public static String STICKER = "sticker";
    public static String DOWNLOAD = "download";
    public static String HOT = "hot";
    public static String POSTER = "poster";
    public static String ALL_USED = "all_used";
    public static String HOME = "home";
    public static String SHOP = "shop";
    public static String WEB = "web";
    public static String MAIL = "mail";
    public static String EXIT = "exit";
    public static String ABOUT = "about";
    public static String BOOSTER = "booster";
    public static String BATTERY = "battery";
    public static String WIFI = "wifi";
    public static String WEATHER = "weather";

    public static String NO = "no";


    /**
     * Builds a one-entry map in which localName is the attribute name and key is its value, so
     * each call reports exactly one attribute for eventName.
     */
    public static void logEvent(Context context, String eventName,
                                String localName, String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(localName, key);
        MobclickAgent.onEvent(context, eventName, map);
    }
}
