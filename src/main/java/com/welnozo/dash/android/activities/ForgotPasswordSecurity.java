/*
 * Handles the secret question step in two modes chosen by the isCheckSecurity extra. In the
 * forgot-PIN mode, reached from ForgotPasswordOtpValidation, it shows the question it was given
 * and sends the typed answer with the phone number as a resetPinRq. It opens ForgotPinSuccess on
 * success and on failure offers to restart code entry. In the set-question mode it fetches the
 * question list, lets the user pick one from a dialog and sends the question and answer as a
 * setSecretQuestionRq. On success it opens DashHomeActivity or, when the merchantapp preference is
 * set, fetches merchant details first and opens DashMerchantHomeActivity. The activity is the
 * callback for both submit requests, while the list and merchant requests use their own anonymous
 * callbacks.
 */
package com.welnozo.dash.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordSecurity extends BaseActivity implements View.OnClickListener, JsonDownloadTask.JsonTaskCallbackInterface {
    private String mPhoneNUmber;
    private String mSecurityQuestion;
    /**
     * Selects the mode for initialiseElements, onClick and onTaskFail; it is false unless the
     * launching intent sets it.
     */
    private boolean isCheckSecurity = false;
    /**
     * Stays null until the question list arrives, and the dropdown ignores taps while it is null.
     */
    private ArrayList<String> questList;

    private CustomFontEditText etSecurityAnswer;
    private CustomFontButton btnConfirm;
    private CustomFontTextView tvSecurityQuestion;
    private ImageView btnDropdown;
    private Intent intent;
    private RelativeLayout forgotSecurityQues;
    private ArrayAdapter<String> adapter;
    /**
     * Passed through unchanged to whichever home screen opens after a question is set.
     */
    private double balance = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_security);
        setActionBarTitle(Constants.getPreference("secret_question_title_key"));

        intent = getIntent();
        if (intent != null) {
            mSecurityQuestion = intent.getStringExtra("securityQuestion");
            mPhoneNUmber = intent.getStringExtra("phoneNumber");
            isCheckSecurity = intent.getBooleanExtra("isCheckSecurity", false);
            balance = intent.getDoubleExtra("Balance", 0.0);
        }

        tvSecurityQuestion = (CustomFontTextView) findViewById(R.id.tv_forgot_security_ques);
        btnDropdown = (ImageView) findViewById(R.id.ib_btn_dropdown);
        etSecurityAnswer = (CustomFontEditText) findViewById(R.id.et_forgot_answer_security);
        btnConfirm = (CustomFontButton) findViewById(R.id.btn_submit_confirm);
        forgotSecurityQues = (RelativeLayout) findViewById(R.id.rl_forgot_security_ques);
        btnConfirm.setOnClickListener(this);
        // The list request runs asynchronously, so initialiseElements first runs with the default
        // question and runs again once the list arrives.
        if (isCheckSecurity) {
            getSecretQuestions();
        }
        initialiseElements();
    }

    /**
     * Requests the question list with this activity passed to createRequestJson, after
     * UserDataManager.createSecVoJSON has run. The success callback copies every array entry as a
     * string into questList, shows the first entry and then calls initialiseElements. In this mode
     * initialiseElements replaces that text and mSecurityQuestion with the sec_que_1 preference
     * and registers the dropdown listener again.
     */
    private void getSecretQuestions() {
        JsonDownloadTask.JsonTaskCallbackInterface securityListCallback = new JsonDownloadTask.JsonTaskCallbackInterface() {
            @Override
            public void onTaskSuccess(JSONObject result, String responseRootNode) {
                // questList is non-null from here on, so if parsing fails partway the dropdown
                // still opens with whatever entries were added before the error.
                questList = new ArrayList<>();
                try {
                    JSONObject getSecretQuestionListRq = result.getJSONObject("getSecretQuestionListRs");
                    JSONArray res = getSecretQuestionListRq.getJSONArray("securityQuestions");
                    for (int i = 0; i < res.length(); i++) {
                        questList.add(res.get(i).toString());
                    }
                } catch (JSONException e) {
                    UIOperationUtils.showDialog(ForgotPasswordSecurity.this, Constants.getPreference("unknown_exception_text"), "Error");
                    return;
                }

                // At least one question is expected; an empty array makes get(0) throw
                // IndexOutOfBoundsException.
                tvSecurityQuestion.setText(questList.get(0).toString());
                mSecurityQuestion = questList.get(0).toString();
                initialiseElements();
            }

            // A failed list request leaves questList null, so the dropdown stays inert.
            @Override
            public void onTaskFail(JSONObject result, String responseRootNode) {

            }
        };
        UserDataManager.createSecVoJSON(this);
        JSONObject reuqestParams = new JSONObject();
        JSONObject requestGetQuestionList = JsonUtils.createRequestJson("getSecretQuestionListRq", null, null, this);
        JsonDownloadTask mDownloadTask = new JsonDownloadTask(this, Constants.GET_SECURITY_QUEST_LIST_HTTP_URL, "getSecretQuestionListRs");
        mDownloadTask.execute(requestGetQuestionList);
        mDownloadTask.setJsonTaskCallbackInterfact(securityListCallback);
    }

    /**
     * In forgot-PIN mode, shows the passed question and hides the dropdown arrow; when no question
     * arrived, it shows a dialog whose button returns to login. In set-question mode, relabels the
     * button, shows the arrow, preselects the sec_que_1 text and makes the question row open a
     * picker.
     */
    private void initialiseElements() {
        if (!isCheckSecurity) {
            if (mSecurityQuestion != null) {
                tvSecurityQuestion.setText(mSecurityQuestion.toString());
            } else {
                UIOperationUtils.showDialog(ForgotPasswordSecurity.this, Constants.getPreference("secretqsn"), "Dash", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.bringLoginActivityToFront(ForgotPasswordSecurity.this, false, false, "");
                    }
                });
            }
            btnDropdown.setVisibility(View.GONE);

        } else {
            btnConfirm.setText("OK");
            btnDropdown.setVisibility(View.VISIBLE);


            tvSecurityQuestion.setText(Constants.getPreference("sec_que_1"));
            mSecurityQuestion = tvSecurityQuestion.getText().toString();
            forgotSecurityQues.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (questList == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordSecurity.this);
                    adapter = new ArrayAdapter<String>(ForgotPasswordSecurity.this, R.layout.security_question_list_item, questList);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index, and the adapter shows questList in
                            // order, so index 2 selects the third question.
                            mSecurityQuestion = questList.get(which).toString();
                            tvSecurityQuestion.setText(mSecurityQuestion);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }

    }

    /**
     * In set-question mode both a non-empty question and a non-empty answer are needed; in
     * forgot-PIN mode only the answer is checked. Empty input sends nothing and shows no message.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_confirm:
                String securityAnswer = etSecurityAnswer.getText().toString();
                if (isCheckSecurity) {
                    if (mSecurityQuestion != null && !mSecurityQuestion.isEmpty()) {
                        if (securityAnswer != null && !securityAnswer.isEmpty()) {
                            HashMap<String, String> reuqestParams = new HashMap<String, String>();
                            JSONObject requestJson = new JSONObject();
                            reuqestParams.put("question", mSecurityQuestion);
                            reuqestParams.put("answer", securityAnswer);
                            // This request passes the activity as the last createRequestJson
                            // argument and sends no msisdn. The resetPinRq below passes null
                            // instead and identifies the user by msisdn.
                            JSONObject requestSetAnswerJSON = JsonUtils.createRequestJson("setSecretQuestionRq", reuqestParams, null, this);

                            JsonDownloadTask mDownloadTask = new JsonDownloadTask(this, Constants.SET_SECURITY_QUESTION_HTTP_URL, "setSecretQuestionRs");
                            mDownloadTask.execute(requestSetAnswerJSON);
                            mDownloadTask.setJsonTaskCallbackInterfact(this);
                        }
                    }
                } else {

                    if (securityAnswer != null && !securityAnswer.isEmpty()) {

                        HashMap<String, String> reuqestParams = new HashMap<String, String>();
                        JSONObject requestJson = new JSONObject();
                        reuqestParams.put("msisdn", mPhoneNUmber);
                        reuqestParams.put("secretAnswer", securityAnswer);
                        JSONObject requestOTPJSON = JsonUtils.createRequestJson("resetPinRq", reuqestParams, null, null);
                        JsonDownloadTask mDownloadTask = new JsonDownloadTask(this, Constants.RESET_PIN_URL, "resetPinRs");
                        mDownloadTask.execute(requestOTPJSON);
                        mDownloadTask.setJsonTaskCallbackInterfact(this);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Branches on the reply's root node: resetPinRs opens ForgotPinSuccess without finishing this
     * screen, and setSecretQuestionRs moves on to a home screen. Any other root is ignored.
     */
    @Override
    public void onTaskSuccess(JSONObject result, String responseRootNode) {
        if (responseRootNode.equalsIgnoreCase("resetPinRs")) {
            UIOperationUtils.hideSoftKeyboard(this);
            Intent successIntent = new Intent(this, ForgotPinSuccess.class);
            startActivity(successIntent);
        } else if (responseRootNode.equalsIgnoreCase("setSecretQuestionRs")) {
            // The merchantapp preference picks the destination: a regular user goes straight to
            // DashHomeActivity, while a merchant first needs a getMerchantInfoRq.
            boolean taxiUser = UIOperationUtils.getBooleanPreferences(ForgotPasswordSecurity.this, "merchantapp");
            if (!taxiUser) {
                UIOperationUtils.hideSoftKeyboard(this);
                Intent intent = new Intent(this, DashHomeActivity.class);
                // Privileges are taken from the setSecretQuestionRs reply and stored before the
                // home screen starts.
                UserDataManager.setUserPriviliges(result, this);
                intent.putExtra("Balance", balance);
                startActivity(intent);
                finish();

            } else {
                JsonDownloadTask.JsonTaskCallbackInterface merchantCallBack = new JsonDownloadTask.JsonTaskCallbackInterface() {

                    @Override
                    public void onTaskSuccess(JSONObject result, String responseRootNode) {
                        JSONObject obj = null;
                        String name = null, aliasName = null, additionalInfo = null;
                        try {
                            obj = result.getJSONObject("getMerchantInfoRs");
                            // When all_taxi is false, outletName is read with optString, which
                            // yields an empty string if absent; otherwise name is read with
                            // getString, which throws if absent. Any throw skips the remaining
                            // reads, so a missing alias, for example, leaves aliasName and
                            // additionalInfo null in the extras.
                            if (!UIOperationUtils.getBooleanPreferences(ForgotPasswordSecurity.this, "all_taxi"))
                                name = obj.optString("outletName");
                            else
                                name = obj.getString("name");
                            aliasName = obj.getString("alias");
                            additionalInfo = obj.getString("additionalInfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ForgotPasswordSecurity.this, DashMerchantHomeActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("alias", aliasName);
                        intent.putExtra("additionalInfo", additionalInfo);
                        intent.putExtra("Balance", balance);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onTaskFail(JSONObject result, String responseRootNode) {

                    }
                };
                JSONObject reuqestParams = new JSONObject();
                JSONObject requestVo = new JSONObject();
                try {
                    // The phone number from the intent is sent as the merchant alias inside
                    // requestVO.
                    requestVo.put("alias", mPhoneNUmber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject requestMerchantInfoJSON = JsonUtils.createRequestJson("getMerchantInfoRq", null,
                        null, this);
                try {
                    // requestVO is inserted under the getMerchantInfoRq node of the built request.
                    // If that node is absent, the trace is printed and the request goes out
                    // without it.
                    requestMerchantInfoJSON.getJSONObject("getMerchantInfoRq").put("requestVO", requestVo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonDownloadTask downloadTask = new JsonDownloadTask(this, Constants.REQUEST_MERCHANT_INFO_HTTP_URL,
                        "getMerchantInfoRs");
                downloadTask.execute(requestMerchantInfoJSON);
                downloadTask.setJsonTaskCallbackInterfact(merchantCallBack);
            }
        }
    }

    /**
     * Only forgot-PIN mode reacts to a failure, with a non-cancelable dialog that offers to retry.
     * Yes reopens ForgotPasswordOtpValidation with isRepeatForgotPin, which at once requests a new
     * code, and finishes this screen; No returns to login. In set-question mode a failure shows
     * nothing here.
     */
    @Override
    public void onTaskFail(JSONObject result, String responseRootNode) {
        UIOperationUtils.hideSoftKeyboard(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if (!isCheckSecurity) {
            alertDialogBuilder.setMessage(Constants.getPreference("alert_wrong_answer"))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent forgotPinOtpIntent = new Intent(ForgotPasswordSecurity.this, ForgotPasswordOtpValidation.class);
                            forgotPinOtpIntent.putExtra("phoneNumber", mPhoneNUmber);
                            forgotPinOtpIntent.putExtra("isRepeatForgotPin", true);
                            startActivity(forgotPinOtpIntent);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CommonUtilities.bringLoginActivityToFront(ForgotPasswordSecurity.this, false, false, "");
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            // Also blocks dismissal by an outside tap, so the user must pick Yes or No.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        }

    }

}
