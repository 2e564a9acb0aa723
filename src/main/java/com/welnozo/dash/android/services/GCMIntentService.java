/*
 * Receives push messages through the GCM base service and shows them to the user. onRegistered
 * keeps the registration id in the DashVO singleton. onMessage reads the message text and rewrites
 * a received-transaction message so the sender's number becomes a matching contact name. It then
 * hands the text to CommonUtilities.displayMessage when the app's package is the foreground task,
 * or otherwise posts a system notification through generateNotification, which picks the screen to
 * open from the stored login state.
 */
package com.welnozo.dash.android.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.activities.DashLoginActivity;
import com.welnozo.dash.android.activities.DashMerchantHomeActivity;
import com.welnozo.dash.android.activities.WelcomeScreenActivity;
import com.welnozo.dash.android.factory.DashVO;
import com.welnozo.dash.android.gcm.GCMBaseIntentService;
import com.welnozo.dash.android.gcm.GCMRegistrar;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}// GCM sender id

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The registration id is only stored in the DashVO singleton here.
		DashVO.getInstance().setGCMRegId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMRegistrar.isRegisteredOnServer(context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		String message = intent.getStringExtra("notificationMessage");

		// Only the first task is used, and only when this process is also at foreground
		// importance; otherwise runningActivity stays empty and the notification path is taken.
		List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(10);
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(processInfo);

		String runningActivity = taskInfo.isEmpty() || processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				? "" : taskInfo.get(0).topActivity.getPackageName();

		// Replace the sender's phone number with the matching contact name, if any
		if(message.contains("/") && message.contains("from") && message.contains("Transaction") && message.contains("received")){
			// For "Transaction received from /12345 (note)" the first "m" is the one in "from", so
			// msg1 is "Transaction received from ", noteFrom is "12345 (note)" and phoneNumber is
			// "12345"; the number must sit between "/" and "(" for these substrings to line up.
			String msg1 = message.substring(0, message.indexOf("m")+2);
			String noteFrom = message.substring(message.indexOf("/")+1);
			
			String phoneNumber = message.substring(message.indexOf("/")+1, message.indexOf("(")-1).trim();
			String contactName = getContactByPhoneNumber(context, phoneNumber);
			
			// With a matching contact X the text becomes "Transaction received from X /12345
			// (note)"; with none it becomes "Transaction received from 12345 (note)", dropping the
			// slash.
			if(contactName!=null && !contactName.isEmpty()){
				message = msg1+contactName+" /"+noteFrom;
			} else{
				message = msg1+noteFrom;
			}
		
		}

		// Show in-app when Dash is in the foreground, otherwise post a notification
		if (runningActivity.equalsIgnoreCase("com.welnozo.dash.android")) {
			CommonUtilities.displayMessage(context, message);

		} else {
			generateNotification(context, message);
		}
	}
	
	/**
	 * Queries the device contacts by phone number and returns the first match's display name. It
	 * returns an empty string when no contact matches, or null when the query yields no cursor.
	 */
	public static String getContactByPhoneNumber(Context context, String contactNumber) {
		Uri uri;
		String contactName = null;
	    String[] projection = new String[] {
	            ContactsContract.PhoneLookup.DISPLAY_NAME,
	            ContactsContract.PhoneLookup._ID
	    };
	    uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));

	    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

	    if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        } else {
	            // contact not found
	        	contactName = "";
	        }
	        // The cursor is closed on both branches, after the name has been read out.
	        cursor.close();
	    }

	    return contactName;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = getString(R.string.gcm_deleted, total);
		
	}

	
	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String message) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);
		Intent notificationIntent;

		String loggedInuser = UserDataManager.getLoggedInUser(context);
		// With no signed-in user, a tap opens the login screen if the isFromLoginScreen preference
		// is "true", otherwise the welcome screen launched as the app's main entry.
		if (loggedInuser == null || loggedInuser.equalsIgnoreCase("")) {
			if (Constants.getPreference("isFromLoginScreen").equals("true")) {
				notificationIntent = new Intent(context, DashLoginActivity.class);
			} else {
				notificationIntent = new Intent(context, WelcomeScreenActivity.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			}
		} else if (UIOperationUtils.getBooleanPreferences(context, "merchantapp")){
			notificationIntent = new Intent(context, DashMerchantHomeActivity.class);
			notificationIntent.putExtra("isPushUpdate",true);
		} else {
			notificationIntent = new Intent(context, DashHomeActivity.class);
			notificationIntent.putExtra("isPushUpdate",true);
		}

		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity instead of
		// stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// From API 16 a builder with BigTextStyle posts an expandable notification titled "Dash";
		// older versions post the legacy notification built above, titled with app_name. The id
		// comes from a random number, so each message gets its own notification rather than
		// replacing the last.
		if (Build.VERSION.SDK_INT >= 16) {

			Notification notification1;
			Notification.Builder mBuilder = new Notification.Builder(context);
			mBuilder.setContentTitle("Dash")
					.setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
					.setPriority(Notification.PRIORITY_HIGH)
					.setContentIntent(intent)
					.setStyle(new Notification.BigTextStyle().bigText(message));
			Notification.BigTextStyle bigtext = new Notification.BigTextStyle(
					mBuilder);
			bigtext.bigText(message);
			notification1 = bigtext.build();
			notificationManager.notify((int) UserDataManager.getRandomNumber(), notification1);
		} else {
			notificationManager.notify((int) UserDataManager.getRandomNumber(), notification);
		}

	}
}
