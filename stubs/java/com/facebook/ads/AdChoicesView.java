/* Stand-in for the Facebook Audience Network SDK (not served here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain empty view.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
