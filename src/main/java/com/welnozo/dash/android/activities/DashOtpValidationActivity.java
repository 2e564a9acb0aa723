/*
 * Drives the one-time-passcode screen shared by login and by signup-style flows, chosen by intent
 * extras read in onCreate. The user types a six-digit code into a field mirrored by a row of dots,
 * and the submit button stays disabled until exactly six characters are present. OtpSubmitListner
 * builds one of four request types from the flags and extras and posts it through
 * JsonDownloadTask. onTaskSuccess then either stores server keys, reports a renewed code, or sorts
 * the response. A login response saves privilege flags and the encrypted token, then routes to a
 * security check, the PIN manager, a merchant home or the regular home. A signup response hands
 * the returned userInfo to PersonalInfoActivity.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.factory.DashVO;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.Cyber;
import com.welnozo.dash.android.utils.DottedLayoutFocusListener;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JsonDownloadTask results through onTaskSuccess and onTaskFail; every path clears the
 * OTP field except the getPublicKeyRs case.
 */
public class DashOtpValidationActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {
    private static final String TAG = DashOtpValidationActivity.class.getName();
    private CustomFontButton mRenewOtpButton;
    private EditText mOtpText;
    private JsonDownloadTask mDownloadTask;
    /**
     * Receiver from CommonUtilities.registerForFinishBroadcast, kept so onDestroy can unregister
     * it.
     */
    private BroadcastReceiver mFinishActionReceiver;
    /**
     * True when the screen is reached from login; this picks the login request over the three
     * signup-style requests everywhere below.
     */
    private boolean mIsInLoginFlow;

    /**
     * Signup values from the intent: index 0 is read as the msisdn and index 1 as the NRIC, so
     * outside the login flow this array must hold at least two entries before submit or renew is
     * pressed.
     */
    private String[] signup_details;
    private String mNric;
    /**
     * Takes precedence over mUserUpgrade, which is only read from the intent when this is false
     * and otherwise stays false.
     */
    private boolean mContinueRegistration;
    private CustomFontButton mSubmitButton;
    private Animation loginBtnFadeInAnim;
    /**
     * Phone number used when saving the token and when starting the next screen; it is reassigned
     * on submit and inside the login callbacks.
     */
    private String msisdn;
    private boolean mUserUpgrade;
    private LinearLayout mDotsLayout;
    private PasswordTextWatcher pwdWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_layout);
        loginBtnFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_btn_fade_in);
        setActionBarTitle(Constants.getPreference("authentication_key"));

        // Registered here and released in onDestroy, so each created instance registers exactly
        // once.
        mFinishActionReceiver = CommonUtilities.registerForFinishBroadcast(this);

        Intent data = getIntent();
        // Extras decide the request chain: isInLoginFlow, then ContinueRegistation (spelled as the
        // sender writes it), then UserUpgrade.
        mIsInLoginFlow = data.getBooleanExtra("isInLoginFlow", false);
        signup_details = data.getStringArrayExtra("signup_details");
        mContinueRegistration = data.getBooleanExtra("ContinueRegistation", false);
        // Skipping the read keeps mUserUpgrade false, so a continue-registration screen can never
        // also be treated as an upgrade.
        if (!mContinueRegistration) {
            mUserUpgrade = data.getBooleanExtra("UserUpgrade", false);
        }

        mSubmitButton = (CustomFontButton) findViewById(R.id.Auth_Submit_Button);
        mRenewOtpButton = (CustomFontButton) findViewById(R.id.renew_dash_otp);
        mDotsLayout = (LinearLayout) findViewById(R.id.dottedPwdLayout);
        mOtpText = (EditText) findViewById(R.id.Auth_code);
        mOtpText.setOnFocusChangeListener(new DottedLayoutFocusListener(mDotsLayout));
        mOtpText.setFocusableInTouchMode(true);
        mOtpText.requestFocus();
        // Each dot child gets its index as its id (0, 1, 2 and so on), presumably so
        // PasswordTextWatcher can find a dot by position.
        for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
            mDotsLayout.getChildAt(i).setId(i);
        }

        // Two text watchers are attached to the same field: this one updates the dots, and the one
        // added by submitButtomEnablingLogic toggles the submit button.
        pwdWatcher = new PasswordTextWatcher(mOtpText, mDotsLayout, this);
        mOtpText.addTextChangedListener(pwdWatcher);
        submitButtomEnablingLogic(mOtpText);
        mSubmitButton.setOnClickListener(new OtpSubmitListner());
        msisdn = data.getStringExtra("msisdn");
        // Outside login, the server and cloud public keys are requested up front; the
        // getPublicKeyRs branch of onTaskSuccess stores them under encryptionPreference.
        if (!mIsInLoginFlow)
            UserDataManager.getPublicKey(this);
        // A login response already passed in the intent is processed at once, exactly as if the
        // server had just replied, so the login routing runs without the user entering a code.
        // Malformed JSON is ignored and the screen simply waits for input.
        try {
            if (data.hasExtra("loginWalletClientRs"))
                onTaskSuccess(new JSONObject(data.getStringExtra("loginWalletClientRs")), "loginWalletClientRs");
        } catch (JSONException e) {}

        // Asks the server to send a new code; the requestOtpRs branch of onTaskSuccess answers it
        // with a renewed-code dialog.
        mRenewOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIOperationUtils.hideSoftKeyboard(DashOtpValidationActivity.this);
                HashMap<String, String> reuqestParams = new HashMap<String, String>();
                // The login flow takes the number from the msisdn extra; other flows take
                // signup_details[0].
                reuqestParams.put("msisdn", (mIsInLoginFlow) ? getIntent()
                        .getStringExtra("msisdn") : signup_details[0]);
                JSONObject requestJSON = JsonUtils
                        .createRequestJson(
                                "requestOtpRq",
                                reuqestParams, null, null);
                // Any encryptedPin in the generated security header is dropped, so the renew
                // request carries no PIN even when the factory added one.
                try {
                    JSONObject securityVOObj = requestJSON
                            .getJSONObject("header").getJSONObject("securityVO");
                    if(securityVOObj.has("encryptedPin")) securityVOObj.remove("encryptedPin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonDownloadTask jd = new JsonDownloadTask(DashOtpValidationActivity.this, Constants.REQUEST_OTP_HTTP_URL,
                        "requestOtpRs");
                        jd.execute(requestJSON);
            }
        });
    }

    /**
     * Starts the button in its disabled look and state, then keeps it in sync with the field
     * length. For example, five characters give disabled, six enabled, and seven disabled again.
     */
    private void submitButtomEnablingLogic(EditText et) {
        mSubmitButton.setAnimation(loginBtnFadeInAnim);
        mSubmitButton.setBackgroundResource(R.drawable.login_disabled);
        mSubmitButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
        mSubmitButton.setEnabled(false);

        et.setFocusableInTouchMode(true);
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly six, not at least six; clearing the field in onPause or after a response
                // drops the length to 0 and disables the button again.
                if (s.length() == 6) {
                    mSubmitButton.setEnabled(true);
                    mSubmitButton.setAnimation(loginBtnFadeInAnim);
                    mSubmitButton.setBackgroundResource(R.drawable.blue_btn);
                    mSubmitButton.setTextColor(Color.WHITE);
                } else {
                    mSubmitButton.setEnabled(false);
                    mSubmitButton.setAnimation(loginBtnFadeInAnim);
                    mSubmitButton.setBackgroundResource(R.drawable.login_disabled);
                    mSubmitButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Unregisters the finish receiver registered in onCreate; the null check covers the case where
     * registration returned nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishActionReceiver != null) {
            unregisterReceiver(mFinishActionReceiver);
        }
    }

    /**
     * Wiping the code on pause means a user who leaves and returns must type it again, and the
     * button watcher disables submit.
     */
    @Override
    protected void onPause() {
        mOtpText.setText("");
        super.onPause();
    }

    /**
     * Single dispatcher for every response root this activity requests: getPublicKeyRs,
     * requestOtpRs, loginWalletClientRs and the three signup roots.
     */
    @Override
    public void onTaskSuccess(JSONObject rsultJson, String responseRootNode) {
        // Key storage returns early so the code the user is typing is not cleared by a background
        // key fetch.
        if (responseRootNode.equalsIgnoreCase("getPublicKeyRs")) {
            UIOperationUtils.saveValueToPreferenceName(this, "encryptionPreference", "serverPublicKey", rsultJson.optJSONObject("getPublicKeyRs").optString("serverPublicKey"));
            UIOperationUtils.saveValueToPreferenceName(this, "encryptionPreference", "cloudPublicKey", rsultJson.optJSONObject("getPublicKeyRs").optString("cloudPublicKey"));
            return;
        }
        mOtpText.setText("");
        // Every root other than requestOtpRs is treated as a login or signup response and read
        // according to mIsInLoginFlow.
        if (!responseRootNode.equalsIgnoreCase("requestOtpRs")) {
            HashMap<String, String> userInfo = new HashMap<String, String>();
            try {
                if (mIsInLoginFlow) {
                    // Copied to a final local because the nested callbacks below have their own
                    // responseRootNode parameter that would shadow this one.
                    final String resRootNode = responseRootNode;
                    String secureToken = rsultJson.getJSONObject("loginWalletClientRs").getString("secureToken");
                    // The server key saved by the getPublicKeyRs branch is read back as bytes to
                    // encrypt the secureToken before it is stored.
                    byte[] serverPublicKey = UIOperationUtils.getValueFromPreferenceName(DashOtpValidationActivity.this, "encryptionPreference", "serverPublicKey").getBytes();
                    String encryptedToken =  Cyber.encryptTokenWithPublicKey(secureToken, serverPublicKey);
                    JSONObject loginResponse = rsultJson.getJSONObject("loginWalletClientRs");
                    JSONArray objArray = loginResponse.getJSONArray("privileges");
                    String loggedInTime = UserDataManager.now();
                    UIOperationUtils.savePreferences(this,"loggedInTime",loggedInTime);
                    // Registration levels 3 and 7 are the only ones allowed past login; any other
                    // level gets the no-access dialog below.
                    int registrationLevel = loginResponse.getInt("registrationLevel");
                    //check mCashSingtelBill value is contains
                    for (int i = 0; i < objArray.length(); i++) {
                        // Privilege names map to boolean preferences, and flags are only written
                        // as true here, so a flag absent from this response keeps whatever value
                        // was stored earlier. For example, STA_Taxi_Prime sets merchantapp,
                        // merchanttaxi and all_taxi, while STA_Merchant sets merchantapp and
                        // sta_merchant. The bill privilege sets its own flag and continue skips
                        // the merchant checks for it.
                        if(objArray.get(i).equals("mCashSingtelBill"))
                        {
                            UIOperationUtils.saveBooleanPreferences(this, "mCashSingtelBill",true);
                            continue;
                        }else if(objArray.get(i).equals("STA_Merchant") || objArray.get(i).equals("STA_Merchant_Taxi") || objArray.get(i).equals("STA_Taxi_Comfort") || objArray.get(i).equals("STA_Taxi_SMRT") || objArray.get(i).equals("STA_Taxi_Prime")){
                            UIOperationUtils.saveBooleanPreferences(this, "merchantapp",true);
                        }
                        if(objArray.get(i).equals("STA_Taxi_Prime"))
                        {
                            UIOperationUtils.saveBooleanPreferences(this,"merchanttaxi",true);
                        }
                        if(objArray.get(i).equals("STA_Merchant"))
                        {
                            UIOperationUtils.saveBooleanPreferences(this, "sta_merchant",true);
                        }
                        // all_taxi covers the four taxi privileges; it later decides whether the
                        // merchant name comes from outletName or name.
                        if(objArray.get(i).equals("STA_Merchant_Taxi") || objArray.get(i).equals("STA_Taxi_Prime") || objArray.get(i).equals("STA_Taxi_Comfort") ||  objArray.get(i).equals("STA_Taxi_SMRT")) {
                            UIOperationUtils.saveBooleanPreferences(this, "all_taxi",true);
                        }

                    }
                    // The OK handler opens the signup page in a browser and closes this screen.
                    if (registrationLevel != 3 && registrationLevel != 7) {
                        DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String url = Constants.SIGNUP_URL;
                                if (!url.startsWith("https://") && !url.startsWith("http://")){
                                    url = "http://" + url;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                finish();
                            }
                        };
                        UIOperationUtils.showDialog(this,
                                Constants.getPreference("dont_have_access_startrek_key") , "Error",okOnClickListener);
                    }else {

                        // Balance defaults to 0.0 when accountSummaryVO or availableBalance is
                        // missing, and this value is passed on to every next screen.
                        double balance=0.0;
                        try {
                            balance = rsultJson.getJSONObject("loginWalletClientRs").getJSONObject("accountSummaryVO").getDouble("availableBalance");

                        } catch (JSONException e) {  }
                        final double finBalance = balance;
                        // All saved numbers are removed before this one is written, so the
                        // userList_withSecTokens preferences end up holding a single number mapped
                        // to its encrypted token.
                        UserDataManager.removeAllMSIDNFromPref(this
                                .getSharedPreferences("userList_withSecTokens",
                                        MODE_PRIVATE));
                        HashMap<String, String> map = new HashMap<>();
                        map.put(msisdn, encryptedToken);
                        UserDataManager.writeUserInfoToPref(map,
                                this
                                        .getSharedPreferences("userList_withSecTokens",
                                                MODE_PRIVATE));
                        // Records the logged-in number together with the PIN and rememberMe extras
                        // supplied by the login screen.
                        UserDataManager.writeLoggedInUser(getApplicationContext(), msisdn,
                                getIntent().getStringExtra("pin"), getIntent()
                                        .getBooleanExtra("rememberMe", false));

                        // Handles the secret-question check that runs before leaving login for
                        // non-merchant users and for merchants that also hold merchanttaxi.
                        JsonDownloadTask.JsonTaskCallbackInterface securityCallback = new JsonDownloadTask.JsonTaskCallbackInterface() {

                            @Override
                            public void onTaskSuccess(JSONObject result, String responseRootNode) {
                                if(responseRootNode.equalsIgnoreCase("checkSecretQuestionAndAnswerRs")){
                                    // Status starts at 1, so a response without a readable status
                                    // is treated as passed; only 0 sends the user to the security
                                    // screen, and any other value leaves the user here.
                                    int status = 1;
                                    try {
                                        status = result.getJSONObject("checkSecretQuestionAndAnswerRs").getInt("status");
                                    } catch (JSONException e) {}
                                    if(status == 1){
                                        // The temporary-PIN test reads the original login
                                        // response, not this check response, which is why the
                                        // captured root name is used.
                                        if (UserDataManager.isTemporaryPin(rsultJson, resRootNode)){
                                            msisdn = getIntent().getStringExtra("msisdn");
                                            Intent intent = new Intent(getApplicationContext(),
                                                    DashUserPinManagerActivity.class);
                                            intent.putExtra("msisdn", msisdn);
                                            intent.putExtra("temporaryFlag", true);
                                            intent.putExtra("Balance", finBalance);
                                            startActivity(intent);
                                        } else {
                                            // Merchant users fetch merchant info before opening
                                            // their home screen; everyone else goes straight to
                                            // DashHomeActivity.
                                            if (UIOperationUtils.getBooleanPreferences(DashOtpValidationActivity.this, "merchantapp")) {
                                                //Calling Merchant info api
                                                JsonDownloadTask.JsonTaskCallbackInterface merchantCallBack = new JsonDownloadTask.JsonTaskCallbackInterface() {
                                                    @Override
                                                    public void onTaskSuccess(JSONObject result, String responseRootNode) {
                                                        // If parsing stops at a missing key, the fields not
                                                        // yet read stay null and the merchant home still
                                                        // opens with them.
                                                        String name = null, alias = null, additionalInfo = null;
                                                        try {
                                                            JSONObject obj = result.getJSONObject("getMerchantInfoRs");
                                                            // Non-taxi merchants use outletName, which yields an
                                                            // empty string when absent, while taxi merchants
                                                            // require name and throw without it.
                                                            if(!UIOperationUtils.getBooleanPreferences(DashOtpValidationActivity.this ,"all_taxi")){
                                                                name = obj.optString("outletName");
                                                            }else {
                                                                name = obj.getString("name");
                                                            }
                                                            alias = obj.getString("alias");
                                                            additionalInfo = obj.getString("additionalInfo");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Intent intent = new Intent(DashOtpValidationActivity.this, DashMerchantHomeActivity.class);
                                                        intent.putExtra("name", name);
                                                        intent.putExtra("alias", alias);
                                                        intent.putExtra("additionalInfo", additionalInfo);
                                                        intent.putExtra("Balance", finBalance);
                                                        // isFirstLoginSuccess is set only when a home screen
                                                        // opens, not when the user is sent to the PIN
                                                        // manager or the security check.
                                                        UIOperationUtils.saveBooleanPreferences(getApplicationContext(),"isFirstLoginSuccess",true);
                                                        startActivity(intent);
                                                    }
                                                    @Override
                                                    public void onTaskFail(JSONObject resultJson, String responseRootNode) {}
                                                };

                                                // createSecVoJSON is called before the request is
                                                // built with this activity as context, so the
                                                // security header exists when createRequestJson
                                                // runs.
                                                UserDataManager.createSecVoJSON(DashOtpValidationActivity.this);
                                                String phoneNumber = UserDataManager.getLoggedInUser(getApplicationContext());
                                                JSONObject object = new JSONObject();
                                                JSONObject requestVo = new JSONObject();
                                                try {
                                                    // The merchant lookup is keyed by the logged-in
                                                    // number, sent as alias inside requestVO.
                                                    requestVo.put("alias", phoneNumber);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                JSONObject requestOTPJSON = JsonUtils.createRequestJson(
                                                        "getMerchantInfoRq",
                                                        null, null, DashOtpValidationActivity.this);
                                                try {
                                                    requestOTPJSON.getJSONObject("getMerchantInfoRq").put(
                                                            "requestVO", requestVo);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                JsonDownloadTask downloadTask = new JsonDownloadTask(
                                                        DashOtpValidationActivity.this, Constants.REQUEST_MERCHANT_INFO_HTTP_URL,
                                                        "getMerchantInfoRs");
                                                downloadTask.execute(requestOTPJSON);
                                                downloadTask.setJsonTaskCallbackInterfact(merchantCallBack);

                                            } else {
                                                Intent intent = new Intent(getApplicationContext(),
                                                        DashHomeActivity.class);
                                                intent.putExtra("Balance", finBalance);
                                                UIOperationUtils.saveBooleanPreferences(getApplicationContext(),"isFirstLoginSuccess",true);
                                                startActivity(intent);
                                            }
                                        }

                                    }else if(status == 0){
                                        // A failed secret-question check opens the security screen
                                        // with isCheckSecurity set, carrying the number and
                                        // balance.
                                        Intent securityCheckIntent  = new Intent(getApplicationContext(), ForgotPasswordSecurity.class);
                                        String  phoneNumber = UserDataManager.getLoggedInUser(getApplicationContext());
                                        securityCheckIntent.putExtra("phoneNumber", phoneNumber);
                                        securityCheckIntent.putExtra("isCheckSecurity", true);
                                        securityCheckIntent.putExtra("Balance", finBalance);
                                        startActivity(securityCheckIntent);
                                    }
                                }
                            }

                            @Override
                            public void onTaskFail(JSONObject resultJson, String responseRootNodeJson) {}
                        };
                        /*End of security question*/

                        if((UIOperationUtils.getBooleanPreferences(getApplicationContext(), "merchantapp") && UIOperationUtils.getBooleanPreferences(getApplicationContext(), "merchanttaxi")) || !UIOperationUtils.getBooleanPreferences(getApplicationContext(), "merchantapp"))
                        {
                            // Reached when the user is not a merchant, or is a merchant that also
                            // holds merchanttaxi; the secret-question check decides the next
                            // screen from its callback, and the return stops the routing below.
                            JSONObject object=new JSONObject();
                            JSONObject requestCheckJSON = JsonUtils.createRequestJson("checkSecretQuestionAndAnswerRq" , null,null,this);
                            JsonDownloadTask jd = new JsonDownloadTask(this,Constants.CHECK_SECURITY_QUESTION_HTTP_URL,"checkSecretQuestionAndAnswerRs");
                            jd.setJsonTaskCallbackInterfact(securityCallback);
                            jd.execute(requestCheckJSON);
                            return;
                        }
                        // Reaching this line means merchantapp is true and merchanttaxi false, so
                        // these users skip the secret-question check; a temporary PIN still sends
                        // them to set a new one first.
                        if (UserDataManager.isTemporaryPin(rsultJson, responseRootNode)){
                            msisdn = getIntent().getStringExtra("msisdn");
                            Intent dashUserPinManagerActivityIntent = new Intent(getApplicationContext(),
                                    DashUserPinManagerActivity.class);
                            dashUserPinManagerActivityIntent.putExtra("msisdn", msisdn);
                            dashUserPinManagerActivityIntent.putExtra("temporaryFlag", true);
                            dashUserPinManagerActivityIntent.putExtra("Balance", finBalance);
                            startActivity(dashUserPinManagerActivityIntent);
                            return;
                        }
                        // This copy of the merchant-info call runs directly rather than from the
                        // security callback, with the same name rules for taxi and non-taxi
                        // merchants.
                        if(UIOperationUtils.getBooleanPreferences(DashOtpValidationActivity.this, "merchantapp")){

                            /* Merchant Info Call */
                            JsonDownloadTask.JsonTaskCallbackInterface merchantCallBack = new JsonDownloadTask.JsonTaskCallbackInterface() {
                                @Override
                                public void onTaskSuccess(JSONObject result, String responseRootNode) {
                                    String name = null, alias = null, additionalInfo = null;
                                    try {
                                        JSONObject obj = result.getJSONObject("getMerchantInfoRs");

                                        if(!UIOperationUtils.getBooleanPreferences(DashOtpValidationActivity.this ,"all_taxi")){
                                            name = obj.optString("outletName");
                                        }else {
                                            name = obj.getString("name");
                                        }
                                        alias = obj.getString("alias");
                                        additionalInfo = obj.getString("additionalInfo");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(DashOtpValidationActivity.this, DashMerchantHomeActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("alias", alias);
                                    intent.putExtra("additionalInfo", additionalInfo);
                                    intent.putExtra("Balance", finBalance);
                                    UIOperationUtils.saveBooleanPreferences(getApplicationContext(),"isFirstLoginSuccess",true);
                                    startActivity(intent);
                                }
                                @Override
                                public void onTaskFail(JSONObject result, String responseRootNode) {}
                            };

                            UserDataManager.createSecVoJSON(DashOtpValidationActivity.this);
                            String phoneNumber = UserDataManager.getLoggedInUser(getApplicationContext());
                            JSONObject object = new JSONObject();
                            JSONObject requestVo = new JSONObject();
                            try {
                                requestVo.put("alias", phoneNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject requestOTPJSON = JsonUtils.createRequestJson(
                                    "getMerchantInfoRq", null, null,
                                    DashOtpValidationActivity.this);
                            try {
                                requestOTPJSON.getJSONObject("getMerchantInfoRq").put(
                                        "requestVO", requestVo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JsonDownloadTask downloadTask = new JsonDownloadTask(
                                    DashOtpValidationActivity.this, Constants.REQUEST_MERCHANT_INFO_HTTP_URL, "getMerchantInfoRs");
                            downloadTask.execute(requestOTPJSON);
                            downloadTask.setJsonTaskCallbackInterfact(merchantCallBack);
                            return;
                        }else {
                            // Sends the user to the regular home screen with the balance.
                            Intent dashHomeActivityIntent = new Intent(getApplicationContext(),
                                    DashHomeActivity.class);
                            dashHomeActivityIntent.putExtra("Balance", finBalance);
                            UIOperationUtils.saveBooleanPreferences(getApplicationContext(),"isFirstLoginSuccess",true);
                            startActivity(dashHomeActivityIntent);
                            return;
                        }
                    }
                }else {

                    // The root read mirrors the request sent on submit: continueRegistrationRs,
                    // then getRegisteredInfoRs, then verifyWalletClientRs. Its userInfo object
                    // becomes a string map for PersonalInfoActivity.
                    userInfo = (HashMap<String, String>) JsonUtils.getValues(rsultJson
                            .getJSONObject(mContinueRegistration ? "continueRegistrationRs" : mUserUpgrade?"getRegisteredInfoRs" : "verifyWalletClientRs")
                            .getJSONObject("userInfo"));
                    Intent intent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
                    intent.putExtra("msisdn", msisdn);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                }
            } catch (JSONException e) {
            }
        } else {
            // requestOtpRs needs no data, so only the renewed-code dialog is shown.
            UIOperationUtils.showDialog(this,
                    Constants.getPreference("otp_renewed_key") , Constants.getPreference("alert_title_key"));
        }
    }

    /**
     * Every failure clears the typed code; only the invalid-passcode error code closes the screen,
     * and other errors keep it open for another try.
     */
    @Override
    public void onTaskFail(JSONObject result, String responseRootNode) {
        mOtpText.setText("");
        int code = JsonUtils.getJsonErrorCode(result,
                responseRootNode);
        if (code == Constants.ERRORCODE_INVALID_PASSCODE) {
            finish();
        }
    }

    /**
     * Builds and sends the request for the current flow once a six-character code is entered.
     */
    private class OtpSubmitListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            UIOperationUtils.hideSoftKeyboard(DashOtpValidationActivity.this);

            	 // The length is checked again even though the button is disabled below six
            	 // characters.
            	 if (mOtpText.getText().toString().length() != 6) {
                     UIOperationUtils.showDialog(DashOtpValidationActivity.this,Constants.getPreference("invalid_otp_key") , "Error");
                 } else {

                HashMap<String, String> reuqestParams = new HashMap<String, String>();
                HashMap<String, String> bodyParams = new HashMap<String, String>();
                JSONObject mainJson;
                reuqestParams.put("otp", mOtpText
                        .getText().toString());
                // Login sends the code with the number, push registration id and push type, and
                // the PIN from the intent is passed to getBase64EncryptedPin before the request is
                // built with this activity as context.
                if (mIsInLoginFlow) {
                    // Need to call Login service

                    msisdn = getIntent()
                            .getStringExtra("msisdn");
                    reuqestParams.put("msisdn", msisdn);

                    bodyParams.put("msisdn", msisdn);
                    String pin = getIntent().getStringExtra("pin");
                    bodyParams.put("otp", mOtpText
                            .getText().toString());
                    bodyParams.put("pushId", DashVO.getInstance().getGCMRegId());
                    bodyParams.put("pushType","GCM");
                    UserDataManager.getBase64EncryptedPin(
                            DashOtpValidationActivity.this, pin,true);

                    mainJson = JsonUtils
                            .createRequestJson(
                                    "loginWalletClientRq",
                                    reuqestParams, bodyParams,
                                    DashOtpValidationActivity.this);

                } else {
                    // Need to call Verify service
                    msisdn = signup_details[0];
                    mNric = signup_details[1];
                    reuqestParams.put("msisdn", msisdn);
                    // The NRIC is sent only for plain verification; continue-registration and
                    // upgrade requests carry the number and code alone.
                    if (!mContinueRegistration && !mUserUpgrade) {
                        reuqestParams.put("nric", mNric);
                    }
                    // Request root choice: continueRegistrationRq when continuing,
                    // getRegisteredInfoRq for an upgrade, otherwise verifyWalletClientRq.
                    mainJson = JsonUtils
                            .createRequestJson(
                                    (mContinueRegistration) ? "continueRegistrationRq" : (mUserUpgrade?"getRegisteredInfoRq":"verifyWalletClientRq"),
                                    reuqestParams, null, null);
                }

                // URL and expected response root are picked by the same flag order as the request,
                // for example the login flow posts to LOGIN_WALLET_HTTP_URL and expects
                // loginWalletClientRs, and onTaskSuccess relies on that root name to read the
                // reply.
                mDownloadTask = new JsonDownloadTask(
                        DashOtpValidationActivity.this,
                        mIsInLoginFlow ? Constants.LOGIN_WALLET_HTTP_URL
                                : mContinueRegistration ? Constants.CONTINUE_REGISTRATION_HTTP_URL
                                : mUserUpgrade ? Constants.GET_REGISTEREDINFO_HTTP_URL
                                : Constants.VERIFY_WALLET_HTTP_URL,
                        mIsInLoginFlow ? "loginWalletClientRs"
                                : mContinueRegistration ? "continueRegistrationRs"
                                : mUserUpgrade ? "getRegisteredInfoRs" : "verifyWalletClientRs");
                mDownloadTask.execute(mainJson);
            }
        }
    }
}
