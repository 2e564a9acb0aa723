/*
 * Runs a one-time-code check for a CASA session and chains the SOAP and JSON calls that follow it
 * through the two task callback interfaces. The submit listener sends validateOTP with the nonce
 * handed over by the previous screen, and each successful SOAP response passes its own nonce into
 * the next request. onTaskSuccess dispatches on the method name: validateOTP leads to
 * getAccountList, or straight to the JSON setAutosweepIn call when auto cash-in is being switched
 * off. The account count then picks the next screen or a cashInAutoSetup/cashInSwitchOff call,
 * whose success also ends in setAutosweepIn. Failures reach the matching onTaskFail, which shows
 * an error dialog.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.factory.CasaAccount;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DottedLayoutFocusListener;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.SoapRequestCreatorUtil;
import com.welnozo.dash.android.utils.SoapResponseParser;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.utils.XmlDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCasaOtpActivity extends BaseActivity implements
		XmlDownloadTask.XmlTaskCallbackInterface,JsonDownloadTask.JsonTaskCallbackInterface {
	private Button bckBtn;
	private CustomFontButton mSubmitButton,mRenewOtpButton;
	private static final String TAG = ValidateCasaOtpActivity.class.getName();

	private LinearLayout mDotsLayout;
	private EditText mOtpText;

	private String userId;
	private String mLoggedInUser;
	/**
	 * Supplies sessionId and securityCode to every request's user context and service token, so
	 * the launching screen has to pass CasaLoginData.
	 */
	private CasaLoginResponseData loginData;
	/**
	 * Nonce sent with validateOTP and renewOTP; each renewOTP response replaces it, so the next
	 * submit uses the newest one.
	 */
	private String previousResponseNonce;
	private Boolean isFromMove;
	private Boolean isoff;

	/**
	 * Filled from the getAccountList response; its size alone decides which screen comes next.
	 */
	private ArrayList<CasaAccount> accounts;

	/**
	 * Shown when validateOTP or renewOTP is sent, and dismissed by every SOAP failure and by
	 * several success branches.
	 */
	private ProgressDialog pDialog;
	private String cashInAmount;
	private ImageButton mCancelButton;
	private LinearLayout mcancelLayout;
	private Bundle autoCashInSetupData;
	private Animation loginBtnFadeInAnim;

	private Intent	mIntent = null;
	private PasswordTextWatcher pwdWatcher; 
	/**
	 * Last JSON success result and its root node; they stay null and empty until a JSON call
	 * succeeds, and are reused by the setAutosweepInRs failure dialog to go home.
	 */
	private JSONObject res=null;
	private String resp ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_casa_otp_layout);

		setActionBarTitle(Constants.getPreference("authentication_key"));

		Intent intent = getIntent();
		
		loginBtnFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_btn_fade_in);

		// The nonce, session data and user id read here feed every request built by
		// getRequestobject and the logout call.
		this.loginData = (CasaLoginResponseData)intent.getSerializableExtra("CasaLoginData");
		this.previousResponseNonce = intent.getStringExtra("PreviousResponseNonce");
		this.isFromMove =  intent.getBooleanExtra("isFromMove", false);
		this.isoff =  intent.getBooleanExtra("isoff", false);

		this.userId = intent.getStringExtra("CasaUserId");
		
		mSubmitButton = (CustomFontButton) findViewById(R.id.validateCasaOtp_Submit_Button);
		mRenewOtpButton = (CustomFontButton)findViewById(R.id.validateCasaOtp_renewOtp_Button);
		mLoggedInUser = UserDataManager.getLoggedInUser(getApplicationContext());

		mDotsLayout = (LinearLayout)findViewById(R.id.dottedPwdLayout);

		this.mOtpText = (EditText)findViewById(R.id.validateCasaOtp_code);
		this.mOtpText.setOnFocusChangeListener(new DottedLayoutFocusListener(mDotsLayout));

		mOtpText.setFocusableInTouchMode(true);
		mOtpText.requestFocus();

		// Not cancelable by touch or back, so the user cannot dismiss it while a request is
		// running.
		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.loader_hero_animation));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

		this.pDialog.setMessage("Wait..");

		mcancelLayout = (LinearLayout)findViewById(R.id.home_cancel_layout);
		mcancelLayout.setVisibility(View.VISIBLE);
		mcancelLayout.setEnabled(true);
		mCancelButton = (ImageButton) findViewById(R.id.cancel_btn);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Runs the shared cancel handling first, then fires logout on a background thread,
				// then closes this screen.
				CommonUtilities.getCasaCancelListener(pDialog, ValidateCasaOtpActivity.this).onClick(v);
				callingLogoutService();
				finish();
				
			}
		});

		bckBtn = (Button) findViewById(R.id.home_up_layout);
		// With the up button hidden and onBackPressed doing nothing, the screen is left only
		// through cancel or a completed flow.
		bckBtn.setVisibility(View.GONE);
		bckBtn.setEnabled(false);

		// Gives each dot view an id equal to its position, 0 to childCount-1, before the watcher
		// is attached to the layout.
		for (int i = 0; i < this.mDotsLayout.getChildCount(); i++) {
			this.mDotsLayout.getChildAt(i).setId(i);
		}
		pwdWatcher = new PasswordTextWatcher(mOtpText, mDotsLayout, this);
		this.mOtpText.addTextChangedListener(pwdWatcher);

		this.mSubmitButton.setOnClickListener(new OtpSubmitListner());
		this.mRenewOtpButton.setOnClickListener(new RenewOtpSubmitListener());
		// Submit starts disabled and is enabled only by the watcher added in
		// submitButtomEnablingLogic.
		submitButtomEnablingLogic(mOtpText);
	}
	
	/**
	 * Applies the disabled style first, then adds a watcher that re-styles the button on every
	 * change: enabled only at exactly six characters, so 5 disables, 6 enables and 7 disables
	 * again.
	 */
	private void submitButtomEnablingLogic(EditText et){
		
		mSubmitButton.setAnimation(loginBtnFadeInAnim);
		mSubmitButton.setBackgroundResource(R.drawable.login_disabled);
		mSubmitButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
		mSubmitButton.setEnabled(false);
		et.setFocusableInTouchMode(true);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() == 6)
				{
					mSubmitButton.setEnabled(true);
					mSubmitButton.setAnimation(loginBtnFadeInAnim);
					mSubmitButton
					.setBackgroundResource(R.drawable.blue_btn);
					mSubmitButton.setTextColor(Color.WHITE);
				}
				else{
					mSubmitButton.setEnabled(false);
					mSubmitButton.setAnimation(loginBtnFadeInAnim);
					mSubmitButton
					.setBackgroundResource(R.drawable.login_disabled);
					mSubmitButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	protected void onResume() {
		// Clears any code on each resume; the text change also runs the length watcher, which
		// disables submit again.
		if(mOtpText.getVisibility()==View.VISIBLE){
			mOtpText.setText("");
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored so the flow cannot be left mid-request.
		return;
	}

	
	/**
	 * Builds a SOAP request with a fresh random number, a token derived from that number, the
	 * given nonce and the user/session context; every SOAP call except logout starts here.
	 */
	private SoapRequestCreatorUtil getRequestobject(String nonce, String methodName){
		String random = String.valueOf(UserDataManager.getRandomNumber());
		SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
		requestObj.setClientContext("SG", "ST", "stuser", "password");
		requestObj.setServiceContext(random, this.getServiceContextToken(random), nonce);
		requestObj.setUserContext(userId, loginData.sessionId, "en_US");
		requestObj.setMethodName(methodName);
		
		return requestObj;
	}
	
	@Override
	public void onTaskSuccess(String result, String methodName) {
		if (methodName.equalsIgnoreCase("validateOTP")) {
			// check if this call is from the auto cash in screen and if yes make the api in json
			String autosweepOnOff=null;
			// The auto cash-in bundle is optional, so onoff is read only when it is present.
			if (getIntent().getBundleExtra("autoCashInSetupData")!= null) {
				autosweepOnOff = getIntent().getBundleExtra("autoCashInSetupData").getString("onoff");
			}
			// onoff "0" means switching off, so the account list is skipped; because both
			// ternaries test for "1", the request carries limit "0" and amount 0.
			if (autosweepOnOff!=null && autosweepOnOff.equals("0")){
				//set progress dialog dismiss
				pDialog.dismiss();
				HashMap<String,String> requestVoParams = new HashMap<String,String>();
				requestVoParams.put("onoff", autosweepOnOff);
				requestVoParams.put("limit", autosweepOnOff.equalsIgnoreCase("1") ? getIntent().getBundleExtra("autoCashInSetupData").getString("limit") : "0");
				
				JSONObject requestJson = 
						JsonUtils.createRequestJson("setAutosweepInRq", requestVoParams, null,this);
				
				requestJson = JsonUtils.insertDoubleIntoRequestVo(requestJson, "setAutosweepInRq", "amount", 
						(autosweepOnOff.equalsIgnoreCase("1") ? Double.parseDouble(getIntent().getBundleExtra("autoCashInSetupData").getString("amount")) : 0));
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,Constants.CASA_SET_AUTOSWEEP_IN_HTTP_URL,"setAutosweepInRs");
				mDownloadTask.execute(requestJson);
				
			}else{
				// Otherwise the nonce from the validateOTP response and the same code are sent
				// again to fetch the account list.
				SoapRequestCreatorUtil requestObj = 
						this.getRequestobject(SoapResponseParser.getSoapResponseNonce(result), "getAccountList");
				requestObj.setOtpToken(mOtpText.getText().toString());
			
				requestObj.setRequestWithHeader();
				String request = requestObj.getSoapRequest();
				XmlDownloadTask task = new XmlDownloadTask(this, Constants.SOAP_BASE_URL, "getAccountList");
				task.execute(request);
			}
		}else if(methodName.equalsIgnoreCase("getAccountList")){
			this.accounts = SoapResponseParser.getAccountListData(result);
			String resultText = result;
			// No accounts: after the error dialog is acknowledged, this screen closes.
			if (this.accounts.size()==0) {
				pDialog.dismiss();
				UIOperationUtils.showDialog(this, "No CASA accounts found", "Error",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								
							}
						});
			}
			else if(this.accounts.size()>1){
				
				// Several accounts: the list screen gets the accounts, this response's nonce, the
				// amount and the setup bundle so it can continue the chain.
				Intent intent = new Intent(getApplicationContext(),CasaCashInAccountListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intent.putExtra("data", this.accounts);
				intent.putExtra("isFromMove", isFromMove);
				intent.putExtra("loginResponseData", this.loginData);
				intent.putExtra("userId", this.userId);
				intent.putExtra("selectedAmount", getIntent().getStringExtra("CashInAmount"));
				intent.putExtra("nonce", SoapResponseParser.getSoapResponseNonce(result));
				intent.putExtra("autoCashInSetupData",getIntent().getBundleExtra("autoCashInSetupData"));
				startActivity(intent);
				finish();
			}else if(this.accounts.size()==1){
				// Exactly one account: a cash-in amount opens the summary with that account;
				// otherwise a setup bundle runs doAutoCashInSetUp with index 0. With neither
				// extra, no further call is made.
				if (getIntent().getStringExtra("CashInAmount") != null) {
					Intent intent = new Intent(getApplicationContext(),CasaCashInSummaryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					
					intent.putExtra("loginResponseData", this.loginData);
					intent.putExtra("userId", this.userId);
					intent.putExtra("selectedAccount", this.accounts.get(0).toString());
					intent.putExtra("selectedAmount", getIntent().getStringExtra("CashInAmount"));
					intent.putExtra("selectedAccountAmount", this.accounts.get(0).getLocalAvailableBalance());
					intent.putExtra("enableBck", false);
					startActivity(intent);
					finish();
				} else if (getIntent().getBundleExtra("autoCashInSetupData") != null) {
					this.doAutoCashInSetUp(resultText, getIntent().getBundleExtra("autoCashInSetupData"),0);
				}
				
				
			}
		}else if (methodName.equalsIgnoreCase("renewOTP")){
			// The new nonce is stored so that the next validateOTP is sent with it, and the
			// entered code is cleared once the dialog is acknowledged.
			pDialog.dismiss();
			UIOperationUtils.showDialog(this, Constants.getPreference("otp_renewed_key"),Constants.getPreference("alert_title_key"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// clear the entered otp
					mOtpText.setText("");
				}
			});
			this.previousResponseNonce = SoapResponseParser.getSoapResponseNonce(result);
		}else if (methodName.equalsIgnoreCase("cashInAutoSetup") || methodName.equalsIgnoreCase("cashInSwitchOff")) {
			// Reached only from doAutoCashInSetUp, which needs the setup bundle, so it is read
			// here without a null check. Example: onoff "1", limit "500", amount "100" gives limit
			// "500" and amount 100.0.
			pDialog.dismiss();
			HashMap<String,String> requestVoParams = new HashMap<String,String>();
			String autosweepOnOff = getIntent().getBundleExtra("autoCashInSetupData").getString("onoff");
			requestVoParams.put("onoff", autosweepOnOff);
			requestVoParams.put("limit", autosweepOnOff.equalsIgnoreCase("1") ? getIntent().getBundleExtra("autoCashInSetupData").getString("limit") : "0");
			
			JSONObject requestJson = 
					JsonUtils.createRequestJson("setAutosweepInRq", requestVoParams, null,this);
			
			requestJson = JsonUtils.insertDoubleIntoRequestVo(requestJson, "setAutosweepInRq", "amount", 
					(autosweepOnOff.equalsIgnoreCase("1") ? Double.parseDouble(getIntent().getBundleExtra("autoCashInSetupData").getString("amount")) : 0));
			JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,Constants.CASA_SET_AUTOSWEEP_IN_HTTP_URL,"setAutosweepInRs");
			mDownloadTask.execute(requestJson);
		}
	}

	

	
	
	/**
	 * Sends cashInAutoSetup with the chosen account and an SGD amount when onoff is 1, otherwise
	 * cashInSwitchOff with empty fields. The method name given to XmlDownloadTask must match a
	 * branch of onTaskSuccess and onTaskFail.
	 */
	private void doAutoCashInSetUp(String result, Bundle autoCashInSetupData, int accountListIndex){
		
		int onOff=1;
		try{
		onOff = Integer.parseInt(autoCashInSetupData.getString("onoff"));
		}catch(NumberFormatException nfe){}
		SoapRequestCreatorUtil requestObj = 
				this.getRequestobject(SoapResponseParser.getSoapResponseNonce(result),
						onOff==1?"cashInAutoSetup":"cashInSwitchOff");
		if (onOff==1) {
			requestObj.setCustomerVO(this.mLoggedInUser, this.accounts.get(accountListIndex).toString());
			requestObj.setCashInVO("SGD", autoCashInSetupData.getString("amount"));
		}else {
			requestObj.setCustomerVO(this.mLoggedInUser, "");
			requestObj.setCashInVO("", "");
		}
		
		requestObj.setMakeCashInRequest();
		String request = requestObj.getSoapRequest();
		XmlDownloadTask task = new XmlDownloadTask(this, Constants.SOAP_BASE_URL, onOff==1?"cashInAutoSetup":"cashInSwitchOff");
		task.execute(request);
	}
	
	/**
	 * Digest of "SG|sessionId|userId|random|securityCode", which ties the token to the random
	 * number sent alongside it.
	 */
	private String getServiceContextToken(String random){
		return UserDataManager.getEncryptedDigest("SG|" + this.loginData.sessionId + "|" + userId + 
				"|" + random + "|" + this.loginData.securityCode);
	}

	@Override
	public void onTaskFail(String result, String methodName, String errorString) {
		// Every SOAP failure, logout included, dismisses the dialog and clears the code.
		pDialog.dismiss();
		mOtpText.setText("");
		String method = methodName;
		// Without an error string, the SOAP header message is used; a null result makes parsing
		// throw and gives "Network Error".
		if (errorString == null) {
			try {
				
				errorString = SoapResponseParser.getSoapResponseHeader(result).errorMessage;
				
			} catch (NullPointerException e) {
				
				errorString = "Network Error";
			}
		}
		// Code errors keep the user on this screen with a plain dialog, but renewOTP errors are
		// shown only when the server replied; failures in the account and cash-in steps use the
		// home-listener dialog instead, and logout failures show nothing.
		if (method.equalsIgnoreCase("validateOTP") || (method.equalsIgnoreCase("renewOTP") && result != null)) {
			UIOperationUtils.showDialog(this, errorString, "Error");
		}
		if (method.equalsIgnoreCase("getAccountList") || 
				method.equalsIgnoreCase("makeCashIn") || 
				method.equalsIgnoreCase("cashInSwitchOff")||
				method.equalsIgnoreCase("cashInAutoSetup")) {
			UIOperationUtils.showDialogWithHomeListener(this, errorString, "Error", -1);
		}
	}
	
	/**
	 * Sends validateOTP with the stored nonce and the entered code; the response arrives in
	 * onTaskSuccess or onTaskFail.
	 */
	private class OtpSubmitListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			UIOperationUtils.hideSoftKeyboard(ValidateCasaOtpActivity.this);
			SoapRequestCreatorUtil requestObj = 
					ValidateCasaOtpActivity.this.getRequestobject(ValidateCasaOtpActivity.this.previousResponseNonce, "validateOTP");
			requestObj.setOtpToken(ValidateCasaOtpActivity.this.mOtpText.getText().toString());
			requestObj.setValidateOtpRequest();
			String request = requestObj.getSoapRequest();
			// The dialog is shown only while the activity is not finishing, and any failure to
			// show it is swallowed.
			if (!isFinishing()) {
				try{
					pDialog.show();
				}catch (Exception e){
					// failure to show the dialog is ignored
				}
				 
			}
			XmlDownloadTask task = new XmlDownloadTask(ValidateCasaOtpActivity.this, Constants.SOAP_BASE_URL, "validateOTP");
			task.execute(request);
		}

	}

	/**
	 * Requests a new code with the stored nonce; the reply's nonce replaces it in onTaskSuccess.
	 */
	private class RenewOtpSubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SoapRequestCreatorUtil requestObj = 
					ValidateCasaOtpActivity.this.getRequestobject(ValidateCasaOtpActivity.this.previousResponseNonce, "renewOTP");
			
			requestObj.setRequestWithHeader();
			XmlDownloadTask task = new XmlDownloadTask(ValidateCasaOtpActivity.this, Constants.SOAP_BASE_URL, "renewOTP");
			String request = requestObj.getSoapRequest();
			pDialog.show();
			task.execute(request);
					
		}

	}
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		// Kept so that a later setAutosweepInRs failure can go home with this result.
		res=result;resp=responseRootNode;
		// getCloudBalanceRs arrives only from the failure dialog in onTaskFail; the balance falls
		// back to -1 when the response lacks it.
		if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			{
				Intent intent = new Intent(getApplicationContext(), CasaCashInOutActivity.class);
				intent.putExtra("KEYSettings", "0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				double newBal =-1;
				try {
					newBal = result.getJSONObject(responseRootNode).getJSONObject("accountSummaryVO").getDouble("availableBalance");
				} catch (JSONException e) {
				}
				intent.putExtra("Balance",newBal);
				startActivity(intent);
				finish();
			}
		}else{
			// Any other JSON success is treated as a completed auto cash-in update.
			UIOperationUtils.showDialog(this, Constants.getPreference("autosweep_updated_key"), "Success",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent settingIntent =null;
					if(isFromMove){
						settingIntent = new Intent( ValidateCasaOtpActivity.this, CasaCashInOutActivity.class);
					} else{
						settingIntent = new Intent( ValidateCasaOtpActivity.this, CasaAutoSweepActivity.class);
					}
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					// This setFlags replaces the previous one, so the intent carries CLEAR_TOP and
					// SINGLE_TOP only.
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settingIntent);
					finish();
				}
			});
		}
	}
	/**
	 * Sends logout on a new thread with a null nonce; the reply comes back to this activity's
	 * callbacks under "logout", which onTaskSuccess does not handle.
	 */
	public void callingLogoutService() {

		Thread callingLogoutServiceThread = new Thread(new Runnable() {
			
			@Override
			public void run() {

					SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
					requestObj.setClientContext("SG", "ST", "stuser", "password");
					String random = String.valueOf(UserDataManager.getRandomNumber());
					requestObj.setServiceContext(random, getServiceContextToken(random), null);
					requestObj.setUserContext(userId, loginData.sessionId, "en_US");
					requestObj.setCasaLogoutRequest();
					requestObj.setMethodName("logout");
					String request = requestObj.getSoapRequest();
					XmlDownloadTask task = new XmlDownloadTask(ValidateCasaOtpActivity.this, Constants.SOAP_BASE_URL, "logout");
					task.execute(request);
				}
		});
			callingLogoutServiceThread.start();
			
	}
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		// Only setAutosweepInRs failures are shown; a missing error text becomes "Error".
		String error  = JsonUtils.getJsonErrorString(result, responseRootNode);
		
		if (responseRootNode.equalsIgnoreCase("setAutosweepInRs")) {
			if(error == null)error = "Error";
			UIOperationUtils.showDialog(this, error, "Error",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// From the move flow the cloud balance is fetched and handled in
					// onTaskSuccess; otherwise the app returns home with the last stored JSON
					// success.
					if(isFromMove){

						JSONObject requestJson = 
								JsonUtils.createRequestJson("getCloudBalanceRq", null, null,ValidateCasaOtpActivity.this);
						JsonDownloadTask mDownloadTask = new JsonDownloadTask(ValidateCasaOtpActivity.this,Constants.GET_CLOUD_BALANCE_HTTP_URL,"getCloudBalanceRs");
						mDownloadTask.execute(requestJson);
					}else{
						CommonUtilities.gotoHomePageWithBalance(res, resp, getApplicationContext());
					}
				}
			});
		}
		
	}
	
}
