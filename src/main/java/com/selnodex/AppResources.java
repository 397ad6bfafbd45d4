package com.selnodex;

import com.jallatix.secure.msg.R;

/**
 * The app's layouts and views that the ad classes inflate and fill.
 */
public class AppResources {

    public static class LayoutIds {
        public static final int adx_native_view = R.layout.adx_native_view;
        public static final int layout_native_big_fb = R.layout.layout_native_big_fb;
        public static final int zlayout_small_facebook = R.layout.zlayout_small_facebook;
    }

    public static class ViewIds {
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_media_xc = R.id.native_ad_media_xc;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_sponsored_label = R.id.native_ad_sponsored_label;
        public static final int native_ad_title = R.id.native_ad_title;
        public static final int sponsoredLabel = R.id.sponsoredLabel;
    }
}
