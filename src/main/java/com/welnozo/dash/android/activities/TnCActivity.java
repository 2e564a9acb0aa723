/*
 * Terms-and-conditions step that sends the registration request. On submit it reads msisdn and
 * preferredPin from the intent. With a pin, it builds a request from the encrypted pin plus every
 * entry in the "userProfileInfo" preferences and sends it through JsonDownloadTask; without one,
 * it shows an error and finishes. onTaskSuccess pulls out secureToken, stores it encrypted for
 * this msisdn alone, and opens SuccessInfoActivity with the msisdn and pin. A finish-broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.Cyber;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class provides a UI to show last step user  
 * of registration for accepting terms and conditions
 *
 */

public class TnCActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface{
	
	private CustomFontButton submitButton;
	protected static final String TAG = TnCActivity.class.getSimpleName();
	private String mUserPin;
	private String mMsisdn;
	/**
	 * Kept so that onDestroy can unregister the same receiver.
	 */
	private BroadcastReceiver mFinishActionReceiver;
	private JsonDownloadTask mDownloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnc_layout);
		setActionBarTitle(Constants.getPreference("tnc_title"));
		submitButton=(CustomFontButton)findViewById(R.id.tnc_Submit_Button);
		mFinishActionReceiver = CommonUtilities.registerForFinishBroadcast(TnCActivity.this);
		submitButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HashMap<String, String> reuqestParams = new HashMap<String, String>();
				JSONObject reqJSON = new JSONObject();
				// Saved in fields on each click so that onTaskSuccess can pass them to
				// SuccessInfoActivity.
				mUserPin = getIntent().getStringExtra("preferredPin");
				mMsisdn = getIntent().getStringExtra("msisdn");
				reuqestParams.put("msisdn", mMsisdn);					
				if(mUserPin!=null){
					reuqestParams.put("preferredPin",UserDataManager.getBase64EncryptedPin(getApplicationContext(),mUserPin, false));
					SharedPreferences userData = getSharedPreferences("userProfileInfo",
							MODE_PRIVATE);

					// Stays null when getAll's result is not a HashMap, and createJsonFromMap then
					// receives null.
					HashMap<?, ?> userInfoMap = null;
					if (userData.getAll() != null) {
						if (userData.getAll() instanceof HashMap<?, ?>)
							userInfoMap = (HashMap<?, ?>) userData.getAll();
					}
					
					// Unchecked cast: every profile preference value is expected to be a String.
					JSONObject userInfoMapJson = JsonUtils.createJsonFromMap((Map<String, String>) userInfoMap);
					JSONObject regWalletJSON = JsonUtils.createRequestJsonForRegistration(reuqestParams, userInfoMapJson);
					mDownloadTask = new JsonDownloadTask(TnCActivity.this,
							Constants.REGISTER_WALLET_HTTP_URL, "registerWalletClientRs");
					mDownloadTask.execute(regWalletJSON);
				}else{
					UIOperationUtils.showDialog(TnCActivity.this, "Enter User Pin", "Error", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mFinishActionReceiver != null)
			unregisterReceiver(mFinishActionReceiver);
	}
	
	@Override
	public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {
		String secureToken = "";
		
		// A missing "registerWalletClientRs" node or "secureToken" field throws JSONException,
		// shows the error dialog and returns before any stored token changes.
		try {
			JSONObject responseJson = new JSONObject();
			responseJson = resultJson.getJSONObject("registerWalletClientRs");
			secureToken = responseJson.getString("secureToken");
		} catch (JSONException e) {
			UIOperationUtils.showDialog(TnCActivity.this, Constants.getPreference("unknown_exception_text"), "Error");
			return;
		}
		// Clearing every stored msisdn first means exactly one entry, this user's, remains after
		// the write below.
		UserDataManager.removeAllMSIDNFromPref(getSharedPreferences("userList_withSecTokens",MODE_PRIVATE));
		HashMap<String, String> map = new HashMap<String, String>(); 
		// The token is encrypted with the bytes of the server public key stored under
		// "serverPublicKey" in "encryptionPreference".
		map.put(getIntent().getStringExtra("msisdn"), Cyber.encryptTokenWithPublicKey(secureToken, UIOperationUtils.getValueFromPreferenceName(this, "encryptionPreference", "serverPublicKey").getBytes()));
		UserDataManager.writeUserInfoToPref(map, getSharedPreferences("userList_withSecTokens", MODE_PRIVATE));
		
		Intent intent = new Intent(getApplicationContext(), SuccessInfoActivity.class);
		Bundle userData = new Bundle();
		intent.putExtra("userData", userData);
		userData.putString("msisdn", mMsisdn);
		userData.putString("pin", mUserPin);
		// This activity is not finished here.
		startActivity(intent);
		
	}
	
	/**
	 * A failed registration does nothing here; the user stays on this screen and may submit again.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		
	}
}
