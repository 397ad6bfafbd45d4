/*
 * Holds ad identifiers as mutable static strings: an app ID, two further keys and four placement
 * IDs for the Facebook SDK, plus ten AdMob unit IDs.
 */
package com.selnodex.remoteconfig;

/*Facebook key*/

public class AdIds {

    public static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static String AD_KEY_B = "";
    public static String AD_KEY_C = "";
    public static String FB_PLACEMENT_D = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static String FB_PLACEMENT_E = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    public static String FB_PLACEMENT_F = "YOUR_FACEBOOK_PLACEMENT_ID_3";
    public static String FB_PLACEMENT_G = "YOUR_FACEBOOK_PLACEMENT_ID_4";

    //Admob
    public static String ADMOB_UNIT_H = "YOUR_ADMOB_AD_UNIT_ID_1";
    public static String ADMOB_UNIT_I = "YOUR_ADMOB_AD_UNIT_ID_2";
    public static String ADMOB_UNIT_J = "YOUR_ADMOB_AD_UNIT_ID_3";

    /**
     * K and L hold the same values as H and I, and P and Q the same as N and O, so each pair names
     * one unit unless one of them is reassigned.
     */
    public static String ADMOB_UNIT_K = "YOUR_ADMOB_AD_UNIT_ID_1";
    public static String ADMOB_UNIT_L = "YOUR_ADMOB_AD_UNIT_ID_2";
    public static String ADMOB_UNIT_M = "YOUR_ADMOB_AD_UNIT_ID_4";

    public static String ADMOB_UNIT_N = "YOUR_ADMOB_AD_UNIT_ID_5";
    public static String ADMOB_UNIT_O = "YOUR_ADMOB_AD_UNIT_ID_6";
    public static String ADMOB_UNIT_P = "YOUR_ADMOB_AD_UNIT_ID_5";
    public static String ADMOB_UNIT_Q = "YOUR_ADMOB_AD_UNIT_ID_6";
}
