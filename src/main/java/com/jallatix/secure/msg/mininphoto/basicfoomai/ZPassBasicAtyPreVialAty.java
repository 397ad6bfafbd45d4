/*
 * Base activity that asks for runtime permissions and reports the outcome to a ResultListener.
 * askPermissions remembers the listener and request code, then requests only the permissions not
 * yet granted. onRequestPermissionsResult matches the code and calls onItems, onText or onDone.
 * Only one request is tracked at a time, because a new call overwrites the stored listener and
 * code.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.jallatix.secure.msg.mininphoto.callback.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class ZPassBasicAtyPreVialAty extends AppCompatActivity {

    private ResultListener callback;
    private int requestCode = 0;

    /**
     * Below API 23, or when every permission is already granted, onDone runs at once with no
     * system dialog. For example, asking for two permissions when one is already granted requests
     * only the other.
     */
    public void askPermissions(String[] permissions, int requestCode, ResultListener listener) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            this.callback = listener;
            this.requestCode = requestCode;
            List<String> disPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    disPermissions.add(permission);
            }
            String[] disPermission = disPermissions.toArray(new String[disPermissions.size()]);
            if (disPermission.length > 0) requestPermissions(disPermission, requestCode);
            else {
                listener.onDone();
            }
        } else {
            listener.onDone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (this.requestCode == requestCode) {
            List<String> grants = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    grants.add(permissions[i]);
            }
            if (grants.size() > 0)
                callback.onItems(grants);
            // With one permission, a grant calls onDone; a denial calls onItems and then onText
            // with its name. With several permissions, onDone runs only if all were granted. An
            // empty result, as when the request is interrupted, triggers no callback.
            if (grantResults.length == 1) {
                if (grants.size() <= 0)
                    callback.onDone();
                else callback.onText(grants != null ? grants.get(0) : null);
            } else if (grantResults.length > 1 && grants.size() <= 0)
                callback.onDone();
        }
    }
}
