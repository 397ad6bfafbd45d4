/*
 * Shows a full-screen confirm dialog centred over the activity, dimming the window to 0.9 alpha
 * while it is open. Confirm calls the listener's onStart and cancel its onStop, each after
 * dismissing the popup and restoring full alpha.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.callback.LifecycleListener;

public class ConfirmPopup {
    public static void show(final Activity activity, final LifecycleListener listener) {
        View popView = View.inflate(activity, R.layout.change_diss_layout, null);
        TextView confirmBtn = (TextView) popView.findViewById(R.id.btn_confirm);
        TextView cancelBtn = (TextView) popView.findViewById(R.id.btn_cancel);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key events while it is shown.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        BackgroundAlphaHelper.setBackgroundAlpha(activity, 0.9f);
        window.setAnimationStyle(R.style.pop_animation);
        window.showAtLocation(
                (View) activity.findViewById(R.id.content), Gravity.CENTER, 0, 0);
        // Any dismissal, including one not made through the buttons, restores alpha to 1.0; only
        // the buttons call the listener, so a dismissal by other means reports neither choice.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundAlphaHelper.setBackgroundAlpha(activity, 1.0f);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a repeated tap from calling onStart again after the
                // popup is gone.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    BackgroundAlphaHelper.setBackgroundAlpha(activity, 1.0f);
                    listener.onStart();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    BackgroundAlphaHelper.setBackgroundAlpha(activity, 1.0f);
                    listener.onStop();
                }
            }
        });
    }
}
