/*
 * Shows a splash screen with FLAG_SECURE and always finishes itself in onCreate, starting
 * WelcomeScreenActivity only when needStartApp finds this app's task holding a single activity or
 * finds no task of this app; onResume clears all notifications.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.welnozo.dash.android.R;

import java.util.List;

/**
 * This activity shows the splash screen and
 * starts the welcome screen when the app is not already running
 */
public class StartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the content view so the splash cannot be captured in screenshots.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.splash_screen);
		
		if (needStartApp()) {
			Intent i = new Intent(StartupActivity.this, WelcomeScreenActivity.class);
			startActivity(i);
		}
		// Runs on both paths, so this activity never stays in the back stack.
		finish();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(null);
	}

	/**
	 * Scans up to 1024 running tasks for the first whose base activity is in this package; a count
	 * of 1 means only this screen runs, so it returns true, while a task of 3 activities returns
	 * false. With no such task, result stays true.
	 */
	private boolean needStartApp() {
		boolean result = true;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1024);
		if ( !tasksInfo.isEmpty() ) {
			String ourAppPackageName = getPackageName();
			for ( int i = 0, size = tasksInfo.size(); i < size; ++i ) {
				ActivityManager.RunningTaskInfo taskInfo = tasksInfo.get(i);
				if ( ourAppPackageName.equals(taskInfo.baseActivity.getPackageName()) ) {
					result = taskInfo.numActivities == 1;
					break;
				}
			}
		}
		return result;
	}
}
