/* Stand-in for the Umeng analytics SDK (not served here): records what the app gives it, nothing more. */
package com.umeng.a;

import android.content.Context;

/**
 * Umeng's start-up entry.
 */
public class a_2 {
    public static Context context;
    public static int mode;
    public static String pushSecret;

    public static void a(Context appContext, int deviceType, String pushSecret) {
        context = appContext;
        mode = deviceType;
        a_2.pushSecret = pushSecret;
    }
}
