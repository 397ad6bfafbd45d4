/*
 * Stores the Application instance in the static appContext during onCreate, so code without its
 * own Context, such as the ad preloaders, can use it.
 */
package com.selnodex.adcache;

import android.app.Application;
import android.content.Context;

public class AdApplication extends Application {
    public static Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
    }
}
