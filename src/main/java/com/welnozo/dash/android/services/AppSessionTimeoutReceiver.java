package com.welnozo.dash.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnozo.dash.android.utils.UIOperationUtils;

/**
 * This is a broadcast receiver which will be called on session timeout for the app,
 * which will set the flag AppSessionActive to be false
 * 
 */
public class AppSessionTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UIOperationUtils.saveBooleanPreferences(context, "AppSessionActive", false);
    }
}
