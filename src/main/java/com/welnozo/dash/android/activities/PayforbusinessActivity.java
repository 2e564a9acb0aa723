/*
 * Lets the user pay a merchant counter. The screen is filled from intent extras, the user types an
 * amount, a summary panel confirms it, and the payment is made in two server calls. onCreate wires
 * every listener. The Done key and the back key both validate the amount and reveal the summary,
 * and the confirm button starts requestP2M. Its reply is routed through onTaskSuccess by root node
 * and supplies the requestId that executeP2M needs; in this code executeP2M is only reached from
 * that reply. The amount field and the input manager sit in static fields so the static showDialog
 * can reopen the keyboard.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CurrencyEdittext;
import com.welnozo.dash.android.components.CurrencySummaryTextView;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DecimalDigitsInputFilter;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class PayforbusinessActivity.java
 * @brief This is the Activity page to process Pay for business transaction. The merchant
 *        name, outlet address and counter alias are received with the intent. Then the
 *        transaction requests the user to enter amount and then perform the transaction.
 *
 * @detailed This is the Activity page to process Amount less than 999$.The user
 *           would be able to enter the pay for business amount here. The confirmation
 *           page will be displayed. if the transaction is success then the Success
 *           message is displayed.
 *
 */
public class PayforbusinessActivity extends Activity implements JsonDownloadTask.JsonTaskCallbackInterface {
    private RelativeLayout payforSummery;
    private RelativeLayout pay_summery;

    private ImageView merchentBack;
    CustomFontButton cancelSumbutton;
    CustomFontButton confrmSumpayment;
    /**
     * True while the amount is being edited and false once the summary panel is showing. onRestart
     * reads it to decide whether the keyboard stays hidden.
     */
    private Boolean isKeyBoardAppear;
    private String recipientName;
    private String amountStr;
    private int amount;
    private String counterAlias;
    private TextView tvBussAddmsg;
    private TextView tvMerchntName;
    private String merchantNameP2m;
    private TextView tvEditsumry;
    private LinearLayout summerLayout;
    private CustomFontTextView popupaddressTextView;
    private String outletAddressP2m;
    private CustomFontTextView enterSummryAmount;
    private TextView tvEdittext;
    /**
     * Static so that the static showDialog can hand it to the input manager when its Ok button is
     * pressed.
     */
    private static CurrencyEdittext merchntEnterField;
    String number;
    double enteredAmountCheck;
    /**
     * Fetched in onCreate before any dialog can appear, and used only by showDialog's Ok button.
     */
    static InputMethodManager imm;
    private CurrencySummaryTextView amtText;
    /**
     * Filled from the requestP2MRs reply and sent back in executeP2M. It stays null until that
     * first call succeeds.
     */
    private String requestId;
    private JsonDownloadTask mDownloadTask;
    private boolean mIsP2M;
    private String recipientNumber;
    private String mName;
    private String tabMsg;
    private BroadcastReceiver mPushNotificationsReceiver;
    /**
     * Read only when the intent lacks counterAlias. A value of "1" takes the counter from
     * qr_counter_id; any other value makes the merchant number double as the counter alias.
     */
    private String flagP2m;
    private String merchantIdP2m;
    /**
     * Pre-fills the amount field. It stays 0.0 when the extras carry counterAlias, because only
     * the fallback branch reads qr_amount.
     */
    private double amountP2m;
    private boolean mIsConfirmationPage = false;

    private ImageView transparentBgBlockTouch;

    @Override
    public void onRestart() {
        super.onRestart();
        // Keeps the keyboard closed on return while the summary panel is up. During editing, the
        // window's default soft-input behaviour applies.
        if (!isKeyBoardAppear) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel all notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Registered here and unregistered in onPause, so in-app push notifications arrive only
        // while the activity is in the foreground.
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
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still points at this activity's own view, so a
        // newer instance that already stored its field there keeps it.
        if (merchntEnterField == findViewById(R.id.bfly_bus_amountwrite)) {
            merchntEnterField = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that onRestart never unboxes a null. imm is fetched here too
        // because showDialog may be triggered from any listener wired below.
        isKeyBoardAppear = true;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        super.onCreate(savedInstanceState);
        // Picks the festive-season layout or the regular one. Both are expected to contain every
        // view id looked up below.
        if (Constants.isFestiveSeasonAssestsRequired()) {

            setContentView(R.layout.pay_for_bussiness_cny);

        } else {
            setContentView(R.layout.pay_for_bussiness);
        }
        ExceptionHandler.register(this);
        /**
         * Mapping UI Components with corresponding Variables
         */
        payforSummery = (RelativeLayout) findViewById(R.id.rl_pay_summary_container);

        /* Transparent layout added to block the touch */
        transparentBgBlockTouch = (ImageView) findViewById(R.id.transparent_bg_block_touch);
        // Non-clickable and without a listener, the overlay does not consume touches. The Done
        // handler repeats this when the summary opens.
        transparentBgBlockTouch.setClickable(false);
        transparentBgBlockTouch.setOnClickListener(null);

        tvEditsumry = (TextView) findViewById(R.id.tv_tap_edit);
        confrmSumpayment = (CustomFontButton) findViewById(R.id.renew_dash_otpcus);
        amtText = (CurrencySummaryTextView) findViewById(R.id.text_matcher);
        cancelSumbutton = (CustomFontButton) findViewById(R.id.cancel_payforfriend);

        enterSummryAmount = (CustomFontTextView) findViewById(R.id.enter_bus_amount);

        tvEdittext = (TextView) findViewById(R.id.tv_tap_edit);
        tvMerchntName = (TextView) findViewById(R.id.tv_payee_name);
        merchntEnterField = (CurrencyEdittext) findViewById(R.id.bfly_bus_amountwrite);
        merchentBack = (ImageView) findViewById(R.id.dummy_bussiness_up_layout_back);

        pay_summery = (RelativeLayout) findViewById(R.id.pay_friends_summary);
        summerLayout = (LinearLayout) findViewById(R.id.enter_msg);
        tvEdittext.setVisibility(View.GONE);
        merchntEnterField.setFocusable(true);

        popupaddressTextView = (CustomFontTextView) findViewById(R.id.tv_merchant_summary_adress);

        popupaddressTextView.setVisibility(View.VISIBLE);

        Bundle intent = getIntent().getExtras();

        // Starts at $0.00 and is overwritten below with the scanned amount once the text watcher
        // is attached.
        merchntEnterField.setCurrencyAmount("$0.00");

        merchantNameP2m = intent.getString("merchantName");
        outletAddressP2m = intent.getString("outletAddress");

        counterAlias = intent.getString("counterAlias");
        if (counterAlias == null) { // a scanned QR code (flag 1) or a typed counter code (flag 2)
            flagP2m = intent.getString("flag");
            // On this path the merchant number serves both as the merchant id and as the displayed
            // name.
            merchantIdP2m = merchantNameP2m = intent.getString("number");
            amountP2m = intent.getDouble("qr_amount");
            // Example: flag "1" with qr_counter_id "C7" gives counterAlias "C7". Flag "2" with
            // number "M100" gives counterAlias "M100".
            counterAlias = "1".equals(flagP2m) ? intent.getString("qr_counter_id") : merchantIdP2m;
        }

        /* Position the cursor to last character */
        int length = merchntEnterField.getText().toString().length();
        merchntEnterField.setSelection(length);

        // The header shows alias, then name. For example, "C7 - M100" on the QR path, where both
        // come from the intent.
        tvMerchntName.setText(counterAlias + " - " + merchantNameP2m);
        recipientName = merchantNameP2m;
        pay_summery.setVisibility(View.GONE);
        summerLayout.setVisibility(View.GONE);
        // Attached before setText so the pre-filled amount also passes through the decimal
        // watcher. Double.toString yields forms such as 12.5 or 0.0.
        merchntEnterField.addTextChangedListener(new DecimalDigitsInputFilter.DecimalInputTextWatcher(
                merchntEnterField));
        merchntEnterField.setText(Double.toString(amountP2m));

        /**
         * Listener for Click on Amount Text box
         */
        merchntEnterField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterSummryAmount.setVisibility(View.VISIBLE);
                merchntEnterField.setFocusable(true);

            }

        });

        /**
         * Listener for Click on confirmsumbutton
         */
        confrmSumpayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Animation animFadeout = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_in_down);
                payforSummery.setAnimation(animFadeout);
                pay_summery.setVisibility(View.GONE);
                isKeyBoardAppear = true;
                // The dollar sign is stripped so the server gets a bare number, e.g. "$12.50"
                // becomes "12.50". requestP2M reads amountStr, so it must be set before that call.
                amountStr = merchntEnterField.getText().toString().replace("$", "");
                requestP2M();

            }

        });

        /**
         * Listener for Click on CancelSum button
         */
        cancelSumbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isKeyBoardAppear = true;
                Animation animFadeout = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_out_to_bottom);
                payforSummery.setAnimation(animFadeout);
                pay_summery.setVisibility(View.GONE);
                // Closes the screen without any server call, leaving the payment unmade.
                finish();

            }

        });
        /**
         * Listener for the keyboard Done action on the amount field
         */

        merchntEnterField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Loaded once per listener and reused every time the summary panel slides in.
            Animation animFadeIn = AnimationUtils.loadAnimation(
                    PayforbusinessActivity.this.getApplicationContext(),
                    R.anim.slide_in_up);

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action is handled. Other editor actions skip to the final return.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean isValid = true;
                    // Parses the field without its dollar sign. The limit check and the zero check
                    // are independent, so both run on every Done.
                    enteredAmountCheck = Double.parseDouble(merchntEnterField
                            .getText().toString().replace("$", ""));
                    // The limit excludes 999 itself: 998.99 passes, while 999.00 is rejected and
                    // the field is reset to $0.00.
                    if (enteredAmountCheck >= 999) {
                        showDialog(PayforbusinessActivity.this,
                                Constants.getPreference("amount_exceed_max_limit_key"),
                                "Alert");
                        merchntEnterField.setCurrencyAmount("$0.00");
                        isValid = false;
                    }
                    if (enteredAmountCheck == 0) {
                        showDialog(PayforbusinessActivity.this,
                                Constants.getPreference("amountlesseralert"), "Alert");
                        merchntEnterField.setCurrencyAmount("$0.00");
                        isValid = false;
                    }
                    // On success, the outlet address is shown, the field is re-formatted as
                    // currency and copied into the summary amount, and the field stops taking
                    // focus so it cannot be edited behind the panel.
                    if (isValid) {
                        popupaddressTextView.setText(outletAddressP2m);
                        merchntEnterField.setCurrencyAmount(merchntEnterField
                                .getText().toString());
                        merchntEnterField.setFocusable(true);
                        amtText.setCurrencyAmount(merchntEnterField.getText()
                                .toString());
                        amtText.setTypeface(UIOperationUtils
                                .getheroicCondencedRegular(getApplicationContext()));
                        enterSummryAmount.setVisibility(View.GONE);
                        payforSummery.setAnimation(animFadeIn);
                        pay_summery.setVisibility(View.VISIBLE);
                        // Records that the summary, not the keyboard, is on screen, which
                        // onRestart relies on.
                        isKeyBoardAppear = false;

                        transparentBgBlockTouch.setClickable(false);
                        transparentBgBlockTouch.setOnClickListener(null);

                        merchntEnterField.setFocusable(false);
                        merchntEnterField.setSelected(false);

                    } else {
                        merchntEnterField.setFocusable(true);
                        merchntEnterField.setSelected(true);
                        // Puts the cursor just before the last character, e.g. between the two
                        // final zeros of $0.00, so the user can retype the amount.
                        merchntEnterField.setSelection(merchntEnterField.getText()
                                .length() - 1);
                    }

                }
                // Returning false leaves the Done key's default handling in place, such as closing
                // the keyboard.
                return false;
            }
        });

        merchntEnterField.setOnBackKeyPressListener(new CustomFontEditText.OnBackKeyPressListener() {

            Animation animFadeIn = AnimationUtils.loadAnimation(
                    PayforbusinessActivity.this.getApplicationContext(),
                    R.anim.slide_in_up);

            @Override
            public boolean onBackKeyPress() {
                // Same checks as the Done handler, except that a zero amount closes the activity
                // instead of warning. Backing out of an empty entry therefore leaves the screen.
                boolean isValid = true;
                enteredAmountCheck = Double.parseDouble(merchntEnterField.getText()
                        .toString().replace("$", ""));
                if (enteredAmountCheck >= 999) {
                    UIOperationUtils.showDialog(PayforbusinessActivity.this,
                            Constants.getPreference("amount_exceed_max_limit_key"),
                            "Alert");
                    merchntEnterField.setCurrencyAmount("$0.00");
                    isValid = false;
                }
                if (enteredAmountCheck == 0) {
                    isValid = false;
                    finish();

                }
                if (isValid) {
                    popupaddressTextView.setText(outletAddressP2m);
                    merchntEnterField.setCurrencyAmount(merchntEnterField.getText()
                            .toString());
                    merchntEnterField.setFocusable(true);
                    amtText.setCurrencyAmount(merchntEnterField.getText().toString());
                    amtText.setTypeface(UIOperationUtils
                            .getheroicCondencedRegular(getApplicationContext()));
                    enterSummryAmount.setVisibility(View.GONE);
                    payforSummery.setAnimation(animFadeIn);
                    pay_summery.setVisibility(View.VISIBLE);
                    isKeyBoardAppear = false;

                } else {
                    merchntEnterField.setFocusable(true);
                    merchntEnterField.setSelected(true);
                    merchntEnterField.setSelection(merchntEnterField.getText().length()
                            - 1);
                }
                return false;
            }

        });

        tvEdittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        merchentBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Builds an alert that outside touches cannot dismiss; its Ok button reopens the keyboard on
     * the static amount field so the user can correct the value. Showing is posted through
     * runOnUiThread, so callers need not be on the UI thread.
     */
    public static void showDialog(Activity activity, final String msg,
            final String title) {
        final AlertDialog aDialog = new AlertDialog.Builder(activity)
                .setMessage(msg).setTitle(title)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        imm.showSoftInput(merchntEnterField, InputMethodManager.SHOW_IMPLICIT);
                    }
                }).create();
        aDialog.setCanceledOnTouchOutside(false);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                aDialog.show();
            }
        });
    }

    /**
     * Callback invoked when a download task completes successfully.
     *
     * @param resultJson
     *            the result json from the API call
     * @param responseRootNode
     *            the root node identifier to make sure the right response is received.
     */
    @Override
    public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {
        // Defaults for the success message. If parsing fails part-way, the message is still built
        // from whatever was set before the failure.
        double newBal = 0;
        String timeStamp = null;
        String transAmount = null;
        String Id = null;
        // The root node names which request replied, so one callback drives both steps of the
        // payment.
        if (responseRootNode.equalsIgnoreCase("requestP2MRs")) {
            try {
                requestId = resultJson.getJSONObject("requestP2MRs")
                        .getString("requestId");
                // The approval step starts as soon as the request id is known.
                executeP2M();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseRootNode.equalsIgnoreCase("executeP2MRs")) {
            try {
                /* get only the txn result */

                newBal = Double.parseDouble(resultJson
                        .getJSONObject("executeP2MRs")
                        .getJSONObject("accountSummaryVO").getString("balance"));
                Id = resultJson.getJSONObject("executeP2MRs")
                        .getJSONObject("accountSummaryVO").getString("salesOrder");
                double transferredAmount = Double.parseDouble(resultJson.getJSONObject(
                        "executeP2MRs")
                        .getJSONObject("accountSummaryVO").getString("finalAmount"));
                transAmount = String.format(Locale.ENGLISH, "%.2f", transferredAmount);
                timeStamp = resultJson
                        .getJSONObject("executeP2MRs")
                        .getJSONObject("responseVO").getString("currentTime");
                // The server's ISO time is converted to local time before it goes into the
                // message.
                timeStamp = UserDataManager.getLocalTimeFromISOString(timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String message = CommonUtilities.getTransactionSuccessMessageforP2M(
                    transAmount, newBal, timeStamp, Id);
            UIOperationUtils.showDialogWithHomeListener(this, message, "Success", newBal);

        }

    }

    /**
     * Callback invoked when a download task fails. Nothing is done here.
     *
     * @param result
     *            the result json from the API call
     * @param responseRootNode
     *            the root node identifier to make sure the right response is received.
     */
    @Override
    public void onTaskFail(JSONObject result, String responseRootNode) {

    }

    public void requestP2M() {
        HashMap<String, String> reuqestParams = new HashMap<String, String>();
        String phoneNumber = UserDataManager.getLastLoggedInUser(this);
        JSONObject summaryJson = new JSONObject();

        // Sends the counter, the stripped amount and the last logged-in user's phone as the source
        // account, plus a fixed brandId.
        reuqestParams.put("counterAlias", counterAlias);
        reuqestParams.put("amount", amountStr);
        reuqestParams.put("sourceAccountPhone", phoneNumber);
        reuqestParams.put("brandId", "78");

        JSONObject p2pJSON = JsonUtils.createRequestJson(
                "requestP2MRq", reuqestParams, null, this);
        /**
         * Flag the request as a pay to merchant payment
         */
        JsonUtils.insertBooleanIntoRequestVo(p2pJSON, "requestP2MRq",
                "payToMerchant", true);

        mIsP2M = true;
        // The third argument is the root node that onTaskSuccess matches in order to continue with
        // executeP2M.
        mDownloadTask = new JsonDownloadTask(this, Constants.REQ_P2M_HTTP_URL,
                "requestP2MRs");
        mDownloadTask.execute(p2pJSON);
    }

    public void executeP2M() {
        HashMap<String, String> reuqestParams = new HashMap<String, String>();
        JSONObject summaryJson = new JSONObject();

        // Approves the request created by requestP2M, so requestId must already hold that call's
        // id.
        reuqestParams.put("action", "APPROVE");
        reuqestParams.put("requestId", requestId);

        JSONObject p2pJSON = JsonUtils.createRequestJson(
                "executeP2MRq", reuqestParams, null, this);

        // Its reply is routed by executeP2MRs to the branch that builds the success dialog.
        mDownloadTask = new JsonDownloadTask(this, Constants.EXE_P2M_HTTP_URL,
                "executeP2MRs");
        mDownloadTask.execute(p2pJSON);
    }

}
