/*
 * Shows the settings screen as a list built from a string-array resource, trimmed by the user's
 * privileges and the merchantapp preference, and sends each tapped row to another screen. Rows are
 * matched by their display text against strings loaded from resources in onCreate, so both the
 * trimming and the click dispatch rely on those strings equalling the array entries. Most rows
 * open an activity at once. The profile row first runs a JsonDownloadTask, and its success
 * callback builds and starts the next intent. A push-notification receiver is registered in
 * onResume and released in onPause.
 */
package com.welnozo.dash.android.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.DashBaordSettingsListAdapter;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.factory.UserPermissions;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for showing User SETTINGS , upon clicking settings from DashBoard
 */
public class DashBoardSettingsActivity extends SherlockListActivity implements JsonDownloadTask.JsonTaskCallbackInterface {

    /**
     * Only ever set to true, by the auto-move row, so once set it stays true for the life of this
     * activity.
     */
    private boolean isAutoTopUp;
    /**
     * Row display texts read once in onCreate; used both to remove entries from the list and to
     * recognise which row was tapped.
     */
    String changePin, helpNfaq, autoMove, profile, contactUs;
    /**
     * Replaced on every resume by the registration call and unregistered in onPause when not null.
     */
    private BroadcastReceiver mPushNotificationsReceiver;

    private Resources resources;
    /**
     * Non-null only when the launching intent carried a KEYSettings extra; it decides whether
     * home-up returns to DashHomeActivity or just finishes.
     */
    private String backTosettings;
    private CustomFontTextView actionBarTitle;
    private Button mActionBarHomeUp_layout;

    /**
     * Shared intent slot reused by the navigation paths; onTaskSuccess fills it for the matching
     * response and then starts whatever it holds.
     */
    private Intent mIntent;
    /**
     * Refreshed on each row tap so onTaskSuccess can pass the same number as the msisdn extra to
     * the profile screen.
     */
    private String mLoggedInUserNumber;

    private ActionBar mActionBar;
    private double mCurrentBalance;
    private UserPermissions privileges;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // prevents from taking screenshot in app
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.settings_list_layout);

        // register the app's exception handler
        ExceptionHandler.register(this);


        mActionBar = getSupportActionBar();
        UIOperationUtils.setUpActionBar(mActionBar, R.layout.actionbar_title_layout);

        resources = getResources();// to get string values
        // Defaults to 0.0 when the launching intent has no Balance extra.
        mCurrentBalance = getIntent().getDoubleExtra("Balance", 0.0);

        changePin = resources.getString(R.string.db_settings_changePin);
        helpNfaq = resources.getString(R.string.db_settings_helpNfaq);
        autoMove = resources.getString(R.string.autoMove);
        profile = resources.getString(R.string.db_settings_profile);
        contactUs = resources.getString(R.string.db_settings_contactUs);

        // To check whether user privileges are enabled
        privileges = ((StartrekApplication) this.getApplication())
                .getUserPrivileges();


        // getExtras returns null when the intent has no extras, leaving backTosettings null so
        // home-up falls back to finish.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            backTosettings = bundle.getString("KEYSettings");
        }

        actionBarTitle = (CustomFontTextView) findViewById(R.id.actionbar_custom_title);
        actionBarTitle.setText(resources.getString(R.string.title_activity_settings));

        mActionBarHomeUp_layout = (Button) findViewById(R.id.home_up_layout);
        mActionBarHomeUp_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backTosettings != null) {

                    Intent gotoHomeintent = new Intent(DashBoardSettingsActivity.this, DashHomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing DashHomeActivity, closing the
                    // activities above it and handing it this intent instead of stacking a new
                    // copy.
                    gotoHomeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    gotoHomeintent.putExtra("isPushUpdate", true);
                    startActivity(gotoHomeintent);

                } else {
                    finish();
                }


            }
        });

        //This array is used to display the item list
        String mItems[] = getResources().getStringArray(
                R.array.settings_list);
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list whose remove
        // throws UnsupportedOperationException.
        List<String> mDbItemsList = new ArrayList<String>(
                Arrays.asList(mItems));

        // if user dont has access to change pin, removing the item from list
        if (!privileges.isChangePinEnabled()) {
            // remove(Object) deletes only the first equal entry and does nothing when the text is
            // absent, so this works only if the array entry matches the resource string exactly.
            mDbItemsList.remove(changePin);
        }
        //If UserPrivileges does not allow "autoSweep" then remove autoSweep from settings list
        if (!privileges.isAutoSweepCashInEnabled()) {
            mDbItemsList.remove(autoMove);
        }

        //In the merchant app, remove autoSweep and profile from settings list
        if (UIOperationUtils.getBooleanPreferences(DashBoardSettingsActivity.this, "merchantapp")) {
            // Removing autoMove a second time is harmless when the privilege check already removed
            // it, since remove on a missing element just returns false.
            mDbItemsList.remove(autoMove);
            mDbItemsList.remove(profile);

        }

        String finalList[] = mDbItemsList.toArray(new String[mDbItemsList.size()]);

        DashBaordSettingsListAdapter settingListAdapter = new DashBaordSettingsListAdapter(
                getApplicationContext(), R.layout.simple_list_item_customfont,
                finalList);

        getListView().setDividerHeight(0);

        setListAdapter(settingListAdapter);

        // Written every time the screen is created, not only on first visit.
        UIOperationUtils.saveBooleanPreferences(getApplicationContext(),
                "isDashBoardSettings", true);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {

        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {


        // Clear all notifications of the app
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted whenever the screen comes to the front.
        notificationManager.cancelAll();

        // to register for push notifications
        mPushNotificationsReceiver = CommonUtilities
                .registerForInAppPushNotifications(DashBoardSettingsActivity.this);

        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        // Pairing this with the registration in onResume keeps one receiver registered per visible
        // period; the null check covers a registration that returned nothing.
        if (mPushNotificationsReceiver != null) {
            unregisterReceiver(mPushNotificationsReceiver);
        }
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        JSONObject secJson = new JSONObject();

        mLoggedInUserNumber = UserDataManager
                .getLoggedInUser(getApplicationContext());

        // With no logged-in number, a tap on any row only shows an error dialog.
        if (mLoggedInUserNumber == null) {

            UIOperationUtils.showDialog(DashBoardSettingsActivity.this,
                    "User not Logged In", "Error");

        } else {

            // Create security json
            secJson = UserDataManager.createSecVoJSON(DashBoardSettingsActivity.this);


            // The adapter item is the row's display text, compared case-insensitively with the
            // resource strings; a row matching none of them does nothing.
            String item = (String) l.getItemAtPosition(position);
            if (item.equalsIgnoreCase(helpNfaq)) {
                startActivity(new Intent(getApplicationContext(), ContactUsHelpFAQActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (item.equalsIgnoreCase(changePin)) {

                mIntent = new Intent(getApplicationContext(), DashUserPinManagerActivity.class);
                mIntent.putExtra("isChangePin", true);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else if (item.equalsIgnoreCase(autoMove)) {
                // With the flag true, navigateToCasaAutoSweep sends isAutoSweepOut as false.
                isAutoTopUp = true;
                navigateToCasaAutoSweep();
            } else if (item.equalsIgnoreCase(profile)) {
                // The profile screen is not opened here; the reply arrives in onTaskSuccess with
                // root node getUserProfileRs, which then builds the intent.
                JsonDownloadTask mHttpJsonTasks = new JsonDownloadTask(this,
                        Constants.GET_USER_PROFILE_HTTP_URL, "getUserProfileRs");
                JSONObject requestJson = JsonUtils.createRequestJson("getUserProfileRq", null, null,
                        DashBoardSettingsActivity.this);
                // execute the task to get the user profile details

                mHttpJsonTasks.execute(requestJson);

            } else if (item.equalsIgnoreCase(contactUs)) {

                Intent i = new Intent(getApplicationContext(),
                        ContactUsHelpFAQActivity.class);
                i.putExtra("isContactUs", true);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }

    /**
     * Method to navigate to Casa auto sweep activity
     */
    private void navigateToCasaAutoSweep() {
        mIntent = new Intent(getApplicationContext(), CasaAutoSweepActivity.class);

        // The extra is the negation of the flag, so the auto-move row yields false.
        mIntent.putExtra("isAutoSweepOut", !isAutoTopUp);

        startActivity(mIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Execute get auto sweep.
     *
     * @param requestJson the request json
     * @param secJson     the sec json
     */
    private void execureGetAutoSweep(JSONObject requestJson, JSONObject secJson) {
        // The reply is handled by onTaskSuccess under root node getCurrentAutosweepRs, which
        // attaches the whole response as sweepDataJson.
        JsonDownloadTask mHttpJsonTasks = new JsonDownloadTask(this,
                Constants.CASA_GET_CURRENT_AUTOSWEEP_HTTP_URL, "getCurrentAutosweepRs");

        JSONObject requestJson1 = JsonUtils.createRequestJson("getCurrentAutosweepRq",
                null, null, DashBoardSettingsActivity.this);
        // execute the task to get the current auto sweep details
        mHttpJsonTasks.execute(requestJson1);
    }

    @Override
    public void onTaskSuccess(JSONObject result, String responseRootNode) {
        try {
            // The root node given to the JsonDownloadTask constructor comes back here and picks
            // the branch. The auto-sweep reply is forwarded whole as a string, while for the
            // profile reply only the userInfo object nested under getUserProfileRs is flattened
            // into a map.
            if (responseRootNode.equalsIgnoreCase("getCurrentAutosweepRs")) {
                mIntent = new Intent(getApplicationContext(), CasaAutoSweepActivity.class);

                mIntent.putExtra("isAutoSweepOut", !isAutoTopUp);

                mIntent.putExtra("sweepDataJson", result.toString());
            } else if (responseRootNode.equalsIgnoreCase("getUserProfileRs")) {
                HashMap<String, String> userInfomap = new HashMap<String, String>();

                // getJSONObject throws JSONException when getUserProfileRs or userInfo is missing,
                // which jumps past the startActivity below.
                userInfomap = (HashMap<String, String>) JsonUtils
                        .getValues(result
                                .getJSONObject("getUserProfileRs")
                                .getJSONObject("userInfo"));
                mIntent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
                mIntent.putExtra("userInfo", userInfomap);
                mIntent.putExtra("msisdn", mLoggedInUserNumber);
                mIntent.putExtra("editUserProfile", true);
            }
            // Both branches share this launch, so the next screen opens only after the reply has
            // been parsed without a JSONException.
            startActivity(mIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (JSONException e) {
            UIOperationUtils.showDialog(DashBoardSettingsActivity.this,
                    Constants.getPreference("unknown_exception_text"), "Error");
        }

    }

    @Override
    public void onTaskFail(JSONObject result, String responseRootNode) {

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Running the right-hand transition after finish makes every exit, including the home-up
        // finish, slide out opposite to the push-left entry animations used above.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
