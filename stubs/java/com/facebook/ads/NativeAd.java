/* Stand-in for the Facebook Audience Network SDK (not served here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public static Object getViewTraversalPredicate() {
        return null;
    }

    public void loadAd() {
        answerLoaded();
    }

    public String getAdSocialContext() {
        return "";
    }

    public Object getAdIcon() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
