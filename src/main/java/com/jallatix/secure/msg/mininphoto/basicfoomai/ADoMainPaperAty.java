/*
 * Base activity that hides the title bar and, each time a layout is set, lets content draw behind
 * the status bar while the view with id root_layout is padded to stay below it. The context and
 * activity fields both point at the activity itself from onCreate on.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jallatix.secure.msg.R;

public class ADoMainPaperAty extends FragmentActivity {
    protected Context context;
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Window features must be requested before any content is added, so this runs in onCreate
        // before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // On API 19 and 20 only the translucent flag applies; the API 21 block below replaces it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= 14){
            // If the layout has no root_layout view, no padding is applied and content may sit
            // under the status bar.
            View v = findViewById(R.id.root_layout);
            if (v != null) {
                v.setFitsSystemWindows(true);
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //清除半透明状态栏标志，改为透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }
}
