/* Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's ads share: a load answers "loaded" on the main looper.
 */
class StandInLoader {
    static void loaded(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
