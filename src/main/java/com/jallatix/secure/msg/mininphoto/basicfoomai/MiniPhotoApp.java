/*
 * Application that keeps a lazily created static instance and a list of activities added through
 * addActivity, and asks for garbage collection when the system reports low memory.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MiniPhotoApp extends Application {
    private List<Activity> activities = new LinkedList<>();
    private static MiniPhotoApp instance;

    private MiniPhotoApp() {
    }

    public static synchronized MiniPhotoApp getInstance() {
        if (instance == null) {
            instance = new MiniPhotoApp();
        }

        return instance;
    }

    /**
     * Activities are only appended; nothing here removes them.
     */
    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

}
