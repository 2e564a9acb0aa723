/*
 * Final registration screen: on create it broadcasts a finish action, and on a button press it
 * logs in with the msisdn and pin from the "userData" bundle. The request merges stored token data
 * for the msisdn with the encrypted pin and is sent through JsonDownloadTask, whose onTaskSuccess
 * stores the logged-in user, passes the balance to DashHomeActivity and finishes.
 */
package com.welnozo.dash.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * This class provides a UI to show last step user  
 * of registration with success message
 *
 */

public class SuccessInfoActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface  {
	
	private CustomFontButton submitButton;
	String authResult;
	private Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successinfo_layout);
		// Bundle put in by TnCActivity, which carries "msisdn" and "pin".
		data = getIntent().getBundleExtra("userData");
		setActionBarTitle(Constants.getPreference("successinfo_title"));

		// sending broadcast messages for closing previous activities.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.welnozo.activities.ACTION_FINISH");
		sendBroadcast(broadcastIntent);
		
		submitButton=(CustomFontButton)findViewById(R.id.successInfo_Submit_Button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msisdn = data.getString("msisdn");
				String pin = data.getString("pin");
				HashMap<String, String> secTokenData = UserDataManager.getTokenDataForUser(msisdn, SuccessInfoActivity.this);
				// When no token data is stored for this msisdn, no request is sent and the click
				// does nothing.
				if(secTokenData!=null){
					secTokenData.put("msisdn", msisdn);
					// The raw pin is replaced by its encrypted Base64 form before it enters the
					// request.
					secTokenData.put("pin", UserDataManager.getBase64EncryptedPin(getApplicationContext(), pin, true));
					
					JSONObject loginRequestJSON = JsonUtils.createRequestJson("loginWalletClientRq", null, secTokenData, SuccessInfoActivity.this);
					// "loginWalletClientRs" is the response root node that the task hands back to
					// the callbacks.
					JsonDownloadTask downloadTask = new JsonDownloadTask(SuccessInfoActivity.this, Constants.LOGIN_WALLET_HTTP_URL, "loginWalletClientRs");
					downloadTask.execute(loginRequestJSON);
				}
			}
			
		});
		
	}
	
	/** Called when the login request succeeds; stores the user and opens the home screen */
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		
		// The user is saved with the pin encoded with the flag false, unlike the true used for the
		// request.
		UserDataManager.writeLoggedInUser(getApplicationContext(), data.getString("msisdn"), UserDataManager.getBase64EncryptedPin(getApplicationContext(), data.getString("pin"), false), true);
		Intent intent = new Intent(getApplicationContext(), DashHomeActivity.class);
		// Balance read from the login response, passed as a double extra named "Balance".
		double balance = JsonUtils.getBalanceFromLoginresponse(result);
		intent.putExtra("Balance", balance);
		startActivity(intent);
		finish();
		
	}
	/**
	 * A failed login does nothing here; the user stays on this screen and can press the button
	 * again.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		
	}
}
