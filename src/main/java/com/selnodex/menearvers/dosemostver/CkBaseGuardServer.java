package com.selnodex.menearvers.dosemostver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Guard service started with the app; sticky, so that the system restarts it.
 */
public class CkBaseGuardServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
