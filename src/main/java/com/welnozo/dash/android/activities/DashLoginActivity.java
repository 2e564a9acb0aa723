/*
 * Runs the login screen: the user enters an 8-character phone number and a 6-digit PIN, and the
 * submit button enables only when both lengths match. Submitting asks UserDataManager for public
 * keys with this activity as the callback. onTaskSuccess stores the returned keys and then calls
 * proceedToLogin, which starts the login. Lifecycle methods clear the PIN, reset the input flags
 * and, when requested, run a KillSwitchManager check whose listener shows a launcher page, an
 * upgrade or maintenance dialog, or nothing. A 15-minute timer wipes a partly typed PIN, and
 * onPause clears it at once.
 */
package com.welnozo.dash.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.KillSwitchManager;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UpgradeXmlValuesModel;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.wrapper.BMWActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DashLoginActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {
	
	protected static final String TAG = DashLoginActivity.class.getSimpleName();
	private EditText mPhoneNumberField;
	private CheckBox mRememberMe;
	private Button loginButton;
	private LinearLayout dotLayout;
	private Animation loginBtnFadeInAnim;
	private String mPhonenumber;
	private String mPinText;
	private Button loginToBanking;
	private Button signUpForProducts;
	private Intent intent;
	private CustomFontTextView tvForgotPassword;
	private CustomFontTextView tvNeedHelp;
	public static final int EXISTING_USER=0;
	public static final int NEW_USER=1;
	public static final int ERROR = 2;
	private int userStatus;
	/**
	 * Static, so it outlives this instance. onPause sets it when the whole app goes to the
	 * background, onResume then runs checkForUpgrade, and checkForUpgrade and onDestroy reset it
	 * to false.
	 */
	public static Boolean shouldCheckForUpgrade = false; 	
	private boolean mSaveToLastLogin;
	private PasswordTextWatcher pwdWatcher;
	private boolean firstLogin;
	private Dialog dialog;
	private View dotLayoutCoverBg;
	/**
	 * Set only while building an upgrade dialog: false for a "normal" upgrade type, true for any
	 * other type.
	 */
	private Boolean isForceUpgrade;
	private EditText mPin;
	/**
	 * Set by the two TextWatchers when the PIN is exactly 6 characters and the phone number
	 * exactly 8; the button enables only when both are true.
	 */
	private Boolean isPin = false;
	private Boolean isPhoneNum = false;
	private boolean mIsSessionActivationLogin;
	private boolean shouldClearPassword = false;
	/**
	 * Created up front so that cancel() in onPause and in the PIN watcher always has a target,
	 * even before any PIN timeout has been armed.
	 */
	private Timer t=new Timer();
	TimerTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		setActionBarTitle(Constants.getPreference("welcome_title_key"));

		Constants.mContext = getApplicationContext();
		Constants.loggedInUserMsisdn = "";

		mPhoneNumberField = (CustomFontEditText) findViewById(R.id.loginPhoneNumber);
		mRememberMe = (CheckBox) findViewById(R.id.login_rememberMe);
		loginButton = (Button) findViewById(R.id.login_SubmitButton);
		dotLayout = (LinearLayout) findViewById(R.id.login_accPIN_layout);
		dotLayoutCoverBg = findViewById(R.id.dotLayoutCoverBg);
		tvForgotPassword = (CustomFontTextView) findViewById(R.id.forgort_Password);
		tvForgotPassword.setText(Html.fromHtml("<u>" + tvForgotPassword.getText() + "</u>"));
		tvNeedHelp =(CustomFontTextView) findViewById(R.id.need_help);
		tvNeedHelp.setText(Html.fromHtml("<u>Need help?</u>"));
		
		String needHelpTitle = Constants.getPreference("need_help_key");
		// A non-empty preference replaces the default underlined help label.
		if(!needHelpTitle.equals("")){
			tvNeedHelp.setText(Html.fromHtml("<u>"+ needHelpTitle +"</u>"));
		}
		
		loginBtnFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_btn_fade_in);
		loginToBanking = (Button) findViewById(R.id.login_banking_button);
		signUpForProducts = (Button) findViewById(R.id.dash_products_button);
		intent = getIntent();

		loginToBanking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showBMW(null);
			}
		});
		
		signUpForProducts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
						String url = Constants.SIGNUP_URL;
				        if (!url.startsWith("https://") && !url.startsWith("http://")){
				            url = "http://" + url;
				        }
				        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        startActivity(browserIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		tvForgotPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIOperationUtils.hideSoftKeyboard(DashLoginActivity.this);
				Intent forgotPinIntent = new Intent(DashLoginActivity.this, ForgotPasswordActivity.class);
				startActivity(forgotPinIntent);
			}
		});
		
		tvNeedHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIOperationUtils.hideSoftKeyboard(DashLoginActivity.this);
				Intent needHelpIntent = new Intent(DashLoginActivity.this, ContactUsHelpFAQActivity.class);
				needHelpIntent.putExtra("needHelp", true);
				needHelpIntent.putExtra("isContactUs", true);
				startActivity(needHelpIntent);
			}
		});
		
		String singtel_msisdn = getIntent().getStringExtra("singtel_msisdn");
		// A number passed in this extra takes precedence over the last logged-in user. A leading
		// "tel:" is removed, then the first two characters are dropped, so "tel:" followed by 10
		// characters leaves the last 8 in the field.
		if (singtel_msisdn!=null)
		{
			String newFormattedNum;
			if(singtel_msisdn.contains("tel:")){
				newFormattedNum = singtel_msisdn.replace("tel:", "");
				
			} else{
				newFormattedNum=singtel_msisdn;
			}
			
			StringBuilder sMsidsn=new StringBuilder();
			sMsidsn.append(newFormattedNum);
			newFormattedNum=sMsidsn.toString().substring(2);
			mPhoneNumberField.setText(newFormattedNum);
			// Marks the number as supplied, so onResume does not blank the field even if
			// remember-me is unchecked.
			firstLogin=true;
			
		}
		else{
			populateLastLoggedIn(mPhoneNumberField);
		}
		// The button starts disabled; only the watchers below enable it, and only once both field
		// lengths are right.
		loginButton.setEnabled(false);
			mPhoneNumberField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {

						// Any length other than 8, including 9 after a paste, disables the button
						// again. Reaching 8 enables it only if the PIN is already complete.
						if (s.length() == 8) {
							isPhoneNum = true;
							if(isPin&&isPhoneNum)	{
								loginButton.setEnabled(true);
								loginButton.setAnimation(loginBtnFadeInAnim);
								loginButton.setBackgroundResource(R.drawable.blue_btn);
								loginButton.setTextColor(Color.WHITE);

							}
					

						} else {
							loginButton.setEnabled(false);
							isPhoneNum = false;
							loginButton.setAnimation(loginBtnFadeInAnim);
							loginButton.setBackgroundResource(R.drawable.login_disabled);
							loginButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
						}

					} catch (Exception e) {

					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				
				}
			});

			
			//setting up the textwatcher 
			mPin = (EditText) findViewById(R.id.login_accountPIN);
			mPin.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						try {
							// Arms the PIN timeout on the first non-empty change; later keystrokes
							// do not restart it, so the 15 minutes run from the first entry.
							clearPasswordAfterTimeOut();
							// An emptied PIN disarms and cancels the pending timeout.
							if(s.length()==0)
							{
								shouldClearPassword=false;
								t.cancel();
							}
							
							// Same rule as the phone field: exactly 6 characters sets isPin, and
							// the button enables only when isPhoneNum is also true.
							if (s.length() == 6) {
								isPin = true;
								if(isPin&&isPhoneNum)
								{
								loginButton.setEnabled(true);
								loginButton.setAnimation(loginBtnFadeInAnim);
								loginButton.setBackgroundResource(R.drawable.blue_btn);
								loginButton.setTextColor(Color.WHITE);		
								}
							

							} else {
								isPin = false;
								loginButton.setEnabled(false);
								loginButton.setAnimation(loginBtnFadeInAnim);
								loginButton.setBackgroundResource(R.drawable.login_disabled);
								loginButton.setTextColor(getResources().getColor(R.color.loginbutton_color));
							}

						} catch (Exception e) {

						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					
					}
				});
		
	// Focus goes to the PIN field so the user can type the PIN at once, since the number is
	// usually prefilled.
	mPin.setFocusableInTouchMode(true);
	mPin.requestFocus();	
		//Give each dot view its index as id
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).setId(i);
		}

		pwdWatcher = new PasswordTextWatcher(mPin, dotLayout, this);
		mPin.addTextChangedListener(pwdWatcher);
	
	      
		loginButton.setOnClickListener(submitListener);
 }
	
	/**
	 * Arms a one-shot timer that empties the PIN field 15 minutes later. It does nothing while a
	 * timeout is already armed or while the field is empty.
	 */
	private void clearPasswordAfterTimeOut() {
		if(!shouldClearPassword){
			if(mPin!=null&&!mPin.getText().toString().equals(""))
			{
			shouldClearPassword=true;
			// A new Timer is needed on each arming because a java.util.Timer cannot schedule tasks
			// again once it has been cancelled.
			t=new Timer();
			task =new TimerTask() {
			   
				@Override
				public void run() {
				if(shouldClearPassword)	
				{
					// TimerTask runs on the timer's own thread, so the view change is posted to
					// the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							mPin.setText("");
						}
					});
				}
				shouldClearPassword=false;
				}
			};
			// 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
			t.schedule(task,15*60*1000);//for 15 mins 
			}
			else
			{
				shouldClearPassword = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the PIN here also fires the PIN watcher with an empty field, which disarms the
		// timeout; cancelling t covers a task that is still pending.
		shouldClearPassword = false;  
		mPin.setText("");
		t.cancel(); 
		shouldCheckForUpgrade = false;
		// The upgrade check is queued only when the whole app went to the background, not when
		// another of its screens covers this one.
		if(CommonUtilities.isApplicationBroughtToBackground(this)){
			shouldCheckForUpgrade = true;
			Constants.savePreferences("isFromLoginScreen", "true");
		}
	}

	//This function populates the phone number field with the last logged in user's msisdn
	private void populateLastLoggedIn(EditText mPhoneNumberField2) {
		String llUser=UserDataManager.getLastLoggedInUser(getApplicationContext());
		// A stored value longer than 8 characters loses its first two characters, so a
		// 10-character value shows its last 8. Shorter values, including null, are set as they
		// are. Both paths tick remember-me.
		if (llUser!=null && llUser.length()>8  )
		{
			StringBuilder sMsidsn=new StringBuilder();
			sMsidsn.append(llUser);
			String newFormattedNum=sMsidsn.toString().substring(2);
			mPhoneNumberField2.append(newFormattedNum);
			mRememberMe.setChecked(true);
		}

		else {
			mPhoneNumberField2.setText(llUser);
			mRememberMe.setChecked(true);
		}
		
	}

	@Override
	protected void onResume() {
		
		// Each resume starts from a clean state: no logged-in number, an empty PIN, and isPhoneNum
		// true only if the field already holds exactly 8 characters.
		Constants.loggedInUserMsisdn="";
		isPhoneNum=false;
		isPin=false;
		if(mPhoneNumberField.getText().length()==8){
			isPhoneNum=true;
		}
		
		UIOperationUtils.saveBooleanPreferences(this, "merchanttaxi", false);
		UIOperationUtils.saveBooleanPreferences(this, "merchantapp", false);
		UIOperationUtils.saveBooleanPreferences(this, "sta_merchant", false);	
		UIOperationUtils.saveBooleanPreferences(this, "all_taxi", false);	
		UIOperationUtils.saveBooleanPreferences(this, "mCashSingtelBill", false);
		mPin.setText("");

		// The number is wiped only if remember-me is unchecked and it did not come from a session
		// activation or from the launch extra.
		if ((mRememberMe.isChecked() == false) && mIsSessionActivationLogin == false && firstLogin == false) {
			mPhoneNumberField.setText("");
			mPhoneNumberField.requestFocus();
			firstLogin = false;
		}
		
		// The static flag set in onPause and the "shouldCheckforUpgrade" extra both trigger the
		// same check; checkForUpgrade resets the flag.
		if(shouldCheckForUpgrade){
			checkForUpgrade();
		}
		else if(getIntent().getBooleanExtra("shouldCheckforUpgrade",false)){
			checkForUpgrade();
		}
		
		//show the session timeout message if requested
		getIntent();
		if(getIntent().getBooleanExtra("shouldShowTimeOut",false)){
			String msgToShow = getIntent().getStringExtra("msgForTimeOut");
			if(msgToShow == null || (msgToShow !=null && msgToShow.length() == 0)){
				msgToShow = Constants.getPreference("timeout_bg_key");
			}
			UIOperationUtils.showDialog(this, msgToShow, getResources().getString(R.string.sessionTimeoutTilte));
			// The extra is reset on the stored intent so the timeout dialog appears once, not on
			// every later resume.
			getIntent().putExtra("shouldShowTimeOut",false);
			checkForUpgrade();
		}
		
		// Drops the public keys saved by an earlier onTaskSuccess, so every login attempt must
		// fetch fresh keys first.
		UserDataManager.clearPrefs(getSharedPreferences("encryptionPreference", MODE_PRIVATE));
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		// Storing the new intent lets onResume, which runs after this, read the new extras such as
		// the timeout message.
		setIntent(intent);
		String msisdn = intent.getStringExtra("msisdn");
		mIsSessionActivationLogin = intent.getBooleanExtra("isSessionActivationLogin", false);
		// In the session-activation flow, a number beginning with "65" has those two characters
		// removed, and the field is locked so only that number can be used.
		if (mIsSessionActivationLogin && msisdn != null && msisdn.startsWith("65")) {
			mPhoneNumberField.setText(msisdn.substring(2));
			// disabling the mobile number if reactivation flow triggered
			mPhoneNumberField.setEnabled(false);
			mPhoneNumberField.setBackgroundColor(getResources().getColor(R.color.faded));
		}
		
		super.onNewIntent(intent);
	}
	
	/**
	 * The click only starts the key request. Login itself runs later from onTaskSuccess, and
	 * nothing is sent unless the "passLength" preference is true.
	 */
	private OnClickListener submitListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Disables the button for 2 seconds against repeated taps, then enables it again only
			// if both fields are still complete.
			loginButton.setEnabled(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					loginButton.setEnabled(isPin && isPhoneNum);
				}
			}, 2000);
		if (UIOperationUtils.getBooleanPreferences(getApplicationContext(), "passLength")) {
				UserDataManager.getPublicKey(DashLoginActivity.this);
				 } 
		}

	};

	/**
	 * Reads both fields and ticks remember-me, so every login asks UserDataManager to save the
	 * number as last logged-in. It then empties the PIN so it does not stay on screen during the
	 * request.
	 */
	private void proceedToLogin() 
	{
		UIOperationUtils.hideSoftKeyboard(this);
		mPhonenumber = mPhoneNumberField.getText().toString();
		mPinText = mPin.getText().toString();

		mRememberMe.setChecked(true);
		mSaveToLastLogin = mRememberMe.isChecked();
		UserDataManager.doDashLogin(mPhonenumber, mPinText, null, mSaveToLastLogin, this);
		mPin.setText("");
	}

	public void showBMW(View v) {
		startActivity(new Intent(this, BMWActivity.class));
	}

	@Override
	public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {
		// Only the public-key response is handled. Each key found is saved under
		// "encryptionPreference", but login continues only when cloudPublicKey is present.
		if (responseRootNode.equalsIgnoreCase("getPublicKeyRs")) {
			
			final SharedPreferences keyData = getSharedPreferences("userList_withSecTokens", MODE_PRIVATE);
			final SharedPreferences.Editor keydataEditor = keyData.edit();
			
			String serverPulicKey = null;
			String cloudPublicKey = null;
			
			// The keys are read one after another, so if serverPublicKey is missing neither key is
			// set and login does not start.
			try {
				serverPulicKey = resultJson.getJSONObject("getPublicKeyRs").getString("serverPublicKey");
				cloudPublicKey = resultJson.getJSONObject("getPublicKeyRs").getString("cloudPublicKey");
				
			} catch (JSONException e) {}
			
			if (serverPulicKey != null) {
				UIOperationUtils.saveValueToPreferenceName(this, "encryptionPreference", "serverPublicKey", serverPulicKey);
			}
			if (cloudPublicKey != null) {
				UIOperationUtils.saveValueToPreferenceName(this, "encryptionPreference", "cloudPublicKey", cloudPublicKey);
				proceedToLogin();
			}
			keydataEditor.commit();
		}
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
	}


	/**
	 * Decides what the screen shows after a kill-switch check. A null response gives a
	 * connectivity message. Otherwise any open dialog is closed, and the launcher page takes
	 * priority over the upgrade comparison, which in turn takes priority over maintenance.
	 */
	private KillSwitchManager.KillSwithResponseListener killSwithResponseListener = new KillSwitchManager.KillSwithResponseListener() {
		
		@Override
		public void KillSwitchResponseWithData(final UpgradeXmlValuesModel responseData) {
			if(responseData!=null){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if (responseData.getShowLauncherPage()){
					Intent launcherIntent = new Intent(DashLoginActivity.this,AppLauncherActivity.class);
					launcherIntent.putExtra("Message", responseData.getLauncerMessage());
					startActivityForResult(launcherIntent, 0);
				}else{
				
				// Dots are removed and the digits scaled to one leading digit, so "2.1.0" becomes
				// "210" and then 210 / 10^2 = 2.10. A parse failure leaves serverVersion at 0, so
				// no upgrade dialog is shown.
				String currentVersionStr = getResources().getString(R.string.cur_version_check_for_upgraged).replace(".","");
				String newVersionStr = responseData.getVersion().replace(".","");
				float currentVersion = 0.0f;
				float serverVersion = 0.0f;
				try {
					currentVersion = Float.parseFloat(currentVersionStr) / (float) Math.pow(10, currentVersionStr.length() - 1);
					serverVersion = Float.parseFloat(newVersionStr) / (float) Math.pow(10,newVersionStr.length() - 1);
				} catch (Exception e) {
					currentVersion = 0.0f;
				}
				
				// An upgrade dialog appears only when the server version is strictly higher than
				// the app's.
				if ( serverVersion > currentVersion ) {
					dialog = new Dialog(DashLoginActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
					dialog.setContentView(R.layout.force_upgrade_popup);

					CustomFontTextView upgradeHeader = (CustomFontTextView) dialog.findViewById(R.id.upgrade_header);
					CustomFontTextView upgradeMessage = (CustomFontTextView) dialog.findViewById(R.id.upgrade_message);
					CustomFontButton upgradeButton = (CustomFontButton) dialog.findViewById(R.id.upgrade_ok_button);
					ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup);

					try {
						// A "normal" upgrade can be closed. Any other type hides the close button
						// and blocks back-key cancel, so the user can only go to the store.
						if (responseData.getUpgradeType().equalsIgnoreCase("normal")) {
							closeButton.setVisibility(View.VISIBLE);
							isForceUpgrade = false;
						} else {
							isForceUpgrade = true;
							dialog.setCancelable(false);
							closeButton.setVisibility(View.GONE);
						}

					} catch (Exception e) {}
					if(isForceUpgrade){
						try {
							// The server text holds a literal backslash and n; these are turned
							// into real line breaks for display.
							upgradeHeader.setText(responseData.getUpgradeHeaderForced().replace("\\n", "\n"));
						} catch (Exception e) {}
						try {
							upgradeMessage.setText(responseData.getUpgraderMessageForced().replace("\\n", "\n"));
						} catch (Exception e) {}

					}
					else{
						try {
							upgradeHeader.setText(responseData.getUpgradeHeaderNormal().replace("\\n", "\n"));
						} catch (Exception e) {}
						try {
							upgradeMessage.setText(responseData.getUpgraderMessageNormal().replace("\\n", "\n"));
						} catch (Exception e) {}
					}
					try {
						upgradeButton.setText(responseData.getUpgradeButtonText().replace("\\n", "\n"));
					} catch (Exception e) {}

					closeButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							executeProcessOnResumeFromUpgradeCheck();
						}
					});
					upgradeButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Opens the store URL from the response; a bad or missing URL is
								// ignored and the dialog stays open.
								Uri uri = Uri.parse(responseData.getStoreUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivityForResult(intent, 0);
							} catch (Exception e) {}
						}
					});
					dialog.show();
				}else if (responseData.getShowMaintenance())
				{
					dialog = new Dialog(DashLoginActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
					dialog.setContentView(R.layout.force_upgrade_popup);

					CustomFontTextView upgradeHeader = (CustomFontTextView) dialog.findViewById(R.id.upgrade_header);
					CustomFontTextView upgradeMessage = (CustomFontTextView) dialog.findViewById(R.id.upgrade_message);
					CustomFontButton upgradeButton = (CustomFontButton) dialog.findViewById(R.id.upgrade_ok_button);
					ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup);
					
					closeButton.setVisibility(View.GONE);
					upgradeButton.setVisibility(View.GONE);
							
							try {
								upgradeHeader.setText(responseData.getMaintenanceHeader().replace("\\n", "\n"));
							} catch (Exception e) {}
							try {
								upgradeMessage.setText(responseData.getMaintenanceMessage().replace("\\n", "\n"));
							} catch (Exception e) {}

				
					dialog.show();
					
					
				} else{
					executeProcessOnResumeFromUpgradeCheck();
				}
			 }	
			} else{
				KillSwitchManager.showBusyDialog("We're sorry but it looks like your data connection is currently unavailable. Please try again later.");
			}
			
			
		}

		@Override
		public void CarouselResponseWithData(JSONObject carouselResponseData) {
			
		}
	};


	private void executeProcessOnResumeFromUpgradeCheck() {
	}

	private void checkForUpgrade() {
		// Cleared first so later resumes don't start a second check. The listener is then
		// registered to receive the response.
		shouldCheckForUpgrade = false;
		KillSwitchManager.getInstance().callKillSwitch(this);
		KillSwitchManager.getInstance().setKillSwithResponseListener(killSwithResponseListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared flag so a later instance does not inherit a pending upgrade check.
		shouldCheckForUpgrade = false;
	}
}
