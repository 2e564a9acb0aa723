/*
 * Collects the six-digit one-time code in the PIN reset flow and sends it with the phone number to
 * the server to obtain the user's secret question, then opens ForgotPasswordSecurity with that
 * question and number. onCreate reads the phone number and flags from the launching intent and
 * wires the dotted code field, the submit button and the resend button. When the screen is
 * reopened after a wrong secret answer, it requests a fresh code at once. The submit button stays
 * disabled until exactly six characters are entered. The activity is the callback for the question
 * request: onTaskSuccess branches on the response root node, and onTaskFail closes the screen on
 * an invalid passcode error.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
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
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DottedLayoutFocusListener;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordOtpValidation extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {

    private static final String TAG = DashOtpValidationActivity.class.getName();
    private boolean mIsInLoginFlow;
    private BroadcastReceiver mFinishActionReceiver;
    private JsonDownloadTask mDownloadTask;
    private String msisdn;
    private String securityQuestion;
    private EditText mOtpText;
    private CustomFontButton mSubmitButton;
    private CustomFontButton mRenewOtpButton;
    private boolean mContinueRegistration;
    private boolean mUserUpgrade;
    private String[] signup_details;
    private PasswordTextWatcher pwdWatcher;
    private LinearLayout mDotsLayout;
    private Animation loginBtnFadeInAnim;
    private String mUserPhoneNumber;
    private Intent intent;
    private boolean isRepeatForgotPin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_layout);
        loginBtnFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.login_btn_fade_in);
        setActionBarTitle(Constants.getPreference("authentication_key"));

        // The phoneNumber extra becomes the msisdn for both the resend request and the question
        // request. isRepeatForgotPin defaults to false, so only a caller that sets it triggers the
        // automatic resend below.
        intent = getIntent();
        if (intent != null) {
            mUserPhoneNumber = intent.getStringExtra("phoneNumber");
            isRepeatForgotPin = intent.getBooleanExtra("isRepeatForgotPin", false);
        }
        // The returned receiver is kept so onDestroy can unregister it.
        mFinishActionReceiver = CommonUtilities.registerForFinishBroadcast(this);
        Intent data = getIntent();
        mIsInLoginFlow = data.getBooleanExtra("isInLoginFlow", false);
        signup_details = data.getStringArrayExtra("signup_details");
        mContinueRegistration = data.getBooleanExtra("ContinueRegistation", false);
        if (!mContinueRegistration)
            mUserUpgrade = data.getBooleanExtra("UserUpgrade", false);

        mSubmitButton = (CustomFontButton) findViewById(R.id.Auth_Submit_Button);
        mRenewOtpButton = (CustomFontButton) findViewById(R.id.renew_dash_otp);
        mDotsLayout = (LinearLayout) findViewById(R.id.dottedPwdLayout);
        mOtpText = (EditText) findViewById(R.id.Auth_code);
        mOtpText.setOnFocusChangeListener(new DottedLayoutFocusListener(mDotsLayout));
        mOtpText.setFocusableInTouchMode(true);
        mOtpText.requestFocus();
        // Gives each dot view its index as its id, so the first dot gets id 0, the second id 1 and
        // so on.
        for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
            mDotsLayout.getChildAt(i).setId(i);

        }
        // This watcher and the one added by submitButtomEnablingLogic both listen to the same
        // field, so each keystroke reaches both.
        pwdWatcher = new PasswordTextWatcher(mOtpText, mDotsLayout, this);
        mOtpText.addTextChangedListener(pwdWatcher);

        //validate the OTP code length before submitting for request
        mSubmitButton.setOnClickListener(new OtpSubmitListner());
        // Resending builds a requestOtpRq that carries only the msisdn; the typed code is not
        // sent.
        mRenewOtpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIOperationUtils.hideSoftKeyboard(ForgotPasswordOtpValidation.this);
                HashMap<String, String> reuqestParams = new HashMap<String, String>();
                reuqestParams.put("msisdn", mUserPhoneNumber);
                JSONObject requestJSON = JsonUtils.createRequestJson("requestOtpRq", reuqestParams, null, null);
                // Remove the encrypted PIN from the securityVO header if present
                try {
                    // If the built request lacks a header or securityVO object, getJSONObject
                    // throws, the trace is printed and the request is still sent as built.
                    JSONObject securityVOObj = requestJSON.getJSONObject("header").getJSONObject("securityVO");
                    if (securityVOObj.has("encryptedPin"))
                        securityVOObj.remove("encryptedPin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonDownloadTask jd = new JsonDownloadTask(ForgotPasswordOtpValidation.this, Constants.REQUEST_OTP_HTTP_URL, "requestOtpRs");
                jd.execute(requestJSON);
            }
        });
        // ForgotPasswordSecurity reopens this screen with isRepeatForgotPin set after a wrong
        // secret answer; the same request as the resend button is then sent without waiting for a
        // tap.
        if (isRepeatForgotPin) {
            UIOperationUtils.hideSoftKeyboard(ForgotPasswordOtpValidation.this);
            HashMap<String, String> reuqestParams = new HashMap<String, String>();
            reuqestParams.put("msisdn", mUserPhoneNumber);
            JSONObject requestJSON = JsonUtils.createRequestJson("requestOtpRq", reuqestParams, null, null);
            // Remove the encrypted PIN from the securityVO header if present
            try {
                JSONObject securityVOObj = requestJSON.getJSONObject("header").getJSONObject("securityVO");
                if (securityVOObj.has("encryptedPin"))
                    securityVOObj.remove("encryptedPin");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonDownloadTask jd = new JsonDownloadTask(ForgotPasswordOtpValidation.this, Constants.REQUEST_OTP_HTTP_URL, "requestOtpRs");
            jd.execute(requestJSON);
        }
        submitButtomEnablingLogic(mOtpText);
    }

    /**
     * Starts the submit button disabled and greyed, then a watcher toggles it on each text change:
     * typing the fifth digit leaves it disabled, the sixth enables it in the blue style, and
     * deleting one disables it again.
     */
    private void submitButtomEnablingLogic(EditText et) {
        mSubmitButton.setAnimation(loginBtnFadeInAnim);
        mSubmitButton.setBackgroundResource(R.drawable.login_disabled);
        mSubmitButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
        mSubmitButton.setEnabled(false);
        et.setFocusableInTouchMode(true);
        et.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the length is checked here; the characters themselves are not checked.
                if (s.length() == 6) {
                    mSubmitButton.setEnabled(true);
                    mSubmitButton.setAnimation(loginBtnFadeInAnim);
                    mSubmitButton.setBackgroundResource(R.drawable.blue_btn);
                    mSubmitButton.setTextColor(Color.WHITE);

                } else {
                    mSubmitButton.setEnabled(false);
                    mSubmitButton.setAnimation(loginBtnFadeInAnim);
                    mSubmitButton
                            .setBackgroundResource(R.drawable.login_disabled);
                    mSubmitButton.setTextColor((getResources()
                            .getColor(R.color.loginbutton_color)));

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishActionReceiver != null) {
            unregisterReceiver(mFinishActionReceiver);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the code when the screen leaves the foreground also fires both watchers, so the
        // button is disabled again on return.
        mOtpText.setText("");
        super.onPause();
    }

    private class OtpSubmitListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UIOperationUtils.hideSoftKeyboard(ForgotPasswordOtpValidation.this);
            // The length is checked again on click, and the invalid_otp_key dialog is shown
            // instead of sending, even though the button is normally only enabled at six
            // characters.
            if (mOtpText.getText().toString().length() != 6) {
                UIOperationUtils.showDialog(ForgotPasswordOtpValidation.this, Constants.getPreference("invalid_otp_key"), "Error");
            } else {
                // send the request json for server
                HashMap<String, String> reuqestParams = new HashMap<String, String>();
                JSONObject requestJson = new JSONObject();
                reuqestParams.put("msisdn", mUserPhoneNumber);
                reuqestParams.put("otp", mOtpText.getText().toString());
                // The question request carries the msisdn and the typed code under the
                // getSecretQuestionRq root.
                JSONObject requestOTPJSON = JsonUtils.createRequestJson("getSecretQuestionRq", reuqestParams, null, null);

                JsonDownloadTask mDownloadTask = new JsonDownloadTask(ForgotPasswordOtpValidation.this, Constants.GET_SECURITY_QUESTION_URL, "getSecretQuestionRs");
                mDownloadTask.execute(requestOTPJSON);
                // Registering this activity routes the getSecretQuestionRs reply to onTaskSuccess
                // and errors to onTaskFail.
                mDownloadTask.setJsonTaskCallbackInterfact(ForgotPasswordOtpValidation.this);

            }
        }

    }


    @Override
    public void onTaskSuccess(JSONObject rsultJson, String responseRootNode) {
        // The code is cleared on every reply, so a fresh code must be typed after any response.
        mOtpText.setText("");
        if (responseRootNode.equalsIgnoreCase("getSecretQuestionRs")) {
            try {
                // If the root or the secretQuestion field is missing, the exception is swallowed
                // and securityQuestion keeps its earlier value, which is null on a first attempt.
                // ForgotPasswordSecurity then shows its secretqsn dialog and returns to login.
                JSONObject getSecretQuestionRs = rsultJson.getJSONObject("getSecretQuestionRs");
                securityQuestion = (getSecretQuestionRs.getString("secretQuestion"));
            } catch (JSONException e) {
            }
            Intent securityIntent = new Intent(this, ForgotPasswordSecurity.class);
            securityIntent.putExtra("securityQuestion", securityQuestion);
            securityIntent.putExtra("phoneNumber", mUserPhoneNumber);
            startActivity(securityIntent);
        } else {
            // Any other root node shows the code-renewed alert.
            UIOperationUtils.showDialog(ForgotPasswordOtpValidation.this, Constants.getPreference("otp_renewed_key"), Constants.getPreference("alert_title_key"));
        }
    }


    @Override
    public void onTaskFail(JSONObject result, String responseRootNode) {
        mOtpText.setText("");
        // Only an invalid passcode error closes the screen; any other failure keeps it open with
        // an empty field.
        int errorCode = JsonUtils.getJsonErrorCode(result, responseRootNode);
        if (errorCode == Constants.ERRORCODE_INVALID_PASSCODE) {
            finish();
        }
    }


}
