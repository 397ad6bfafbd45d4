package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.selnodex.ad.interstitial.NativeAdManager;
import com.selnodex.menearvers.dosemostver.AccountSyncHelper;
import com.selnodex.menearvers.dosemostver.CkBaseGuardServer;
import com.selnodex.remoteconfig.AdIds;
import com.selnodex.remoteconfig.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartRunsWholeAgainstTheStandIns() {
        TPaperManagApplicaBiaoShi app = (TPaperManagApplicaBiaoShi) RuntimeEnvironment.getApplication();
        SharedPreferences config = app.getSharedPreferences(RemoteConfig.PREFS, Context.MODE_PRIVATE);
        waitUntil(() -> config.contains("interstitial_order"));
        assertEquals("2,3,1", RemoteConfig.readInterstitialOrder(app));
        assertEquals("3", RemoteConfig.getAdxNativeCacheLimit());

        assertEquals(CkBaseGuardServer.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AdIds.APP_ID, FacebookSdk.applicationId);
        assertEquals(app, AppEventsLogger.activatedApplication);

        Account[] accounts = AccountManager.get(app).getAccountsByType(AccountSyncHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AccountSyncHelper.AUTHORITY));

        waitUntil(() -> NativeAdManager.getInstance().getCachedCount() > 0);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, TPaperManagApplicaBiaoShi.screenWidth);
        assertTrue(app.getSharedPreferences("minum_star", Context.MODE_PRIVATE).getLong("locc_tim", 0) > 0);
        assertNotNull(TPaperManagApplicaBiaoShi.appContext2);
    }
}
