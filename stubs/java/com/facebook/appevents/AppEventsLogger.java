/* Stand-in for the Facebook SDK (not served here): records what the app gives it, nothing more. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static Application activatedApplication;

    public static void activateApp(Application application) {
        activatedApplication = application;
    }
}
