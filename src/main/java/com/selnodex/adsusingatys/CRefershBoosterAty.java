package com.selnodex.adsusingatys;

import android.app.Activity;

/**
 * The booster screen of the larger app; here only named as the host of a native ad.
 */
public class CRefershBoosterAty extends Activity {
}
