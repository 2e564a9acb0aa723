/*
 * Gathers static helpers that the app's screens share: action bar and sliding menu setup, alert
 * dialogs, a timed receive-success dialog, preference storage, time-zone conversion, a cached font
 * and an image-loader configuration. Each dialog helper does nothing once the activity is
 * finishing. Each builds its dialog on the calling thread and posts only show() to the UI thread,
 * and exceptions on the way are caught. The receive-success dialog shares static fields (pw_two,
 * running, progress, iscalled and the timing values) with its timer thread and its ten-second
 * dismiss callback, so opening a second one before the first closes overwrites them. The
 * image-loader configuration plugs in the nested downloader only for UAT or BRT builds.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.activities.DashMerchantHomeActivity;
import com.welnozo.dash.android.components.CurrencyTextViewVoidSuccessful;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.ProgressWheel;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.slidingactivity.SlidingFragmentActivity;
import com.welnozo.dash.android.slidingactivity.SlidingMenu;
import com.welnozo.dash.android.wrapper.DashBridge;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UIOperationUtils {
	/**
	 * Progress wheel of the most recently built receive-success dialog; the background timer
	 * thread advances it through this static reference.
	 */
	static ProgressWheel pw_two ;
	/**
	 * True while the timer thread's loop is running, so that a new thread is started only when
	 * none is counting.
	 */
	static boolean running;
	/**
	 * Mirrors the sliding menu state; set by the open and closed listeners installed in
	 * setUpSlidingMenu.
	 */
	public static boolean isSlidingMenuOpen = false;
	/**
	 * Timing values for the receive-success dialog: startTime is taken when the dialog shows, and
	 * finalTime is timeSwap plus the elapsed uptime.
	 */
	static long startTime = 0, timeInMillies = 0, timeSwap = 0, finalTime = 0;
	/**
	 * Set false when a receive-success dialog is built and true when its OK button is pressed; the
	 * ten-second callback reads it to decide whether to refresh data itself.
	 */
	static Boolean iscalled=false;
	/**
	 * Progress counter of the timer loop, in steps of 36 toward 360; reset to 0 before each new
	 * timer thread.
	 */
	static int progress=0;
    /**
     * Turns the action bar into a host for a custom view only, with no title, logo or up arrow; a
     * customLayout of 0 skips setCustomView and leaves any current custom view in place.
     */
    public static void setUpActionBar(ActionBar actionBar, int customLayout) {

        // Setting DISPLAY_SHOW_CUSTOM alone clears the other display flags; the calls after it set
        // those flags off once more.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (customLayout != 0) {
            actionBar.setCustomView(customLayout);
        }

    }

    /**
     * Wires the sliding menu, the home pointer and the nav icon of the given activity; the
     * activity must already contain db_homepage_pointer, dash_nav_icon and, for clicks,
     * dashBoardList.
     */
    public static void setUpSlidingMenu(final SlidingFragmentActivity sfa) {

        SlidingMenu sm = sfa.getSlidingMenu();
        sm.setSlidingEnabled(false);
        sm.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        View home_pointer = sfa.findViewById(R.id.db_homepage_pointer);
        final ImageView im = (ImageView) sfa.findViewById(R.id.dash_nav_icon);

        home_pointer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ListView mList = (ListView) sfa
                            .findViewById(R.id.dashBoardList);

                    // Index 0 is the "nothing remembered" value that the closed listener restores;
                    // end-shift and logout entries are never replayed, because that would end the
                    // shift or log out again.
                    if (Constants.lastIndexClickedFromHomeMenu > 0
                            && !mList.getAdapter()
                            .getItem(Constants.lastIndexClickedFromHomeMenu)
                            .equals(sfa.getString(R.string.label_end_shift))
                            && !mList.getAdapter()
                            .getItem(Constants.lastIndexClickedFromHomeMenu)
                            .equals(sfa.getString(R.string.db_logout))) {
                        // Replays the last menu choice by building its row view and passing it
                        // with its position and id to performItemClick, as if the user had tapped
                        // it again.
                        mList.performItemClick(
                                mList.getAdapter().getView(
                                        Constants.lastIndexClickedFromHomeMenu,
                                        null, null),
                                Constants.lastIndexClickedFromHomeMenu,
                                mList.getAdapter().getItemId(
                                        Constants.lastIndexClickedFromHomeMenu));

                    } else {

                        // Activities that implement the bridge callback close the menu through it
                        // and are notified; any other activity just brings its content back above
                        // the menu.
                        if (sfa instanceof DashBridge.DashBridgeCallback) {
                            ((DashBridge.DashBridgeCallback) sfa).bmwHideMenu();
                            ((DashBridge.DashBridgeCallback) sfa).bmwNotifyMenuHidden();
                        } else {
                            sfa.showAbove();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sm.setTouchModeAbove(0);

        // While the menu is open the nav icon is hidden; the closed listener shows it again.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                im.setVisibility(View.GONE);
                isSlidingMenuOpen = true;
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                isSlidingMenuOpen = false;
                im.setVisibility(View.VISIBLE);
                // A delay of 0 runs this after the current UI message, once the close has
                // finished; it forgets the menu index and puts a snapshot of the activity into
                // img_prev_screen through Constants.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Constants.lastIndexClickedFromHomeMenu = 0;
                            Constants.loadBitmapFromView(sfa);
                            ((ImageView) sfa.findViewById(R.id.img_prev_screen))
                                    .setImageBitmap(Constants.backgroundImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 0);

            }
        });
        // The nav icon toggles the menu: closed opens it, open closes it.
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sfa.toggle();
            }
        });

    }

    /**
     * Returns an animation that holds a view at half opacity: alpha goes from 0.5 to 0.5 in 1 ms,
     * and fill-after keeps that value once it ends.
     */
    public static Animation getDisabledAnimation(){
        Animation disabledAnim =
                new AlphaAnimation(0.5F, 0.5F);
        disabledAnim.setDuration(1);
        disabledAnim.setFillEnabled(true);
        disabledAnim.setFillAfter(true);

        return disabledAnim;
    }

	/*
	 * This method shows the simple dailog with custome message in present
	 * activity
	 */
	public static void showDialog(Activity activity, String message,
			String title) {
		String dialogTitle = "Dash";
		if (!activity.isFinishing()) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity).setMessage(message).setTitle(dialogTitle)
                        .setNeutralButton("OK", null);
                final AlertDialog aDialog = builder.create();
                // With outside touches ignored, only the OK button (or back) closes the dialog.
                aDialog.setCanceledOnTouchOutside(false);

                // create() runs on the caller's thread and only show() is posted to the UI thread,
                // so background callers can use this too.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aDialog.show();
                    }
                });
            } catch (Exception e) {
            }

        }
	}

	/*
	 * This method shows the simple dailog with custome message in present
	 * activity
	 */
	public static void showDialog(Activity activity, String message,
			String title, DialogInterface.OnClickListener okListener) {
		String dialogTitle = "Dash";
		if (!activity.isFinishing()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity).setMessage(message).setTitle(dialogTitle)
                        .setNeutralButton("OK", okListener);
                final AlertDialog aDialog = builder.create();


                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aDialog.show();
                    }
                });
            }catch(Exception e){

            }



		}
	}
	/*
	 * Shows the info message that a response carries beside its data, and
	 * tells whether there was one
	 */
	public static boolean isInfoMessagePresent(String responseRootNode, JSONObject response) {
		// A null response, a missing root object or a root without the infoMessage key all give
		// false without showing anything; a key with an empty text still shows a toast and gives
		// true.
		JSONObject root = response == null ? null : response.optJSONObject(responseRootNode);
		if (root == null || !root.has("infoMessage"))
			return false;
		Toast.makeText(Constants.mContext, root.optString("infoMessage"), Toast.LENGTH_LONG).show();
		return true;
	}

	/*
	 * Shows a message in a dialog; a value after "kuang" (an OTP or PIN)
	 * stands on its own line
	 */
	public static void showPopUpDialogToNavigatetoPreviousScreen(Activity activity, String message, int icon,
			Activity previous, String title) {
		showDialog(activity, message.replace("kuang", "\n"), title);
	}

	/*
	 * Shows the receive-success dialog filled from the message text and
	 * closes it again after a timeout
	 */
	public static void showCustomDialog(final Activity activity, String message,
										String title, final View.OnClickListener okListener) {
		if (!activity.isFinishing()) {
            try {

                final Dialog aDialog = new Dialog(activity);
                // Reset for each new dialog so the ten-second callback below sees only this
                // dialog's OK press.
                iscalled=false;
                aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                aDialog.setContentView(R.layout.receive_success_dialog);
                aDialog.setCanceledOnTouchOutside(false);
                aDialog.getWindow().setBackgroundDrawableResource(
                        R.drawable.transparent_hoder_bg);

                // Fields are cut out of the message by marker words; for "You have received 10.00
                // from 5550001234 (ID: 12345). Your balance is 20.00." this yields amount "10.00",
                // number "5550001234", id "12345" and balance "20.00". A missing marker makes
                // indexOf return -1 and substring throw, which sends control to the fallback in
                // the catch block.
                String recdAmount = message.substring(message.indexOf("received")+"received".length(),
                        message.indexOf("from")).trim();
                String recdPhoneNumber = message.substring(message.indexOf("from")+"from ".length(),
                        message.indexOf("(")).trim();
                String transactionId = message.substring(message.indexOf("ID:")+"ID: ".length(),
                        message.indexOf(")")).trim();
                // The balance is cut from the first "is" in the whole message up to the last
                // period, so an earlier word that contains "is" would shift the start.
                String recdBalance = message.substring(message.indexOf("is")+"is".length(),
                        message.lastIndexOf(".")).trim();

                CurrencyTextViewVoidSuccessful recddollars = (CurrencyTextViewVoidSuccessful) aDialog
                        .findViewById(R.id.balance_Dollars);
                CustomFontTextView phoneNumber = (CustomFontTextView) aDialog
                        .findViewById(R.id.void_refund_number);
                CustomFontTextView currentBalance = (CustomFontTextView) aDialog
                        .findViewById(R.id.void_trans_id);
                CustomFontTextView transactionIdVw = (CustomFontTextView) aDialog
                        .findViewById(R.id.tx_number_id);
                CustomFontButton receiveOkButton = (CustomFontButton) aDialog
                        .findViewById(R.id.receive_ok_button);
                pw_two = (ProgressWheel) aDialog
                        .findViewById(R.id.progressBarTwo);
                transactionIdVw.setText("  "+transactionId);
                recddollars.setText(recdAmount);
                // Only the last four characters of the sender number are shown; a number shorter
                // than four characters throws and falls back to the plain dialog.
                String lvSubString = recdPhoneNumber.substring(recdPhoneNumber.length() - 4,
                        recdPhoneNumber.length());
                phoneNumber.setText(lvSubString);
                currentBalance.setText(recdBalance);
                receiveOkButton.setOnClickListener(okListener);
                // This wrapper replaces the listener set just above; it marks the dialog as
                // answered, calls okListener itself and then closes the dialog.
                receiveOkButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        iscalled=true;
                        okListener.onClick(v);
                        aDialog.dismiss();
                    }
                });

				// timerHandler fires the ten-second close; myHandler starts the progress timer;
				// both are bound to the caller's thread looper.
				final Handler timerHandler=new Handler();
				final  Handler myHandler = new Handler();

                // advances the progress wheel once per second until a full turn
                final Runnable r=new Runnable() {
                    public void run() {
                        running = true;
                        // progress goes 0, 36, … 360 and 360 is still below 361, so the wheel is
                        // incremented 11 times, about 11 seconds of one-second sleeps.
                        while(progress < 361 )
                        {
                            pw_two.incrementProgress();
                            progress += 360/10;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }

                        }
                        running = false;

                    }

                };


                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aDialog.show();
                        // Uptime is used so that changes of the wall clock do not affect the
                        // elapsed time.
                        startTime = SystemClock.uptimeMillis();

                        Runnable updateTimerMethod = new Runnable() {
                            public void run() {
                                // Counting total time
                                timeInMillies = SystemClock.uptimeMillis() - startTime;
                                finalTime = timeSwap + timeInMillies;

                                int seconds = (int) (finalTime / 1000);
                                int displaySeconds = seconds % 60;

                                // Start thread if not running
                                if (!running)
                                {
                                    // A fresh thread always restarts from zero, with the wheel's
                                    // count cleared, so a dialog never inherits the last dialog's
                                    // progress.
                                    progress =0;
                                    pw_two.resetCount();
                                    // Creating and starting new thread to countdown the timer
                                    final Thread timerThread = new Thread(r);
                                    timerThread.start();
                                }
                            }
                        };
                        // With a delay of 0 the check runs once, right after the dialog is shown;
                        // nothing posts it again.
                        myHandler.postDelayed(updateTimerMethod, 0);

                        // Ten seconds after showing, the dialog closes on its own whether or not
                        // OK was pressed.
                        timerHandler.postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                aDialog.dismiss();
                                // If the user never pressed OK, okListener never ran, so the
                                // screen is refreshed here: the two home activities reload their
                                // data directly and any other activity sets an application flag so
                                // the home page refreshes later.
                                if(!iscalled)
                                {
                                    if(activity instanceof DashHomeActivity)
                                    {
                                        ((DashHomeActivity)activity).refreshHomeScreenData(true);
                                    }else if(activity instanceof DashMerchantHomeActivity){
                                        ((DashMerchantHomeActivity)activity).refreshHomeScreenDataFromMerchantPop(true);
                                    }else{
                                        // The application context is cast to StartrekApplication,
                                        // so this branch requires that application class.
                                        StartrekApplication lvApp=(StartrekApplication)activity.getApplicationContext();
                                        lvApp.setDoRefreshInHomePage(true);
                                    }
                                }




                            }

                        }, 10000);

                    }
                });

            }catch(Exception e){
                // Fallback for any failure above, such as a message without the expected markers:
                // the full message goes into a plain OK dialog and okListener is called at once
                // with a null view.
                showDialog(activity, message, title);
                okListener.onClick(null);
            }

		}
	}
	/*
	 * This method shows the simple dailog window with Home listener
	 */
	public static void showDialogWithHomeListener(final Activity activity,
											   String message, String title, final double balance) {
		String dialogTitle = "Dash";
		if (!activity.isFinishing()) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity).setMessage(message).setTitle(dialogTitle)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The stored "merchantapp" flag picks the merchant home screen;
                                // when it is not stored, getBooleanPreferences gives false and the
                                // consumer home screen opens.
                                if(getBooleanPreferences(activity, "merchantapp")){
                                    Intent intent = new Intent(activity,
                                            DashMerchantHomeActivity.class);
                                    intent.putExtra("Balance", balance);
                                    // CLEAR_TOP with SINGLE_TOP finishes the activities above an
                                    // existing home instance and hands it this intent, so no
                                    // second home screen is stacked; isPushUpdate and the balance
                                    // travel in the extras.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("isPushUpdate",true);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                                else {
                                    Intent intent = new Intent(activity,
                                            DashHomeActivity.class);
                                    intent.putExtra("Balance", balance);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("isPushUpdate",true);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            }
                        });

                final AlertDialog aDialog = builder.create();
                aDialog.setCanceledOnTouchOutside(false);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aDialog.show();
                    }
                });

            }catch (Exception e){

            }

		}
	}




    /**
     * Same dialog as showDialog with a listener, plus a Cancel button; outside touches are ignored
     * so only a button or back closes it.
     */
    public static void showDialogWithCancel(Activity activity, String message, String title,
                                            DialogInterface.OnClickListener okListener)
    {
        String dialogTitle = "Dash";
        if (!activity.isFinishing())
        {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message).setTitle(dialogTitle)
                        .setNeutralButton("OK", okListener)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            // Cancel needs no action of its own: an AlertDialog button closes the
                            // dialog after its listener returns.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

                final AlertDialog aDialog = builder.create();
                aDialog.setCanceledOnTouchOutside(false);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aDialog.show();

                    }
                });

            }catch(Exception e){

            }
        }
    }



	/**
	 * Writes into the app's default shared preferences; the getters below read the same file.
	 */
	public static void saveBooleanPreferences(Context context, String key, Boolean value) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously and its success result is not checked.
		editor.commit();
	}

	public static Boolean getBooleanPreferences(Context context, String key) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A key that was never saved reads as false.
		return preferences.getBoolean(key, false);
	}

	public static void hideSoftKeyboard(Activity activity) {
		// With no focused view there is no window token to hide the keyboard from, so the call
		// does nothing.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

    public static void savePreferences(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public static String getPreferences(Context context, String key){
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never saved reads as null.
        return preferences.getString(key, null);
    }
    public static void saveValueToPreferenceName(Context context, String p_preferenceName, String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE; each preference name is its own file, separate from the
        // default preferences above.
        SharedPreferences preferences = context.getSharedPreferences(p_preferenceName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static String getValueFromPreferenceName(Context context, String p_preferenceName, String key){
        SharedPreferences preferences= context.getSharedPreferences(p_preferenceName, 0);
        return preferences.getString(key, null);
    }

    /**
     * Reads a "yyyy-MM-ddTHH:mm:ssZ" string as Singapore time and writes it as UTC in "dd-MM-yyyy
     * HH:mm:ss UTC(+0000)" form. The quoted Z is matched as a literal letter and carries no zone,
     * so a local 08:00:00 comes out as 00:00:00, SGT being eight hours ahead. Parse failures
     * propagate to the caller.
     */
    public static String convertLocalTimeToUTC(String p_localDateTime) throws Exception{
        String lv_localTimeZone = "SGT";
        SimpleDateFormat lv_parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        lv_parser.setTimeZone(TimeZone.getTimeZone(lv_localTimeZone));
        Date lv_localDate = lv_parser.parse(p_localDateTime);
        SimpleDateFormat lv_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'",
                java.util.Locale.US);
        lv_formatter.setTimeZone(TimeZone.getTimeZone(lv_localTimeZone));
        // The zone in effect when format is called is the one that counts, and it is UTC here.
        lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return lv_formatter.format(lv_localDate);
    }
    /**
     * Reads a "yyyy-MM-ddTHH:mm:ssZ" string as UTC and writes it back in the same pattern in
     * Singapore time: 00:00:00Z becomes 08:00:00Z. The trailing Z is literal text in both
     * directions, so it stays in the output even though the time is no longer UTC.
     */
    public static String convertUTCtoLocalTime(String p_UTCDateTime) throws Exception{
        String lv_localTimeZone = "SGT";
        SimpleDateFormat lv_parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        lv_parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lv_localDate = lv_parser.parse(p_UTCDateTime);
        SimpleDateFormat lv_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                java.util.Locale.US);
        lv_formatter.setTimeZone(TimeZone.getTimeZone(lv_localTimeZone));
        return lv_formatter.format(lv_localDate);
    }

    /**
     * Cache of the condensed font, filled on first use by the getter below and shared by every
     * caller.
     */
    public static Typeface typefaceRegular;

    /**
     * Loads the font from the assets once; later calls return the cached Typeface whatever context
     * they pass.
     */
    public static final Typeface getheroicCondencedRegular(
            final Context ctx) {

        if (UIOperationUtils.typefaceRegular == null) {
            UIOperationUtils.typefaceRegular = Typeface.createFromAsset(
                    ctx.getAssets(), "fonts/HeroicCondensedMedium.ttf");
        }

        return UIOperationUtils.typefaceRegular;
    }

    /**
     * Both the disk cache and the memory cache of the shared ImageLoader instance are emptied.
     */
    public static void clearImageCache() {
        // Clear Disk Cache and memory Cache
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

    }

    /**
     * Builds the Universal Image Loader setup: decoded images up to 480×800 in memory and on disk,
     * 3 loader threads, one cached size per image, and a disk cache of 50 MB and 100 files. Both
     * branches are the same except for the downloader.
     */
    public static ImageLoaderConfiguration getImageConfiguratorForUniversalLoader(Context context){

        ImageLoaderConfiguration config = null;

        // For UAT or BRT builds the downloader below is installed, with 10-second connect and read
        // timeouts.
        if(Constants.isUAT||Constants.isBRT)
        {
            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    // max width, max height, i.e. the
                    // thumbnail dimensions
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    // connectTimeout and readTimeout of 10s each
                    .imageDownloader(
                            new AuthImageDownloader(context,
                                    10 * 1000, 10 * 1000))
                    .build();


        }else{

            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    // max width, max height, i.e. the
                    // thumbnail dimensions
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)

                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .build();
        }


        return config;

    }

    /**
     * Image downloader for the loader configuration; it changes only how network streams are
     * opened and leaves the other URI schemes to BaseImageDownloader.
     */
    public  static class AuthImageDownloader extends BaseImageDownloader {

        public AuthImageDownloader(Context context, int connectTimeout,
                                   int readTimeout) {
            super(context, connectTimeout, readTimeout);
        }

        // Opens HTTPS connections without certificate or host name checks
        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra)
                throws IOException {
            // A malformed URI leaves url null here.
            URL url = null;
            try {
                url = new URL(imageUri);
            } catch (MalformedURLException e) {

            }
            HttpURLConnection http;
            // For HTTPS the all-accepting socket factory is rebuilt on every request, before the
            // connection is opened; HTTP URIs use a plain connection.
            if (ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.HTTPS) {
                trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                // If building the factory failed, the connection keeps its default socket factory.
                if (trustAllFactory != null) {
                    https.setSSLSocketFactory(trustAllFactory);
                }

                http = https;
            } else {
                http = (HttpURLConnection) url.openConnection();
            }
            http.setConnectTimeout(connectTimeout);
            http.setReadTimeout(readTimeout);
            http.connect();
            // The stream is buffered and then wrapped in FlushedInputStream for the loader's image
            // decoding; connectTimeout and readTimeout are the values passed to the constructor.
            return new FlushedInputStream(
                    new BufferedInputStream(http.getInputStream()));
        }

        /**
         * Socket factory whose trust manager accepts every certificate chain; written by
         * trustAllHosts and read by each HTTPS request.
         */
        private static SSLSocketFactory trustAllFactory;

        // accepts every host name without verifying it
        final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        /**
         * Builds a TLS context around a single trust manager whose check methods return without
         * throwing, so every client and server chain passes.
         */
        private static void trustAllHosts() {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    // An empty array: no particular issuer is named.
                    return new java.security.cert.X509Certificate[]{};
                }

                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates,
                                               String s) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates,
                                               String s) throws CertificateException {
                }
            } };
            // Install the all-trusting trust manager
            try {
                // On any failure the exception is printed and trustAllFactory keeps its earlier
                // value, which is null before the first success.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new SecureRandom());
                trustAllFactory = sc.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
