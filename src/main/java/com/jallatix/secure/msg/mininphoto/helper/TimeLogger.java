package com.jallatix.secure.msg.mininphoto.helper;

import android.util.Log;

/**
 * Logs how long a step took since the last startTiming().
 */
public class TimeLogger {

    private static long startTime;

    public static void startTiming() {
        startTime = System.currentTimeMillis();
    }

    public static void logTiming(String message) {
        Log.d("TimeLogger", message + (System.currentTimeMillis() - startTime) + "ms");
    }
}
