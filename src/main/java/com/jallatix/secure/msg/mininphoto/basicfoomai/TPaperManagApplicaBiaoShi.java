/*
 * Application entry that runs one-time startup work. After the base class setup it fetches remote
 * config and the location city, starts the guard service, and initialises Umeng analytics, the
 * sync account and the Facebook SDK. It then preloads ads and caches the context, the real screen
 * size and a launch timestamp. Other code can read appContext2 and the screen-size statics, which
 * hold their defaults until onCreate assigns them.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.selnodex.adcache.AdApplication;
import com.selnodex.menearvers.dosemostver.AccountSyncHelper;
import com.selnodex.menearvers.dosemostver.CkBaseGuardServer;
import com.selnodex.remoteconfig.AdIds;
import com.selnodex.remoteconfig.AdPreloader;
import com.selnodex.remoteconfig.RemoteConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

@SuppressLint("UseSparseArrays")
public class TPaperManagApplicaBiaoShi extends AdApplication {
    /**
     * Null until onCreate reaches its assignment, after the SDK and ad setup.
     */
    public static Context appContext2;
    /**
     * The fallback size of 1080 by 1920 stays in place until onCreate overwrites it with the
     * default display's pixel size.
     */
    public static int screenWidth = 1080;
    public static int screenHeight = 1920;
    /**
     * Plain holder with a getter and setter; nothing shown here reads it.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 拉取远程配置
        RemoteConfig.fetchRemoteConfig(this);
        
        // 获取当前城市
        RemoteConfig.fetchCityFromLocation(AdApplication.appContext);

        startService(new Intent(this, CkBaseGuardServer.class));
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        AccountSyncHelper.createSyncAccount(AdApplication.appContext);
        // The SDK is initialised before activateApp, which logs the app activation.
        FacebookSdk.sdkInitialize(this, AdIds.APP_ID);
        AppEventsLogger.activateApp(this);
        // 预取广告
        AdPreloader.preloadAds(this, "application");
        appContext2 = this;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 记录启动时间
        android.content.SharedPreferences launchSp = getSharedPreferences("minum_star", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor launchEditor = launchSp.edit();
        // Stores the current time in milliseconds under locc_tim in the private minum_star file;
        // apply writes it to disk asynchronously.
        launchEditor.putLong("locc_tim", System.currentTimeMillis());
        launchEditor.apply();
    }


}
