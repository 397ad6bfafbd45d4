/* Stand-in for the Facebook SDK's start-up: records what the app gives it, nothing more. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static Context applicationContext;
    public static String applicationId;

    public static void sdkInitialize(Context context, String appId) {
        applicationContext = context;
        applicationId = appId;
    }
}
