package com.jallatix.secure.msg.mininphoto.helper;

import android.app.Activity;
import android.view.WindowManager;

public class BackgroundAlphaHelper {

    /**
     * Dims (alpha &lt; 1) or restores (1) the activity's window behind a popup.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
