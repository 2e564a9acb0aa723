/*
 * When the idle alarm fires, this signs out a logged-in user who is not in merchant mode. It
 * clears their encryption preferences and brings the login screen forward with the timeout
 * message. Any exception is swallowed.
 */
package com.welnozo.dash.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

/**
 * This is a broadcast receiver which will be called on idle session timeout for the app,
 * which will bring the Login screen
 * 
 */
public class AppIdleSessionTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An empty stored user name means nobody is logged in, so the broadcast does nothing.
            if (!UserDataManager.getLoggedInUser(CommonUtilities.getIdleAlarmActivityBase().getApplicationContext()).equalsIgnoreCase("")) {
                // Merchant-mode sessions are not timed out here.
                if (!UIOperationUtils.getBooleanPreferences(CommonUtilities.getIdleAlarmActivityBase().getApplicationContext(), "merchantapp")) {
                    UserDataManager.clearPrefs(context.getSharedPreferences("encryptionPreference", Context.MODE_PRIVATE));
                    CommonUtilities.bringLoginActivityToFront(CommonUtilities.getIdleAlarmActivityBase(), true, true, Constants.getPreference("timeout_key"));
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
