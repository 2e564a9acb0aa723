/*
 * Shows a dialog-style screen with the text passed in the "dialog_content" extra, with screenshots
 * blocked by the secure window flag. Pressing OK closes it; when the "isInHomePage" extra is true
 * it first sends the user back to DashHomeActivity with an "isPushUpdate" flag so the home screen
 * refreshes. An in-app push receiver is registered in onResume and unregistered in onPause, so it
 * is live only while the screen is in front.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.ExceptionHandler;

public class DilaogActivity extends SherlockFragmentActivity {
	private BroadcastReceiver mPushNotificationsReceiver;

	
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and kept in the field so the matching
		// onPause can unregister that same instance.
		mPushNotificationsReceiver = CommonUtilities.registerForInAppPushNotifications(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skips unregistering when registration gave back no receiver.
		if (mPushNotificationsReceiver != null)
			unregisterReceiver(mPushNotificationsReceiver);
	}
	
	
	private TextView dialogContent;
	private Button ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_layout);
		ExceptionHandler.register(this);
		
		//prevent screen capture screenshot
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		
		dialogContent=(TextView) findViewById(R.id.dialog_content);
		ok=(Button) findViewById(R.id.dialog_ok_button);
		final String content=this.getIntent().getStringExtra("dialog_content");
		// Defaults to false, so a caller that omits the extra gets a plain close with no home
		// refresh.
		final boolean isInHomePage=this.getIntent().getBooleanExtra("isInHomePage", false);
		if(content!=null){
			dialogContent.setText(content);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isInHomePage){
					//if push from home page, do refresh
					Intent notificationIntent = new Intent(getApplicationContext(), DashHomeActivity.class);
					notificationIntent.putExtra("isPushUpdate",true);
					// CLEAR_TOP with SINGLE_TOP reuses a running home activity and removes the
					// screens above it, instead of stacking a second home screen.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(notificationIntent);

				}
				// Runs on both paths, so the dialog always closes after OK.
				finish();				
			}
		});
		
	}
	
}
