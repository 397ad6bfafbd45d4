/* Stand-in for the Facebook Audience Network SDK (not served here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag flag) {
        answerLoaded();
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
