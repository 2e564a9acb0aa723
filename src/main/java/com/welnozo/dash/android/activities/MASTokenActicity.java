/*
 * Runs the one-time-password step of a cash-in flow: it shows two challenge digit groups taken
 * from the login data, sends the typed code for SOAP validation, and then chains further requests
 * off each response. A successful validateMacToken leads to getAccountList. The account count then
 * decides between an account list screen, a cash-in summary, or a cashInAutoSetup/cashInSwitchOff
 * request, which is followed by a JSON autosweep request. Each chained SOAP request carries the
 * nonce parsed from the previous response, and the first one uses previousResponseNonce. All
 * results come back through the two onTaskSuccess/onTaskFail pairs, which route on the method or
 * root-node name.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.CasaAccount;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
import com.welnozo.dash.android.factory.SoapResponseHeader;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.SoapRequestCreatorUtil;
import com.welnozo.dash.android.utils.SoapResponseParser;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.utils.XmlDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MASTokenActicity extends BaseActivity implements XmlDownloadTask.XmlTaskCallbackInterface,JsonDownloadTask.JsonTaskCallbackInterface {

	/**
	 * Supplies sessionId, securityCode and the two challenge strings to every request; onTaskFail
	 * may replace it with a copy rebuilt from a failure response.
	 */
	private CasaLoginResponseData loginData;
	/**
	 * Nonce sent with validateMacToken; it starts from the intent and is overwritten when a
	 * renewOTP response arrives.
	 */
	private String previousResponseNonce;
	private String userId;
	private String mLoggedInUser;
	/**
	 * Filled by the getAccountList response; doAutoCashInSetUp reads an entry from it by index.
	 */
	private ArrayList<CasaAccount> accounts;
	private TextView digit3_1,digit3_2,digit3_3,digit4_1,digit4_2,digit4_3,digit4_4;
	private EditText edtOTP;
	private Button submitBtn;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mastoken_otp);
		setActionBarTitle(Constants.getPreference("verify_otp_key"));
		digit3_1 = (TextView) findViewById(R.id.digit3_1);
		digit3_2 = (TextView) findViewById(R.id.digit3_2);
		digit3_3 = (TextView) findViewById(R.id.digit3_3);
		digit4_1 = (TextView) findViewById(R.id.digit4_1);
		digit4_2 = (TextView) findViewById(R.id.digit4_2);
		digit4_3 = (TextView) findViewById(R.id.digit4_3);
		digit4_4 = (TextView) findViewById(R.id.digit4_4);
		
		edtOTP = (EditText) findViewById(R.id.edtPin);
		submitBtn = (Button) findViewById(R.id.btnSubmit);
		
		Button bckBtn = (Button) findViewById(R.id.home_up_layout);
		bckBtn.setVisibility(View.GONE);	
		bckBtn.setEnabled(false);
		
		Intent intent = getIntent();
		// getRequestobject and getServiceContextToken dereference loginData, so the starting
		// intent is expected to carry it.
		loginData = (CasaLoginResponseData) intent.getSerializableExtra("CasaLoginData");
		previousResponseNonce = intent.getStringExtra("PreviousResponseNonce");
		userId = intent.getStringExtra("CasaUserId");
		mLoggedInUser =  UserDataManager.getLoggedInUser(getApplicationContext());
		
		// Digits are shown only when the first string has exactly 3 characters and the second
		// exactly 4; for example "572" puts "5", "7", "2" in the three views, while "57" leaves
		// them as the layout set them.
		if(loginData!=null && loginData.masTokenParam1!=null && loginData.masTokenParam2!=null){
			char[] tokenParam3 = loginData.masTokenParam1.toCharArray();
			char[] tokenParam4 = loginData.masTokenParam2.toCharArray();
			
			if(tokenParam3 ==null || tokenParam3.length !=3){
				//3 param OTP is not valid
			}else{
				digit3_1.setText(""+tokenParam3[0]);
				digit3_2.setText(""+tokenParam3[1]);
				digit3_3.setText(""+tokenParam3[2]);
			}
			if(tokenParam4 ==null || tokenParam4.length !=4){
				//4 param OTP is not valid
			}else{
				digit4_1.setText(""+tokenParam4[0]);
				digit4_2.setText(""+tokenParam4[1]);
				digit4_3.setText(""+tokenParam4[2]);
				digit4_4.setText(""+tokenParam4[3]);
			}
		}
		
		//progress dialog
		mProgressDialog = new ProgressDialog(MASTokenActicity.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.loader_hero_animation));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
		
		LinearLayout mcancelLayout = (LinearLayout) findViewById(R.id.home_cancel_layout);
		mcancelLayout.setVisibility(View.VISIBLE);
		mcancelLayout.setEnabled(true);
		ImageButton mCancelButton=(ImageButton)findViewById(R.id.cancel_btn);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The shared cancel listener runs first, then a logout request ends the server
				// session from a separate thread.
				CommonUtilities.getCasaCancelListener(mProgressDialog, MASTokenActicity.this).onClick(v);
			    callingLogoutService();
				
			}
		});
		
		submitBtn.setOnClickListener(new OtpSubmitListner());
		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Builds a SOAP request with client, service and user context set.
	 */
	private SoapRequestCreatorUtil getRequestobject(String nonce,String methodName){
		// The same random value is passed as the first service-context argument and is also hashed
		// into the token, so both halves of the context agree.
		String random = String.valueOf(UserDataManager.getRandomNumber());
		SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
		requestObj.setClientContext("SG", "ST", "stuser", "password");
		requestObj.setServiceContext(random, getServiceContextToken(random),nonce);
		requestObj.setUserContext(userId, loginData.sessionId, "en_US");
		requestObj.setMethodName(methodName);
		return requestObj;
	}
	
	public void callingLogoutService(){
		// Logout sends a null nonce; its result comes back with methodName "logout", which no
		// onTaskSuccess branch handles, while a failure falls through to the generic dialog in
		// onTaskFail when a result exists.
		final Thread callingLogoutServiceThread = new Thread(new Runnable() {

			public void run() {
				// calling logout service
				SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
				requestObj.setClientContext("SG",
						"ST", "stuser",
						"password");
				String simpleNonce = String.valueOf(UserDataManager
						.getRandomNumber());
				requestObj.setServiceContext(simpleNonce,
						getServiceContextToken(simpleNonce), null);
				requestObj.setUserContext(userId, loginData.sessionId,
						"en_US");
				requestObj.setCasaLogoutRequest();
				requestObj.setMethodName("logout");
				String request = requestObj.getSoapRequest();
				XmlDownloadTask task = new XmlDownloadTask(
						MASTokenActicity.this, Constants.SOAP_BASE_URL,
						"logout");
				task.execute(request);
			}
		});
		callingLogoutServiceThread.start();
	}
	
	private String getServiceContextToken(String random){
		// Digest input is the pipe-joined fields, for example "SG|s1|u1|4821|c1" for session s1,
		// user u1, random 4821 and security code c1.
		return UserDataManager.getEncryptedDigest("SG"+"|"+
				loginData.sessionId+"|"+
				userId+"|"+
				random+"|"+
				loginData.securityCode);
	}
	
	@Override
	public void onTaskSuccess(String result, String methodName) {
		// Routing is by case-insensitive method name, as passed to the XmlDownloadTask that
		// produced this result.
		if(methodName.equalsIgnoreCase("validateMacToken")){
			// The nonce from the validation response is chained into getAccountList, and the
			// entered code is attached again.
			SoapRequestCreatorUtil requestObj = getRequestobject(SoapResponseParser.getSoapResponseNonce(result),"getAccountList");
			requestObj.setMacToken(edtOTP.getText().toString());
			requestObj.setRequestWithHeader();
			String request = requestObj.getSoapRequest();
			XmlDownloadTask task = new XmlDownloadTask(MASTokenActicity.this,Constants.SOAP_BASE_URL,"getAccountList");
			task.execute(request);
		}else if(methodName.equalsIgnoreCase("getAccountList")){
			accounts = SoapResponseParser.getAccountListData(result);
			// With no accounts the progress dialog is closed and the error dialog's OK button
			// finishes this screen.
			if(accounts.size() == 0){
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				UIOperationUtils.showDialog(this,"No CASA accounts found" , "Error",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
			}
			else{
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				// With several accounts the selection screen receives this response's nonce so it
				// can continue the chain.
				if(accounts.size() > 1){
					Intent intent = new Intent(getApplicationContext(),CasaCashInAccountListActivity.class);
					intent.putExtra("data", accounts);
					intent.putExtra("loginResponseData", loginData);
					intent.putExtra("userId", userId);
					intent.putExtra("selectedAmount", getIntent().getStringExtra("CashInAmount"));
					intent.putExtra("nonce", SoapResponseParser.getSoapResponseNonce(result));
					intent.putExtra("autoCashInSetupData", getIntent().getBundleExtra("autoCashInSetupData"));
					startActivity(intent);
				}else {
					if(accounts.size() == 1){
						// With exactly one account, a cash-in amount goes to the summary screen;
						// otherwise an auto cash-in bundle triggers setup on account 0; with
						// neither, nothing further happens after the dialog closes.
						if(getIntent().getStringExtra("CashInAmount") != null){
							Intent intent = new Intent(getApplicationContext(),CasaCashInSummaryActivity.class);
							intent.putExtra("loginResponseData", loginData);
							intent.putExtra("userId", userId);
							intent.putExtra("selectedAccount", accounts.get(0).toString());
							intent.putExtra("selectedAmount", getIntent().getStringExtra("CashInAmount"));
							intent.putExtra("selectedAccountAmount", accounts.get(0).getLocalAvailableBalance());
							intent.putExtra("enableBck", false);
							startActivity(intent);
						}else{
							if(getIntent().getBundleExtra("autoCashInSetupData") != null){
								doAutoCashInSetUp(result, getIntent().getBundleExtra("autoCashInSetupData"), 0);
							}
						}
					}
				}
			}
		}else if(methodName.equalsIgnoreCase("renewOTP")){
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
				
			UIOperationUtils.showDialog(this,Constants.getPreference("otp_renewed_key"), Constants.getPreference("alert_title_key"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					edtOTP.setText("");
				}
			});
			// Stores the renewed nonce so the next submit validates against the new challenge.
			previousResponseNonce = SoapResponseParser.getSoapResponseNonce(result);
		}else if(methodName.equalsIgnoreCase("cashInAutoSetup") || methodName.equalsIgnoreCase("cashInSwitchOff")){
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			HashMap<String,String> requestVoParams = new HashMap<String,String>();
			// An onoff of "1" takes limit and amount from the bundle; any other value sends limit
			// "0" and amount 0. A non-numeric amount makes Double.parseDouble throw.
			String onOff = getIntent().getBundleExtra("autoCashInSetupData").getString("onoff");
			requestVoParams.put("onoff",onOff);
			requestVoParams.put("limit",onOff.equalsIgnoreCase("1") ? getIntent().getBundleExtra("autoCashInSetupData").getString("limit") : "0");
			
			/*
			 * Request for the autosweep-in service
			 */
			JSONObject requestJson = JsonUtils.createRequestJson("setAutosweepInRq", requestVoParams, null, MASTokenActicity.this);
			requestJson = JsonUtils.insertDoubleIntoRequestVo(requestJson, "setAutosweepInRq", "amount", (onOff.equalsIgnoreCase("1")) 
																? Double.parseDouble(getIntent().getBundleExtra("autoCashInSetupData").getString("amount")) : 0);
		    
			// The root name "setAutosweepInRs" is what the JSON onTaskFail checks to decide
			// whether to show its dialog.
			JsonDownloadTask mDownloadTask = new JsonDownloadTask(MASTokenActicity.this, Constants.CASA_SET_AUTOSWEEP_IN_HTTP_URL, "setAutosweepInRs");
			mDownloadTask.execute(requestJson);
		}
	}

	@Override
	public void onTaskFail(String result, String methodName, String errorString) {
		// Any failure closes the progress dialog and clears the typed code, so the user must
		// re-enter it.
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		edtOTP.setText("");
		
		SoapResponseHeader header = SoapResponseParser.getSoapResponseHeader(result);
		// A parsed header with status 0 carries a fresh challenge, so loginData is rebuilt from
		// the response and the digits are redrawn, under the same 3/4-length rule, when the error
		// dialog is acknowledged.
		if(header!=null && header.status ==0){
			//reset the parameters
			loginData = SoapResponseParser.resetMacTokenParam(loginData,result);

			UIOperationUtils.showDialog(this, header.errorMessage, "Error",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(loginData!=null && loginData.masTokenParam1 !=null && loginData.masTokenParam2 !=null){
						char[] tokenParam3 = loginData.masTokenParam1.toCharArray();
						char[] tokenParam4 = loginData.masTokenParam2.toCharArray();
						
						if(tokenParam3 ==null || tokenParam3.length !=3){
							//3 param OTP is not valid
						}else{
							digit3_1.setText(""+tokenParam3[0]);
							digit3_2.setText(""+tokenParam3[1]);
							digit3_3.setText(""+tokenParam3[2]);
						}
						if(tokenParam4 ==null || tokenParam4.length !=4){
							//4 param OTP is not valid
						}else{
							digit4_1.setText(""+tokenParam4[0]);
							digit4_2.setText(""+tokenParam4[1]);
							digit4_3.setText(""+tokenParam4[2]);
							digit4_4.setText(""+tokenParam4[3]);
						}
					}
				}
			});
		}else{
			// With no error string, the header's message is used; an unparsable or missing result
			// yields a null header, whose NullPointerException maps to "Network Error".
			if(errorString == null)
			{
				try{
					errorString = SoapResponseParser.getSoapResponseHeader(result).errorMessage;
				}catch(NullPointerException e){
					 errorString = "Network Error";
				}
			}
			// Failures after validation return home from the dialog; other methods show a plain
			// dialog only when a result exists, so for example a validateMacToken failure with a
			// null result shows nothing.
			if (methodName.equalsIgnoreCase("getAccountList")|| methodName.equalsIgnoreCase("makeCashIn") 
					|| methodName.equalsIgnoreCase("cashInSwitchOff") || methodName.equalsIgnoreCase("cashInAutoSetup")){
				
				UIOperationUtils.showDialogWithHomeListener(this,errorString, "Error",-1);
			}else if(result != null){
				UIOperationUtils.showDialog(this, errorString, "Error");
			}
		}
		
	}
	
	/**
	 * To set up auto cash in
	 * @param result
	 * @param selectedIndex
	 */
	private void doAutoCashInSetUp(String result,Bundle bd,int selectedIndex){
		// Defaults to 1 when onoff is missing or non-numeric, since Integer.parseInt throws
		// NumberFormatException for null too.
		int onOff = 1;
		try{
			onOff = Integer.parseInt(bd.getString("onoff"));
		}catch(NumberFormatException e){
		}
		
		// onOff picks the SOAP method, for example "0" gives cashInSwitchOff with an empty
		// customer account and empty cash-in values.
		SoapRequestCreatorUtil requestObj = getRequestobject(SoapResponseParser.getSoapResponseNonce(result),(onOff==1)?"cashInAutoSetup":"cashInSwitchOff");
		
		if(onOff==1){
			// The only caller passes 0 and does so only when exactly one account was returned.
			requestObj.setCustomerVO(mLoggedInUser,accounts.get(selectedIndex).toString());
			requestObj.setCashInVO("SGD", bd.getString("amount"));
		}else{
			requestObj.setCustomerVO(mLoggedInUser,"");
			requestObj.setCashInVO("", "");
		}
		// Both the setup and the switch-off request use the make-cash-in request body.
		requestObj.setMakeCashInRequest();
		String request = requestObj.getSoapRequest();
		XmlDownloadTask task = new XmlDownloadTask(MASTokenActicity.this,Constants.SOAP_BASE_URL,(onOff==1)?"cashInAutoSetup":"cashInSwitchOff");
		task.execute(request);
	}
	
	/**
     * Submit button listner for OTP screen.
     */
    private class OtpSubmitListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The request uses the stored nonce, and the dialog is shown before execution so it
			// covers the whole chain until a callback dismisses it.
			UIOperationUtils.hideSoftKeyboard(MASTokenActicity.this);
			
			SoapRequestCreatorUtil requestObj = getRequestobject(previousResponseNonce, "validateMacToken");
			requestObj.setMacToken(edtOTP.getText().toString());
			requestObj.setValidateMacRequest();
			String request = requestObj.getSoapRequest();
			
			mProgressDialog.show();
			XmlDownloadTask task = new XmlDownloadTask(MASTokenActicity.this,Constants.SOAP_BASE_URL,"validateMacToken");
			task.execute(request);
		}
	}

	/**
	 * Json task callback for auto cash in setup
	 */
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		// After the autosweep update succeeds, OK logs out, returns to CasaAutoSweepActivity with
		// clear-top and single-top flags, and finishes this screen.
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		UIOperationUtils.showDialog(this, Constants.getPreference("autosweep_updated_key"), "Success", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				/*
				 * Calling Logout Method on click Ok
				 */
				callingLogoutService();
				
				Intent settingIntent = new Intent(MASTokenActicity.this,CasaAutoSweepActivity.class);
				settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(settingIntent);
				finish();
				
			}
		});
	
	}

	/**
	 * Json task fail callback for auto cash in setup
	 */
	@Override
	public void onTaskFail(JSONObject resultJson, String responseRootString) {
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// Failure reports for other root names are ignored here; for setAutosweepInRs a missing
		// message falls back to "Error" and OK goes to the home page with the balance from the
		// response.
		String error = JsonUtils.getJsonErrorString(resultJson,responseRootString);
		if(responseRootString.equalsIgnoreCase("setAutosweepInRs")){
			/*check for error is NULL or not. If is null we are displaying the Error msg.*/
			if(error == null)
				error = "Error";
			UIOperationUtils.showDialog(this, error, "Error", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CommonUtilities.gotoHomePageWithBalance(resultJson, responseRootString,MASTokenActicity.this.getApplicationContext());
				}
			});
		}
			
	}
}
