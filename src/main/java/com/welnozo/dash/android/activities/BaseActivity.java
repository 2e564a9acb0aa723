/*
 * Base activity for the app's screens: onCreate secures the window, installs a custom action bar,
 * prepares a session-timeout alarm intent and registers a crash handler. onPause and onResume work
 * as a pair around the app going to the background. A background pause schedules a wake-up alarm
 * for AppSessionTimeoutReceiver. A later resume either sends a logged-in user to login, if the
 * session has lapsed, or cancels that alarm. Navigation is animated: finish slides right, and
 * starting a new screen slides left.
 */
package com.welnozo.dash.android.activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.services.AppSessionTimeoutReceiver;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

/**
 * Base Activity
 * 
 * This class is the base class of the application's activities
 */
public class BaseActivity extends SherlockFragmentActivity {
	
	/**
	 * Static, so it is shared by every activity. The delayed runnable clears it, so only one
	 * eligible screen is captured per time it is set to true.
	 */
	public static boolean takeScreenShot = false;
	
	private ActionBar mActionBar;
	private BroadcastReceiver mPushNotificationsReceiver;
	protected final static String TAG = BaseActivity.class.getSimpleName();
	protected CustomFontTextView actionBarTitle;
	private RelativeLayout rlActionBarLayout;
	private Button mActionBarHomeUp_layout;
	private AlarmManager alarmManager;
	/**
	 * Each activity builds this with the same request code and target, so they all refer to one
	 * broadcast. A cancel in any activity's onResume removes an alarm set by another activity's
	 * onPause.
	 */
	private PendingIntent sessionTimeoutBIntent;
	private SharedPreferences session_prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// FLAG_SECURE keeps this window out of system screenshots and recent-apps thumbnails.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
		
		Constants.mContext = getApplicationContext();
		
		mActionBar = getSupportActionBar();
		UIOperationUtils.setUpActionBar(mActionBar,R.layout.actionbar_title_layout);
		// These lookups rely on the custom action bar layout installed by setUpActionBar, so they
		// must come after it.
		rlActionBarLayout = (RelativeLayout)findViewById(R.id.title_action_layout);
		actionBarTitle = (CustomFontTextView) findViewById(R.id.actionbar_custom_title);
		mActionBarHomeUp_layout = (Button)findViewById(R.id.home_up_layout);
		mActionBarHomeUp_layout.setOnClickListener(mAb_homeListener);
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		sessionTimeoutBIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
	            new Intent(getApplicationContext(), AppSessionTimeoutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		session_prefs = getSharedPreferences("login_session", MODE_PRIVATE);
		
		// Register exception handler to catch FC
		ExceptionHandler.register(this);				
		
		// Take a delayed screenshot of this screen, except on the home, login and OTP screens
		if(takeScreenShot && !(this instanceof DashMerchantHomeActivity)
				&& !(this instanceof DashHomeActivity)
				&& !(this instanceof DashLoginActivity)
				&& !(this instanceof DashOtpValidationActivity)){
			
			// The 500 ms delay lets the screen draw before the bitmap is taken.
			new Handler().postDelayed(new Runnable() {
	
				@Override
			    public void run() {
					Constants.loadBitmapFromView(BaseActivity.this);
					takeScreenShot = false;
			    }
	
			}, 500);
		}					
	}
	
	@Override
	protected void onResume() {
		// Every resume clears all of the app's posted notifications.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	nm.cancelAll();
		mPushNotificationsReceiver = CommonUtilities.registerForInAppPushNotifications(this);
		Constants.setUpContext(getApplicationContext());
		
		// On return from the background, send the user to login if the session has expired
		if(UserDataManager.isApplicationBroughtFromBackground(getApplicationContext())){
			try {
				// Redirects only when the session is inactive, a user is stored (non-empty name)
				// and the merchantapp preference is false. Any exception skips both branches,
				// which leaves AppInBackground and the alarm untouched.
				if (!UserDataManager.isApplicationSessionActive(getApplicationContext()) 
						&& !UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase("")
						&& !UIOperationUtils.getBooleanPreferences(this, "merchantapp")){
					CommonUtilities.bringLoginActivityToFront(this, true, true, Constants.getPreference("timeout_bg_key"));
					UIOperationUtils.saveBooleanPreferences(this, "AppInBackground", false);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					prefs.edit().putBoolean("AppSessionActive", true).commit();
				}else {
					// The user returned in time or no session check applies, so the pending
					// timeout alarm is dropped.
					alarmManager.cancel(sessionTimeoutBIntent);
					UIOperationUtils.saveBooleanPreferences(this, "AppInBackground", false);
				}
            } catch (Exception e) {
            
            }
		}		
		super.onResume();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// The receiver is registered on each resume, so it is unregistered on each pause to keep
		// the two calls paired.
		if (mPushNotificationsReceiver != null)
			unregisterReceiver(mPushNotificationsReceiver);				
		//set the preference whenever the app will be in the background
		if(CommonUtilities.isApplicationBroughtToBackground(this)){
			UIOperationUtils.saveBooleanPreferences(this, "AppInBackground", true);
			UIOperationUtils.saveBooleanPreferences(this, "AppSessionActive", true);

            try {
            	if(!UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase("") 
            			&& !UIOperationUtils.getBooleanPreferences(this, "merchantapp")){
            		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					prefs.edit().putBoolean("AppSessionActive", true).commit();
            		// Absolute wall-clock time: at time T with interval X the alarm fires at T+X,
            		// waking the device, unless onResume cancels it first.
            		long timeDiff = System.currentTimeMillis() + Constants.SESSION_TIMEOUT_FROM_BG_INTERVAL;
                	alarmManager.set(AlarmManager.RTC_WAKEUP, timeDiff , sessionTimeoutBIntent);
            	}								
            } catch (Exception e) {
            
            }	
		}									
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setActionBarTitle(String title){
		actionBarTitle.setText(title);
	}

	public void darkTitleStyle(boolean isShow){
		if(isShow){
			actionBarTitle.setTextColor(getResources().getColor(R.color.app_header_dark_txt_color));
			mActionBarHomeUp_layout.setBackgroundResource(R.drawable.ab_dark_up_bg);
		}
	}
	
	/**
	 * Replaces the default home-up behaviour, which only finishes the screen.
	 */
	public void setActionBarHomeUpListener(OnClickListener onClickListener){
		mActionBarHomeUp_layout.setOnClickListener(onClickListener);
	}
	
	
	OnClickListener mAb_homeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BaseActivity.this.finish();
		}
	};
	
	protected void onVisibilityChanged(View changedView, int visibility) {
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		// Skips the slide-in when the caller set FLAG_ACTIVITY_NO_ANIMATION.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) == 0){
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}		
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		
		// Unlike startActivity, this always animates, whatever the intent's flags.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
