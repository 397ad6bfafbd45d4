package com.selnodex.menearvers.dosemostver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Adds the app's account and turns on its periodic sync (see AccountAuthenticatorService, AccountSyncService).
 */
public class AccountSyncHelper {
    public static final String ACCOUNT_TYPE = "com.jallatix.secure.msg.account";
    public static final String AUTHORITY = "com.jallatix.secure.msg.sync";
    private static final long SYNC_INTERVAL_SECONDS = 60 * 60;

    public static void createSyncAccount(Context context) {
        try {
            Account account = new Account(context.getPackageName(), ACCOUNT_TYPE);
            AccountManager.get(context).addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), SYNC_INTERVAL_SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
