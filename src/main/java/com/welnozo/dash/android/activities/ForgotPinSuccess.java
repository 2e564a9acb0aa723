/*
 * Final screen of the PIN reset flow, shown after a successful resetPinRq. The window is marked
 * secure, the done button returns to login, and back navigation does nothing, so the button is the
 * way out. The in-app push receiver is registered in onResume and unregistered in onPause, so each
 * registration is paired with one removal.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.ExceptionHandler;

public class ForgotPinSuccess extends Activity implements View.OnClickListener {
    private Button mBtnDone;
    private BroadcastReceiver mPushNotificationsReceiver;

    @Override
    protected void onResume() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // All of this app's status bar notifications are cleared each time the screen comes to the
        // foreground.
        notificationManager.cancelAll();
        super.onResume();
        mPushNotificationsReceiver = CommonUtilities.registerForInAppPushNotifications(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPushNotificationsReceiver != null) {
            unregisterReceiver(mPushNotificationsReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and hides the content in the recent apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.forgot_pin_success_layout);
        ExceptionHandler.register(this);
        mBtnDone = (Button) findViewById(R.id.cbtn_forgot_pin_flow_done);
        mBtnDone.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        CommonUtilities.bringLoginActivityToFront(ForgotPinSuccess.this, false, false, "");
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }


}
