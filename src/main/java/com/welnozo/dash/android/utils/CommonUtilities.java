/*
 * Static helpers shared by the app's screens: in-app push messages are broadcast and received,
 * transaction success text is built from preference templates, timestamps and screen sizes are
 * formatted or read, and user sessions are controlled. For sessions, udateIdleTimerWithTime
 * schedules a wake-up alarm that fires the idle-timeout receiver, and cancelIdleAlarm clears it
 * through the same static manager and pending intent. bringLoginActivityToFront stores its context
 * in a static field, may send a logout request, then opens the login screen. The logout callbacks
 * clear stored user preferences through that stored context, so it must be set first. Wallet
 * linking keeps the bound service and its connection in public static fields.
 */
package com.welnozo.dash.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.SingTel.mWallet.IWalletLinkService;
import com.welnozo.dash.android.Manifest;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.CasaAutoSweepActivity;
import com.welnozo.dash.android.activities.CasaCashInOutActivity;
import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.activities.DashLoginActivity;
import com.welnozo.dash.android.activities.DashMerchantHomeActivity;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.services.AppIdleSessionTimeoutReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper is static; only the two JsonDownloadTask callbacks need an instance, and they read
 * the static login context instead of instance state.
 */
public final class CommonUtilities implements JsonDownloadTask.JsonTaskCallbackInterface
{
	public static final String	SERVER_URL								= "http://192.168.0.68:8080/gcm-demo";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String	SENDER_ID								= "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String	TAG										= "Startrek";

	/**
	 * Used both as the broadcast action in displayMessage and as the filter in
	 * registerForInAppPushNotifications, so the two must stay equal for messages to arrive.
	 */
	public static final String	DISPLAY_MESSAGE_ACTION					= "DISPLAY_MESSAGE";

	public static final String	EXTRA_MESSAGE							= "message";

	/**
	 * Set only by udateIdleTimerWithTime and stays null until then, so cancelIdleAlarm does
	 * nothing before the first schedule.
	 */
	private static AlarmManager	idleTimeAlarmManager;

	/**
	 * Recreated with request code 0 and FLAG_UPDATE_CURRENT on each schedule, so cancelling it
	 * also matches an alarm set by an earlier call.
	 */
	private static PendingIntent idleTimeSessionTimeoutBIntent;

	/**
	 * Last activity passed to udateIdleTimerWithTime or updateAlarmContext;
	 * getIdleAlarmActivityBase returns it and may give null before either call.
	 */
	private static Context contextForIdleAlarmManager;
	
	/**
	 * Written by bringLoginActivityToFront and read by onTaskSuccess and onTaskFail to reach
	 * shared preferences; those callbacks need it to be non-null.
	 */
	private static Context	contextForNavigatingToLoginActivity;
	
	/**
	 * Recorded by bringLoginActivityToFront along with the flag below, using the same values it
	 * passes to the login screen.
	 */
	private static String inactiveAlertMsg;
	
	private static boolean shouldShowInactiveAlertOnLogin;
	
	/**
	 * Assigned when the wallet service connects and reset to null on disconnect, so callers must
	 * check for null before use.
	 */
	public static IWalletLinkService ILINK_SERVICE = null;
	/**
	 * Replaced on every connectToWallet call; only the most recent connection is kept for
	 * unbinding.
	 */
	public static ServiceConnection ILINK_SERVICE_CONNECTION = null;

	/**
	 * Notifies UI to display a message.
	 * <p>
	 * This method is defined in the common helper because it's used both by the UI and the background service.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message)
	{
		// Sent as an ordered broadcast so the in-app receiver can abort it, and only receivers
		// holding the permission get it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendOrderedBroadcast(
                intent, Manifest.permission.C2D_MESSAGE);	
	}

	/**
	 * Decodes the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb"
	 * becomes "a\nb\n". The stream is closed in finally even when reading fails, and an error
	 * while closing is ignored.
	 */
	public static String convertStreamToString(java.io.InputStream is) throws IOException
	{
		StringBuilder out = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		try
		{
			while (true)
			{
				String line = in.readLine();
				if (line == null)
					break;
				out.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		return out.toString();
	}
	
	// Binds to the wallet link service and starts the wallet for the logged-in user; opens the store page if binding fails
	public static void connectToWallet(final Activity currentActivity){

		// Binding is asynchronous: the wallet is started only once onServiceConnected runs, not
		// when connectToWallet returns.
		ILINK_SERVICE_CONNECTION = new ServiceConnection() {
            
            public void onServiceDisconnected(ComponentName name) {
                    ILINK_SERVICE = null;

            }
            public void onServiceConnected(ComponentName name, IBinder service) {
                    ILINK_SERVICE = IWalletLinkService.Stub.asInterface(service);
                    
            		String msisdn = UserDataManager.getLoggedInUser(currentActivity);
            		// Drops a leading "65" from the logged-in number before passing it on, for
            		// example "6591234567" becomes "91234567"; other numbers pass unchanged.
            		if(msisdn.startsWith("65"))
            		{
            			msisdn = msisdn.substring(2);
            		}
                    try {
                            // Sends the stored encrypted PIN with the mode "NFC"; a
                            // RemoteException is ignored, so a failed call leaves no trace.
                            ILINK_SERVICE.executeWallet(msisdn,UserDataManager.getLoggedInUserEncryptedPin(currentActivity),"NFC");
                    } catch (RemoteException e) {

                    }
            }
		};
		final String appPackageName = "com.SingTel.mWallet";
		Intent myIntent = new Intent();
		myIntent.setAction("com.SingTel.mWallet.WalletStartService");
		myIntent.setPackage(appPackageName);
		// Passes the caller's own process uid so the service can see which app bound to it.
		myIntent.putExtra("uid",android.os.Process.myUid());
		// BIND_AUTO_CREATE starts the service if it is not running; false means no matching
		// service could be bound, which leads to opening the wallet package's store page.
		final boolean bind = currentActivity.bindService(myIntent, ILINK_SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
			
		if(!bind){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));    
			currentActivity.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	public static ArrayList<Integer> getScreenSize(Activity activity)
			{
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		ArrayList<Integer> dimens = new ArrayList<Integer>();
		// Below API 13 the older getWidth/getHeight calls are used, because getSize is missing
		// there. Either way index 0 holds the width and index 1 the height.
		if (Build.VERSION.SDK_INT < 13)
		{
			dimens.add(display.getWidth());
			dimens.add(display.getHeight());
		}
		else
		{
			Point size = new Point();
			display.getSize(size);
			dimens.add(size.x);
			dimens.add(size.y);
		}
		
			return dimens;
	}

	/**
	 * Fills the stored template by replacing the literal markers "saved $XX.XX" and "is $XX.XX",
	 * then "XXXX" with the ID. The amount goes in as given, while the balance is formatted to two
	 * decimals in the English locale, for example 12.5 becomes "12.50".
	 */
	public static String getTransactionSuccessMessage(String transferredAmount, double newBalance, String timeStamp, String ID)
	{
		String balanceInString = String.format(Locale.ENGLISH, "%.2f", newBalance);
		String msg = Constants.getPreference("kcashout_msg_success_key");
		msg = msg.replace("saved $XX.XX", "saved $" + transferredAmount);
		msg = msg.replace("is $XX.XX", "is $" + balanceInString);
		msg = msg.replace("XXXX", ID);

		return msg;
	}

	public static String getTransactionSuccessMessageP2P(String receiver, String transferredAmount, double newBalance, String timeStamp, String ID)
	{
		String balanceInString = String.format(Locale.ENGLISH, "%.2f", newBalance);
		String msg = Constants.getPreference("kpayment_msg_success_key");
		// Every "XX.XX" becomes a %s slot, and String.format fills them in order: the first gets
		// the amount and the second the balance. "Sent $XX.XX, balance $XX.XX" with "5" and 20.0
		// gives "Sent $5, balance $20.00".
		msg = msg.replace("XX.XX", "%s");
		msg = msg.replace("[recipient name/ mobile number]", receiver);
		msg = msg.replace("XXXX", ID);

		return String.format(msg, transferredAmount, balanceInString);
	}
	
	public static String getTransactionSuccessMessageforP2M(String transferredAmount, double newBalance, String timeStamp, String ID)
	{
		String balanceInString = String.format(Locale.ENGLISH, "%.2f", newBalance);
		String msg = Constants.getPreference("kP2M_msg_success_key");
		msg = msg.replace("XX.XX", "%s");
		// Same slot scheme as the P2P message; the "[date" marker is replaced by the timestamp
		// argument.
		msg = msg.replace("[date", timeStamp);
		msg = msg.replace("XXXX", ID);

		return String.format(msg, transferredAmount, balanceInString);
	}

	/**
	 * Converts the input with UIOperationUtils, parses it against the ISO-style pattern, then
	 * reformats it as two-digit day/month/year with a 12-hour clock and AM/PM. Any exception gives
	 * an empty string rather than an error.
	 */
	public static String getTransactionTime(String date)
	{
		String formattedTimeStamp = "";
		try
		{
			String convertedDate = UIOperationUtils.convertUTCtoLocalTime(date);
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("SGT"));
			Date d = in.parse(convertedDate);
			DateFormat df = new SimpleDateFormat("dd/MM/yy hh:mm aaa", Locale.US);
			formattedTimeStamp = df.format(d.getTime());
		}
		catch (Exception e)
		{
			// Doing nothing
		}
		return formattedTimeStamp;
	}
	
	/**
	 * Returns true when the top activity of the front task is not one of this package's declared
	 * activities, and also when no task is reported. A SecurityException or a failed package
	 * lookup both give false.
	 */
	public static boolean isApplicationBroughtToBackground(final Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks;
        try {
            tasks = am.getRunningTasks(1);
        }
        catch (SecurityException e) {
            return false;
        }
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            try {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                for (ActivityInfo activityInfo : pi.activities) {
                    if (topActivity.getClassName().equals(activityInfo.name) ) {
                         //something in the app is in the foreground.
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Receiver that listens for finish broadcast
	 */
	public static BroadcastReceiver registerForFinishBroadcast(final Activity currentActivity)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnozo.activities.ACTION_FINISH");
		BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				currentActivity.finish();
			}
		};
		currentActivity.registerReceiver(finishBroadcastReceiver, intentFilter);
		return finishBroadcastReceiver;
	}

	/**
	 * Receiver that listens for in-app push notification
	 */	
	public static BroadcastReceiver registerForInAppPushNotifications(final Activity currentActivity)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DISPLAY_MESSAGE_ACTION);
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String newMessage = intent.getStringExtra(EXTRA_MESSAGE);
				
				try
				{
					// A failure while logging is only printed, so it never stops the message from
					// being shown.
					File logFile = LogUtils.getFileWithName(currentActivity, "PushNotifications.log");
					String strDate = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM).format(new Date());
					LogUtils.appendLogsToTextFile(strDate + ": Push Notification: " + newMessage , logFile);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// On the home screen with the sliding menu and pull-up drawer both closed and
				// still, the data refreshes at once and no dialog is shown.
				if (!UIOperationUtils.isSlidingMenuOpen && currentActivity instanceof DashHomeActivity && !(DashHomeActivity.pullup_drawer).isOpened() && !(DashHomeActivity.pullup_drawer).isMoving())
				{
					DashHomeActivity dashHomeActivity = (DashHomeActivity) currentActivity;
					dashHomeActivity.refreshHomeScreenData(true);
				}
				else
				{
					// Either merchant flag selects the custom dialog; all other users get the
					// standard dialog titled "Dash".
					if(UIOperationUtils.getBooleanPreferences(currentActivity, "merchantapp") || UIOperationUtils.getBooleanPreferences(currentActivity, "merchanttaxi"))
					{
						UIOperationUtils.showCustomDialog(currentActivity, newMessage, "You have received", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{	
								if (currentActivity instanceof DashHomeActivity)
								{
									DashHomeActivity dashHomeActivity = (DashHomeActivity) currentActivity;
									dashHomeActivity.refreshHomeScreenData(true);
								}
								else if (currentActivity instanceof DashMerchantHomeActivity)
								{
									DashMerchantHomeActivity dashMerchantHomeActivity = (DashMerchantHomeActivity) currentActivity;
									dashMerchantHomeActivity.refreshHomeScreenDataFromMerchantPop(true);
								}
								else
								{
									// Off the home screens, only a flag is set on the application
									// so the home page refreshes when it is next shown.
									StartrekApplication application = (StartrekApplication) currentActivity.getApplicationContext();
									application.setDoRefreshInHomePage(true);
								}
							}
						});
					}
					else
					{
						UIOperationUtils.showDialog(currentActivity, newMessage, "Dash", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								if (currentActivity instanceof DashHomeActivity)
								{
									DashHomeActivity dashHomeActivity = (DashHomeActivity) currentActivity;
									dashHomeActivity.refreshHomeScreenData(true);
								}
								else if (currentActivity instanceof DashMerchantHomeActivity)
								{
									DashMerchantHomeActivity dashMerchantHomeActivity = (DashMerchantHomeActivity) currentActivity;
									dashMerchantHomeActivity.refreshHomeScreenData(true);
								}
								else
								{
									StartrekApplication application = (StartrekApplication) currentActivity.getApplicationContext();
									application.setDoRefreshInHomePage(true);
								}
							}
						});
					}
				}
				// Works only because displayMessage sends an ordered broadcast; it stops
				// lower-priority receivers from also handling the message.
				abortBroadcast();
			}
		};
		// The permission argument limits delivery to senders that hold the same permission
		// displayMessage uses.
		currentActivity.registerReceiver(receiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		return receiver;
	}
	
	/**
	 * Opens CasaAutoSweepActivity. The balance extra is added only for a "getCloudBalanceRs"
	 * response, and it stays -1 when the JSON path is missing.
	 */
	public static void gotoHomePageWithBalance(JSONObject result, String responseRootNode, Context context)
	{
		Intent myIntent = new Intent(context, CasaAutoSweepActivity.class);

		if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs"))
		{
			double availableBalance = -1;
			try
			{
				availableBalance = Double.valueOf(result.getJSONObject(responseRootNode).getJSONObject("accountSummaryVO").getDouble("availableBalance"));
			}
			catch (JSONException e)
			{
				// Doing nothing
			}

			myIntent.putExtra("Balance", availableBalance);
		}

		myIntent.putExtra("KEYSettings", "0");
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one.
		// NEW_TASK is added so a context that is not an activity can start it.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("isPushUpdate", true);
		context.startActivity(myIntent);
	}

	/**
	 * Method to provide Custom Typeface to any activiy
	 */
	public static Typeface getCustomTypeface(Context context, AttributeSet attrs)
	{
		// Reads attribute index 0 of the styleable as the font name. The result is null when no
		// name is set or loading it throws, and the TypedArray is recycled in both cases.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		String fontName = a.getString(0);
		Typeface myTypeface = null;
		if (fontName != null)
		{
			try
			{
				myTypeface = Typefaces.get(context, fontName);
			}
			catch (Exception e)
			{
				// Doing nothing
			}
		}
		a.recycle();
		return myTypeface;
	}
	
	/**
	 * A backgroundColor of -1 means the background is left as it is; any other value is applied as
	 * a color.
	 */
	public static void disableEditTextFields(int backgroundColor, EditText... editText)
	{
		for (EditText edittext : editText)
		{
			edittext.setEnabled(false);
			if(backgroundColor != -1)
			{
				edittext.setBackgroundColor(backgroundColor);
			}
		}
	}	
	
	public static void enableEditTextFields(int backgroundColor, EditText... editText)
	{
		for (EditText edittext : editText)
		{
			edittext.setEnabled(true);
			// The int here is passed to setBackgroundResource, so it must be a drawable or color
			// resource id, not a color value.
			edittext.setBackgroundResource(backgroundColor);
		}
	}
	
	// Listener that dismisses the dialog and returns to the auto sweep or cash in/out screen
	public static View.OnClickListener getCasaCancelListener(final ProgressDialog dialog, final Activity activity)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dismissing progress dialog, if not dismissed.
				if (dialog != null)
				{
					dialog.dismiss();
				}

				Intent intent;
				// The screen to return to depends on whether the current intent carries the
				// "autoCashInSetupData" bundle.
				if (activity.getIntent().getBundleExtra("autoCashInSetupData") != null)
				{
					intent = new Intent(activity, CasaAutoSweepActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				else
				{
					intent = new Intent(activity, CasaCashInOutActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				activity.startActivity(intent);
			}
		};
	}
	
	// This method is used to animate all items of list view one by one from bottom to top.
	public static void animateListviewItems(final ListView ls, final Context context)
	{
		// Posting defers the work until the list has laid out its children, so getChildCount
		// reflects the rows on screen.
		ls.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Rows start from the bottom with a delay of (count - i) / count * 0.5 s. With 4
				// rows, i=3 waits 125 ms and i=0 waits 500 ms, so the top row starts last.
				for (int i = ls.getChildCount() - 1; i >= 0; i--)
				{
			        float delay = (float) (ls.getChildCount() - i) / ls.getChildCount() * (0.5f);
			        long animationDelay = (long) (delay*1000);
			        Animation animation = AnimationUtils.loadAnimation(context, R.anim.jump);
			        animation.setStartOffset(animationDelay);
			        ls.getChildAt(i).startAnimation(animation);
				}
				
			}
		});
	}
	/**
	 * The context and alert settings are stored before logout so the logout callbacks can reach
	 * preferences. Any exception during logout or navigation is silently dropped.
	 */
	public static void bringLoginActivityToFront(Context context, boolean shouldShowInactiveTimeoutAlert, boolean shouldCallLogout, String msgToShowForSessionTimeout)
	{
		try
		{
			contextForNavigatingToLoginActivity = context;
			shouldShowInactiveAlertOnLogin = shouldShowInactiveTimeoutAlert;
			inactiveAlertMsg = msgToShowForSessionTimeout;
			if(shouldCallLogout)
			{
				dashLogout(context);				
			}
			showLoginActivity(context, shouldShowInactiveTimeoutAlert, msgToShowForSessionTimeout);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static void showLoginActivity(Context context, boolean shouldShowInactiveTimeoutAlert, String msgToShowForSessionTimeout)
	{
		Intent intent = new Intent(context, DashLoginActivity.class);
		Bundle extras = new Bundle();
		intent.putExtra("isSessionActivationLogin", true);
		intent.putExtra("shouldShowTimeOut", shouldShowInactiveTimeoutAlert);
		if (shouldShowInactiveTimeoutAlert)
		{
			intent.putExtra("msgForTimeOut", msgToShowForSessionTimeout);
		}
		// An upgrade check is requested only when no timeout alert is going to be shown.
		intent.putExtra("shouldCheckforUpgrade", (shouldShowInactiveTimeoutAlert) ? false : true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The logged-in number is added as "msisdn" only when it is not null.
		String loggedinuser = UserDataManager.getLoggedInUser(context);
		if (loggedinuser != null)
		{
			intent.putExtra("msisdn", loggedinuser);
		}
		context.startActivity(intent);
	}
	
	/**
	 * This is used to call dash logout request
	 */
	public static void dashLogout(Context context)
	{
		JSONObject reqObject = new JSONObject();
		// The request is built by JsonUtils, replacing the empty object created first. The context
		// must be an Activity, because the cast to Activity throws otherwise.
		reqObject = JsonUtils.createRequestJson("logoutRq", null, null, context);
		//Create async task
		JsonDownloadTask dt = new JsonDownloadTask((Activity)context, Constants.DASH_LOGOUT_HTTP_URL, "logoutRs");
		
		//Start download from server
		dt.execute(reqObject);
	}
	
	/**
	 * This method is called to update the idle app session timer to new time
	 */
	public static void udateIdleTimerWithTime(Activity context, String newSessionTimeOutTime)
	{
			// Reset previous Alarm.
		contextForIdleAlarmManager = context;
		// Cancels through the previous manager and intent before they are replaced, so only one
		// idle alarm is pending at a time.
		cancelIdleAlarm();

		idleTimeAlarmManager = (AlarmManager) contextForIdleAlarmManager.getSystemService(Context.ALARM_SERVICE);
		idleTimeSessionTimeoutBIntent = PendingIntent.getBroadcast(contextForIdleAlarmManager, 0, new Intent(contextForIdleAlarmManager.getApplicationContext(),
				AppIdleSessionTimeoutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// Set new alarm, timeout in minutes
		Calendar cal = Calendar.getInstance();
		// Precedence goes default 15, then the numeric resource value, then the argument if it
		// parses. For example "5" gives 5 minutes, while null or "abc" keeps the resource value.
		int sessionTimeOutTime = 15;
		try
		{
			sessionTimeOutTime = Integer.parseInt(contextForIdleAlarmManager.getResources().getString(R.string.app_idle_session_timeout));
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			sessionTimeOutTime = Integer.parseInt(newSessionTimeOutTime);
		}
		catch (NumberFormatException e)
		{
		}
		cal.add(Calendar.MINUTE, sessionTimeOutTime);
		try
		{
			// Schedules only when a non-empty user is logged in; an exception here, such as from a
			// null user, leaves no alarm set.
			if(!(UserDataManager.getLoggedInUser(contextForIdleAlarmManager.getApplicationContext()).equalsIgnoreCase("")))
			{
				// RTC_WAKEUP uses wall-clock time and wakes the device so the timeout fires even
				// while asleep.
				idleTimeAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), idleTimeSessionTimeoutBIntent);
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Only swaps the stored context; the alarm manager and pending intent already built are kept.
	 */
	public static void updateAlarmContext(Activity context)
	{
		contextForIdleAlarmManager = context;
	}
	
	public static Context getIdleAlarmActivityBase()
	{
		return contextForIdleAlarmManager;
	}
	
	/**
	 * This method is called to cancel the idle session timer
	 */
	public static void cancelIdleAlarm()
	{
		try
		{
			if (idleTimeAlarmManager != null)
			{
				idleTimeAlarmManager.cancel(idleTimeSessionTimeoutBIntent);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode)
	{
		// Clears the "CurrentUser" and "encryptionPreference" stores and resets the merchant flag.
		// onTaskFail does the same, so local logout happens whether or not the server request
		// succeeds.
		if (responseRootNode.equalsIgnoreCase("logoutRs"))
		{
			SharedPreferences settings = contextForNavigatingToLoginActivity.getSharedPreferences("CurrentUser",
					Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(settings);
			SharedPreferences settings1 = contextForNavigatingToLoginActivity.getSharedPreferences(
					"encryptionPreference", Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(settings1);
			UIOperationUtils.saveBooleanPreferences(contextForNavigatingToLoginActivity, "merchantapp", false);
		}
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode)
	{
		if (responseRootNode.equalsIgnoreCase("logoutRs"))
		{
			SharedPreferences settings = contextForNavigatingToLoginActivity.getSharedPreferences("CurrentUser",
					Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(settings);
			SharedPreferences settings1 = contextForNavigatingToLoginActivity.getSharedPreferences(
					"encryptionPreference", Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(settings1);
			UIOperationUtils.saveBooleanPreferences(contextForNavigatingToLoginActivity, "merchantapp", false);
		}
	}

	/**
	 * This method is to check whether proxy or not in network connection
	 */
	public static boolean checkProxy(String url)
	{
		// Checks the first proxy the default ProxySelector returns for the URL. A DIRECT entry has
		// no address, so the method returns false; a proxy with an address gives true.
		Proxy proxy = null;
		try
		{
			URI uri = new URI(url);
			ProxySelector proxySelector = ProxySelector.getDefault();
			List<Proxy> proxyList = proxySelector.select(uri);
			
			// Get first proxy in list
			proxy = proxyList.iterator().next();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
		if (inetSocketAddress == null)
			return false;
		else
			return true;
	}
}
