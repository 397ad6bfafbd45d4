package com.selnodex.binenotifys;

import android.app.Activity;

/**
 * The notifications screen of the larger app; here only opened after the booster's ad closes.
 */
public class ZNotificationsAty extends Activity {
}
