package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Kill switch launcher page: shows the server's message (extra "Message") instead of the app.
 */
public class AppLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		int padding = (int) (20 * getResources().getDisplayMetrics().density);
		message.setPadding(padding, padding, padding, padding);
		message.setGravity(Gravity.CENTER);
		message.setText(getIntent().getStringExtra("Message"));
		setContentView(message);
	}
}
