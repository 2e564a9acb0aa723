/*
 * Starts PIN recovery: the user enters a mobile number and an id number, which are checked, the
 * number is put into a "65"-prefixed form and a "validateIdRq" request is sent to the VALIDATE_ID
 * endpoint. A "validateIdRs" success opens ForgotPasswordOtpValidation with the normalized number;
 * a failure clears both fields and hides the keyboard.
 */
package com.welnozo.dash.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener, JsonDownloadTask.JsonTaskCallbackInterface {
	private CustomFontButton btnSubmit;
	private CustomFontEditText etUserPhoneNum, etUserNric;
	private String mUserPhoneNumber;
	private String mUserNric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_pin_screen);
		setActionBarTitle(Constants.getPreference("forgot_pin_title_key"));
		etUserPhoneNum = (CustomFontEditText) findViewById(R.id.et_forgot_phone_num);
		etUserNric = (CustomFontEditText) findViewById(R.id.et_forgot_nric);
		btnSubmit = (CustomFontButton) findViewById(R.id.btn_submit_forgotpin);
		btnSubmit.setOnClickListener(this);

		// Prefills the phone field from the caller, removing any "tel:" part, e.g. "tel:91234567"
		// becomes "91234567".
		String singtel_msisdn = getIntent().getStringExtra("singtel_msisdn");
		if (singtel_msisdn != null)
			etUserPhoneNum.setText(singtel_msisdn.contains("tel:") ? singtel_msisdn
					.replace("tel:", "") : singtel_msisdn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_forgotpin:
			mUserPhoneNumber = etUserPhoneNum.getText().toString();
			mUserNric = etUserNric.getText().toString();
			// Shows the invalid-number dialog when the id is empty or the phone does not match the
			// optional "65"/"+65" prefix plus eight digits starting with 8 or 9.
			if ((mUserPhoneNumber == null)
					|| (mUserNric.isEmpty())
					|| !mUserPhoneNumber
							.matches("^(^[\\+]?65)?[89]\\d{7}$")) {

				String errorMessage = Constants
						.getPreference("invalid_MSISDN_key");
				UIOperationUtils.showDialog(this, errorMessage, "Error");
			} else {
				// "+6591234567" and "91234567" both end up as "6591234567", so the server always
				// gets the country code without a plus sign.
				mUserPhoneNumber=mUserPhoneNumber.startsWith("+")?mUserPhoneNumber.substring(1):mUserPhoneNumber;
				mUserPhoneNumber=mUserPhoneNumber.startsWith("65")?mUserPhoneNumber:"65"+mUserPhoneNumber;
				HashMap<String, String> reuqestParams = new HashMap<String, String>();
				JSONObject otpRequestJSON = new JSONObject();
				reuqestParams.put("msisdn", mUserPhoneNumber);
				reuqestParams.put("idNumber", mUserNric);
				otpRequestJSON = JsonUtils.createRequestJson("validateIdRq",
						reuqestParams, null, null);

				JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,
						Constants.VALIDATE_ID, "validateIdRs");
				mDownloadTask.execute(otpRequestJSON);
				mDownloadTask.setJsonTaskCallbackInterfact(this);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		// Only the "validateIdRs" reply moves on to the OTP screen; any other root node is
		// ignored.
		if (responseRootNode.equalsIgnoreCase("validateIdRs")) {
			Intent forgotPinOtpIntent = new Intent(this,
					ForgotPasswordOtpValidation.class);
			forgotPinOtpIntent.putExtra("phoneNumber", mUserPhoneNumber);
			startActivity(forgotPinOtpIntent);
		}
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
			// Clears both fields so the user has to enter them again after a failed validation.
			etUserPhoneNum.setText("");
			etUserNric.setText("");
			UIOperationUtils.hideSoftKeyboard(this);
	}

}
