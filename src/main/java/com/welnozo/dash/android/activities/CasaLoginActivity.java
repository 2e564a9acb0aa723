/*
 * Runs a two-step SOAP bank login. Submit sends getPreE2ELoginParameters. Its reply supplies the
 * nonce, modulus and exponent used to encrypt the password, plus a nonce for the login request
 * that follows. The login reply picks MASTokenActicity or ValidateCasaOtpActivity and forwards the
 * login data together with this activity's own extras. The progress dialog is created on submit
 * and dismissed on the login reply or on any failure.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
import com.welnozo.dash.android.factory.PreE2ELogin;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.SoapRequestCreatorUtil;
import com.welnozo.dash.android.utils.SoapResponseParser;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.utils.XmlDownloadTask;

public class CasaLoginActivity extends BaseActivity implements XmlDownloadTask.XmlTaskCallbackInterface{
	private Button loginButton;
	private EditText userId;
	private EditText password;
	Resources resources;
	private String TAG = "CasaLoginActivity";
	private ProgressDialog mProgressDialog;
	/**
	 * Copied from the launching extras and forwarded unchanged to the next screen. It stays null
	 * when the intent has no extras.
	 */
	private Boolean isFromMove;
	private Boolean isoff = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.casa_login_activity);

		resources = getResources();
		setActionBarTitle(Constants.getPreference("bank_login_title_key"));
		loginButton = (Button) findViewById(R.id.casa_login_submitButton);
		loginButton.setOnClickListener(submitListener);
		userId = (EditText) findViewById(R.id.casa_login_userId);
		password = (EditText) findViewById(R.id.casa_login_userPassword);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromMove = extras.getBoolean("isFromMove");
			isoff = extras.getBoolean("isoff");
			if (extras.getBoolean("isAutoTopUp")) {
				TextView header = (TextView) findViewById(R.id.casa_login_HeaderText);
				header.setText(Constants
						.getPreference("casa_login_header_auto_topup"));

			}
		}
	}

	/**
	 * Clears the password whenever the screen returns, so an earlier entry is never shown again.
	 */
	@Override
	protected void onResume() {
		password.setText("");
		super.onResume();
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disables the button for 2000 ms to block repeated taps from sending duplicate
			// requests. The handler re-enables it whatever the outcome.
			loginButton.setEnabled(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loginButton.setEnabled(true);
				}
			}, 2000);

			UIOperationUtils.hideSoftKeyboard(CasaLoginActivity.this);
			if (userId.getText().toString().length() != 0
					&& password.getText().toString().length() != 0) {
				SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
				requestObj
						.setClientContext("SG", "ST", "stuser", "password");
				// The first request has empty service and user contexts because no session or
				// nonce exists yet.
				requestObj.setServiceContext("", "", "");
				requestObj.setUserContext("", "", "en_US");
				requestObj.setRequestWithHeader();
				requestObj.setMethodName("getPreE2ELoginParameters");
				String request = requestObj.getSoapRequest();

				mProgressDialog = new ProgressDialog(CasaLoginActivity.this);
				mProgressDialog.setIndeterminate(true);
				Resources res = getResources();
				Drawable drawable = res
						.getDrawable(R.anim.loader_hero_animation);
				mProgressDialog.setIndeterminateDrawable(drawable);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Wait..");
				mProgressDialog.show();

				XmlDownloadTask task = new XmlDownloadTask(
						CasaLoginActivity.this, Constants.SOAP_BASE_URL,
						"getPreE2ELoginParameters");
				task.execute(request);

			} else {

				// if user name or password is empty.
				UIOperationUtils.showDialog(CasaLoginActivity.this, Constants
						.getPreference("invalid_username_password_key"), "Enter Valid credentials");
			}
		}
	};

	@Override
	public void onTaskSuccess(String result, String methodName) {
		PreE2ELogin params;
		String encryptedPassword;
		String sha1UserId;
		String nonceForNextrequest;
		String request;
		SoapRequestCreatorUtil requestObj;
		XmlDownloadTask task;

		if (methodName.equalsIgnoreCase("getPreE2ELoginParameters")) {
			params = SoapResponseParser.getPreLoginParams(result);
			// The encrypted value is the server nonce followed directly by the password, so nonce
			// "abc" and password "pw" encrypt "abcpw" with the returned modulus and exponent.
			encryptedPassword = UserDataManager
					.getEncrypted2FaPassword(params.nonce
							+ password.getText().toString(),
							params.modulus, params.exponent);

			// The user id is sent as the hex form of its message digest, not as typed.
			sha1UserId = UserDataManager.bytesToHex(UserDataManager
					.getMessageDigestInBytes(userId.getText().toString()));
			// The nonce from the first reply is sent in the login request's service context.
			nonceForNextrequest = SoapResponseParser.getSoapResponseNonce(result);
			requestObj = new SoapRequestCreatorUtil();
			requestObj
					.setClientContext("SG", "ST", "stuser", "password");
			requestObj.setServiceContext("", "", nonceForNextrequest);
			requestObj.setUserContext("", "", "en_US");
			requestObj.setLoginRequest(encryptedPassword, sha1UserId);
			requestObj.setCasaLoginRequest();
			requestObj.setMethodName("login");
			request = requestObj.getSoapRequest();

			task = new XmlDownloadTask(this,
					Constants.SOAP_BASE_URL, "login");
			task.execute(request);

			
		} else if (methodName.equalsIgnoreCase("login")) {
			mProgressDialog.dismiss();
			final CasaLoginResponseData loginData = SoapResponseParser
					.getLoginResponseData(result);
			Intent intent;
			// The MAS token screen is chosen only when twoFAType is CT (ignoring case) and both
			// token parameters are non-empty; otherwise the OTP screen is used.
			if (loginData.twoFAType != null
					&& loginData.twoFAType.equalsIgnoreCase("CT")
					&& !loginData.masTokenParam1.equals("")
					&& !loginData.masTokenParam2.equals("")) {
				intent = new Intent(CasaLoginActivity.this,
						MASTokenActicity.class);
			} else {
				intent = new Intent(CasaLoginActivity.this,
						ValidateCasaOtpActivity.class);
			}
			intent.putExtra("CasaLoginData", loginData);
			intent.putExtra("CasaUserId", userId.getText().toString());
			intent.putExtra("PreviousResponseNonce",
					SoapResponseParser.getSoapResponseNonce(result));
			intent.putExtra("isFromMove", isFromMove);
			intent.putExtra("isoff", isoff);
			intent.putExtra("CashInAmount",getIntent().getStringExtra("CashInAmount"));
			// These launching extras are copied after the explicit ones, so a launching extra with
			// the same key, such as CashInAmount, overrides the value set above.
			if (getIntent() != null)
				intent.putExtras(getIntent());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Finishing here means back from the next screen does not return to this login form.
			finish();
		}
	}

	/**
	 * A failure in either step clears the password and shows errorString, or "Error" when none is
	 * given.
	 */
	@Override
	public void onTaskFail(String result, String methodName,String errorString) {
		mProgressDialog.dismiss();
		password.setText("");
		String errorMessage = errorString == null ? "Error" : errorString;
		UIOperationUtils.showDialog(CasaLoginActivity.this, errorMessage,
				"Error");
	}
}
