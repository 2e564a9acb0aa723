/*
 * Lets the user create a six-digit PIN, or change an existing or temporary one, on a screen with a
 * dotted indicator per field. Intent extras pick the mode. Text watchers keep three validity flags
 * that the submit button, its two-second re-enable and clearFields all read and reset. On submit,
 * the entries are checked for length, match, difference from the old PIN and strength. Create mode
 * then hands the PIN to TnCActivity, while change mode sends both encrypted PINs to the server.
 * onTaskSuccess then finishes, goes home, or fetches merchant info before opening the merchant
 * home.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DottedLayoutFocusListener;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DashUserPinManagerActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface
{
	protected static final String	TAG	= DashUserPinManagerActivity.class.getSimpleName();
	String							newPin;
	String							newPinConfirm;
	private CustomFontButton		submit;
	EditText						mNewPassword;
	EditText						mConfirmPassword;
	private LinearLayout			mOldPinLayout;
	EditText						mOldPassword;
	/**
	 * True when an existing PIN must be entered: it shows the old-PIN row and makes its flag part
	 * of the submit condition.
	 */
	private boolean					mIsChangePin;
	String							authResult;
	private BroadcastReceiver		mFinishActionReceiver;
	Bundle							mIntentData;
	/**
	 * Set when the old PIN is a temporary one; after a successful change this flow stores the user
	 * and moves on instead of just finishing.
	 */
	private boolean					isTempPinFlow;
	private CustomFontTextView		oldPinLabel;
	LinearLayout					dotLayout1;
	LinearLayout					dotLayout2;
	private PasswordTextWatcher		pwdWatcher;
	/**
	 * Each of the three flags is true only while its field holds exactly six characters; they are
	 * written by the watchers from submitButtomEnablingLogic and reset by clearFields.
	 */
	private Boolean					isOldPassValid;
	private Boolean					isConfirmPassValid;
	private Boolean					isNewPassValid;
	private Animation				loginBtnFadeInAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createpin_layout);
		mNewPassword = (EditText) findViewById(R.id.createPin_PIN);
		mConfirmPassword = (EditText) findViewById(R.id.createPin_confirmPIN);
		oldPinLabel = (CustomFontTextView) findViewById(R.id.oldPinPinText);
		mNewPassword.setFocusableInTouchMode(true);
		mConfirmPassword.setFocusableInTouchMode(true);
		loginBtnFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_btn_fade_in);
		isConfirmPassValid = false;
		isNewPassValid = false;
		isOldPassValid = false;

		mIntentData = getIntent().getExtras();
		mFinishActionReceiver = CommonUtilities.registerForFinishBroadcast(this);

		if (mIntentData != null)
		{
			// isChangePin defaults to temporaryFlag, so a temporary flow is a change flow unless
			// the extra says otherwise; with no extras at all both stay false and the screen runs
			// in create mode.
			isTempPinFlow = mIntentData.getBoolean("temporaryFlag");
			mIsChangePin = mIntentData.getBoolean("isChangePin", isTempPinFlow);
		}

		setActionBarTitle((!mIsChangePin) ? Constants.getPreference("create_pin_title_key") : Constants.getPreference("change_pin_title_key"));

		if (mIsChangePin)
		{
			// mOldPinLayout is only looked up here, so it stays null in create mode.
			mOldPinLayout = (LinearLayout) findViewById(R.id.createPin_oldPinLayout);
			mOldPinLayout.setVisibility(View.VISIBLE);
		}
		if (isTempPinFlow)
		{
			oldPinLabel.setText(Constants.getPreference("temporary_pin_key"));
		}
		submit = (CustomFontButton) findViewById(R.id.createPin_SubmitButton);

		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Disabling at once blocks repeated taps; after 2000 ms the button comes back only
				// if the flags still allow it, with the old PIN ignored in create mode.
				submit.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						submit.setEnabled((isOldPassValid || !mIsChangePin) && isNewPassValid && isConfirmPassValid);

					}
				}, 2000);
				UIOperationUtils.hideSoftKeyboard(DashUserPinManagerActivity.this);
				newPin = mNewPassword.getText().toString();
				newPinConfirm = mConfirmPassword.getText().toString();

				// Checks run in order and the first failure wins: lengths (old PIN only in change
				// mode), then confirmation match, then new equal to old, then strength.
				if ((mIsChangePin && mOldPassword.getText().toString().length() != 6) || newPin.length() != 6 || newPinConfirm.length() != 6)
				{
					UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("invalid_pin_key"), "Error",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									clearFields();

								}
							});

				}
				else if (!newPinConfirm.equalsIgnoreCase(newPin))
				{
					// Reached when all lengths are six but the confirmation differs; for digits
					// equalsIgnoreCase acts like equals.
					UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("pins_does_not_match_key"), "Error",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									clearFields();

								}
							});

				}
				else if (newPin.equalsIgnoreCase(mOldPassword.getText().toString()))
				{
					// The comparison reads the old-PIN field in both modes, since mOldPassword is
					// looked up whatever the mode.
					UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("newpin_oldpin_key"), "Alert",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									clearFields();

								}
							});

				}
				else
				{
					// Strength 6 is accepted; 4 means the PIN appears in the logged-in user
					// string; 2 or 3 mean a repeated or sequential run. Length was already
					// checked, so 0 cannot come back here.
					int stregth = passwordStregth(newPin);
					if (stregth == 6)
					{
						if (mIsChangePin)
						{
							HashMap<String, String> reuqestParams = new HashMap<String, String>();
							JSONObject changePinJSON = new JSONObject();
							// Old and new PINs are both passed through
							// getBase64EncryptedPinWithNonce before going into the request
							// parameters.
							reuqestParams.put("pin", UserDataManager.getBase64EncryptedPinWithNonce(getApplicationContext(), mOldPassword.getText().toString()));
							reuqestParams.put("newPin",
									UserDataManager.getBase64EncryptedPinWithNonce(getApplicationContext(), mNewPassword.getText().toString()));

							JSONObject secJson = UserDataManager.createSecVoJSON(DashUserPinManagerActivity.this);
							// A null security object is treated as a timed-out session: the dialog
							// sends the user to login, and the return stops the request from being
							// built.
							if (secJson == null)
							{
								UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("timeout_key"), "Error",
										new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
												CommonUtilities.bringLoginActivityToFront(DashUserPinManagerActivity.this, false, false, "");
											}
										});

								return;
							}
							// The request is wrapped under the changeCloudPinRq root, and the task
							// expects changeCloudPinRs back, which onTaskSuccess matches on.
							changePinJSON = JsonUtils.createRequestJson("changeCloudPinRq", reuqestParams, null, DashUserPinManagerActivity.this);
							JsonDownloadTask jd = new JsonDownloadTask(DashUserPinManagerActivity.this, Constants.CHANGE_CLOUDPIN_HTTP_URL, "changeCloudPinRs");
							jd.execute(changePinJSON);

						}
						else
						{
							// In create mode nothing is sent here; the PIN travels as the
							// preferredPin extra, together with every extra this screen received.
							Intent intent = new Intent(getApplicationContext(), TnCActivity.class);
							intent.putExtra("preferredPin", mNewPassword.getText().toString());
							if (mIntentData != null)
							{
								intent.putExtras(mIntentData);
							}
							startActivity(intent);
						}
					}
					else
					{
						// 4 gets its own message; 2 and 3 share the low-strength one.
						if (stregth == 4)
						{

							UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("password_match_phone"), "Alert",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											clearFields();

										}
									});

						}
						else
						{
							UIOperationUtils.showDialog(DashUserPinManagerActivity.this, Constants.getPreference("password_stregth_low"), "Alert",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											clearFields();

										}
									});
						}

					}

				}
			}
		});
		LinearLayout dotLayout1 = (LinearLayout) findViewById(R.id.includePIN);
		LinearLayout dotLayout2 = (LinearLayout) findViewById(R.id.includeConfirm_PIN);
		mNewPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayout1));
		mConfirmPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayout2));
		// Gives each dot child an id equal to its index, so the dots are numbered 0 upward in each
		// row.
		for (int i = 0; i < dotLayout1.getChildCount(); i++)
		{
			dotLayout1.getChildAt(i).setId(i);
		}
		for (int i = 0; i < dotLayout2.getChildCount(); i++)
		{
			dotLayout2.getChildAt(i).setId(i);
		}

		// When the new PIN reaches six characters focus jumps to the confirm field, and the base
		// watcher then updates the dots.
		pwdWatcher = new PasswordTextWatcher(mNewPassword, dotLayout1, this)
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() == 6)
				{
					mConfirmPassword.requestFocus();
				}
				super.afterTextChanged(s);
			}
		};
		mNewPassword.addTextChangedListener(pwdWatcher);

		// The pwdWatcher field is reassigned, so it keeps only the last watcher made; the earlier
		// ones stay attached to their fields.
		pwdWatcher = new PasswordTextWatcher(mConfirmPassword, dotLayout2, this);
		mConfirmPassword.addTextChangedListener(pwdWatcher);
		
		// Looked up in both modes so later getText calls have a view; dots and auto-advance are
		// wired only in change mode.
		mOldPassword = (EditText) findViewById(R.id.createPin_oldPIN);
		if (mIsChangePin)
		{
			LinearLayout dotLayoutOldPassword = (LinearLayout) findViewById(R.id.includeOld_PIN);
			mOldPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayoutOldPassword));
			mOldPassword.setFocusableInTouchMode(true);
			for (int i = 0; i < dotLayoutOldPassword.getChildCount(); i++)
			{
				dotLayoutOldPassword.getChildAt(i).setId(i);
			}

			pwdWatcher = new PasswordTextWatcher(mOldPassword, dotLayoutOldPassword, this)
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					if (s.length() == 6)
					{
						mNewPassword.requestFocus();
					}
					super.afterTextChanged(s);
				}
			};
			mOldPassword.addTextChangedListener(pwdWatcher);
		}
		
		// The tags 10, 11 and 12 tell the shared watcher which of the three flags to update.
		mOldPassword.setTag(10);
		mNewPassword.setTag(11);
		mConfirmPassword.setTag(12);
		
		// Each call also requests focus on its field, so the explicit request below decides where
		// focus ends up.
		submitButtomEnablingLogic(mConfirmPassword);
		submitButtomEnablingLogic(mOldPassword);
		submitButtomEnablingLogic(mNewPassword);
		
		
		mOldPassword.requestFocus();
	}

	/**
	 * Attaches a watcher that sets the field's flag when its text is exactly six characters and
	 * clears it otherwise, enabling the styled button only when every required flag holds. Example
	 * in change mode: old and new at six, confirm at five keeps it disabled; the sixth confirm
	 * digit enables it.
	 */
	private void submitButtomEnablingLogic(final EditText et)
	{
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		submit.setEnabled(false);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 6){
					if((Integer)et.getTag() == 10){
						isOldPassValid = true;
					}
					else if((Integer)et.getTag() == 11){
						isNewPassValid = true;
					}
					else if((Integer)et.getTag() == 12){
						isConfirmPassValid = true;
					}
					// Disables first, so the button only ends up enabled when the full condition
					// below passes.
					submit.setEnabled(false);
					/* Enable submit button only when all fields are populated  */
					if ((isOldPassValid || !mIsChangePin) && isNewPassValid && isConfirmPassValid) {
						submit.setEnabled(true);
						submit.setAnimation(loginBtnFadeInAnim);
						submit.setBackgroundResource(R.drawable.blue_btn);
						submit.setTextColor(Color.WHITE);
					}
				}
				else{
					submit.setEnabled(false);
					if((Integer)et.getTag() == 10){
						isOldPassValid = false;
					}
					else if((Integer)et.getTag() == 11){
						isNewPassValid = false;
					}
					else if((Integer)et.getTag() == 12){
						isConfirmPassValid = false;
					}
					submit.setAnimation(loginBtnFadeInAnim);
					submit.setBackgroundResource(R.drawable.login_disabled);
					submit.setTextColor(getResources().getColor(R.color.loginbutton_color));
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
	 * Setting empty text fires the watchers, which clear flags and restyle the button; the flags
	 * are still reset directly afterwards. The old field is cleared only in change mode.
	 */
	private void clearFields()
	{
		this.mNewPassword.setText("");
		this.mConfirmPassword.setText("");
		if (this.mOldPassword != null && this.mIsChangePin)
		{
			this.mOldPassword.setText("");
			mOldPassword.requestFocus();
		}
		this.isConfirmPassValid = false;
		this.isNewPassValid = false;
		this.isOldPassValid = false;

	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		// Pairs with the finish-broadcast registration made in onCreate.
		if (mFinishActionReceiver != null)
		{
			unregisterReceiver(mFinishActionReceiver);
		}
	}

	@Override
	protected void onResume()
	{
		// Runs before super so that coming back to this screen, for example from TnCActivity,
		// always shows empty fields.
		clearFields();
		super.onResume();
	}

	/**
	 * Tests run in order and the first match decides. Example: "123999" hits "999" first and
	 * returns 2; "901234" has no triple but holds "1234" and returns 3; "135790" matches no
	 * pattern and returns 6 unless the logged-in user string contains it.
	 */
	private int passwordStregth(String password)
	{
		int stregth = 6;
		if ((password == null) || (password.length() != 6))
		{
			return 0;
		}
		else if (password.contains("000") || password.contains("111") || password.contains("222") || password.contains("333") || password.contains("444")
				|| password.contains("555") || password.contains("666") || password.contains("777") || password.contains("888") || password.contains("999"))
		{
			stregth = 2;
		}
		else if (password.contains("1234") || password.contains("2345") || password.contains("3456") || password.contains("4567") || password.contains("5678")
				|| password.contains("6789") || password.contains("7890"))
		{
			stregth = 3;
		}
		else if (password.contains("4321") || password.contains("5432") || password.contains("6543") || password.contains("7654") || password.contains("8765")
				|| password.contains("9876") || password.contains("0987"))
		{
			stregth = 3;
		}
		else if ((UserDataManager.getLoggedInUser(this)).contains(password))
		{
			stregth = 4;
		}
		return stregth;
	}

	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode)
	{
		// Only the changeCloudPinRs root is handled; any other root does nothing.
		if (responseRootNode.equalsIgnoreCase("changeCloudPinRs"))
		{
			String changeSuccess = Constants.getPreference("pin_changed_successfully_key");
			String title = getResources().getString(R.string.success);
			UIOperationUtils.showDialog(this, changeSuccess, title, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (isTempPinFlow)
					{
						// Stores the msisdn extra with the newly encrypted PIN, then the
						// merchantapp preference picks between fetching merchant info and opening
						// the regular home.
						UserDataManager.writeLoggedInUser(getApplicationContext(), getIntent().getStringExtra("msisdn"),
								UserDataManager.getBase64EncryptedPin(getApplicationContext(), mNewPassword.getText().toString(), false), true);
						if (UIOperationUtils.getBooleanPreferences(DashUserPinManagerActivity.this, "merchantapp"))
						{
							fetchMerchantInfo();
						}
						else
						{
							Intent intent = new Intent(getApplicationContext(), DashHomeActivity.class);
							// Forwards the Balance extra, or 0.00 when it is absent.
							double balance = getIntent().getDoubleExtra("Balance", 0.00);
							intent.putExtra("Balance", balance);
							startActivity(intent);
							finish();
						}

					}
					else
					{
						UserDataManager.getBase64EncryptedPin(getApplicationContext(), mNewPassword.getText().toString(), true);
						finish();
					}
				}
			});

		}

	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode)
	{
	}

	/**
	 * Builds a getMerchantInfoRq whose requestVO carries the msisdn extra as alias. JSON errors
	 * are only printed, and the reply is handled by merchantCallBack.
	 */
	private void fetchMerchantInfo()
	{
		JSONObject requestVOObject = new JSONObject();
		JSONObject requestOTPJSON = new JSONObject();
		requestVOObject = new JSONObject();
		try
		{
			requestVOObject.put("alias", mIntentData.getString("msisdn"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		requestOTPJSON = JsonUtils.createRequestJson("getMerchantInfoRq", null, null, this);
		try
		{
			requestOTPJSON.getJSONObject("getMerchantInfoRq").put("requestVO", requestVOObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JsonDownloadTask downloadTask = new JsonDownloadTask(this, Constants.REQUEST_MERCHANT_INFO_HTTP_URL, "getMerchantInfoRs");
		downloadTask.execute(requestOTPJSON);
		downloadTask.setJsonTaskCallbackInterfact(merchantCallBack);
	}

	/**
	 * Reads getMerchantInfoRs, stores privileges from the whole result, and opens the merchant
	 * home with name, alias, additionalInfo and the forwarded balance, finishing this screen.
	 */
	final JsonDownloadTask.JsonTaskCallbackInterface	merchantCallBack	= new JsonDownloadTask.JsonTaskCallbackInterface()
														{

															@Override
															public void onTaskSuccess(JSONObject result, String responseRootNode)
															{
																try
																{
																	JSONObject obj = result.getJSONObject("getMerchantInfoRs");
																	String name;
																	// The all_taxi preference switches the displayed
																	// name from outletName to name; optString gives an
																	// empty string when the key is absent.
																	if (!UIOperationUtils.getBooleanPreferences(DashUserPinManagerActivity.this, "all_taxi"))
																		name = obj.optString("outletName");
																	else
																		name = obj.optString("name");
																	// getString throws when alias or additionalInfo is
																	// absent; the catch below then prints the error and
																	// no navigation happens.
																	String aliasName = obj.getString("alias");
																	String additionalInfo = obj.getString("additionalInfo");

																	Intent intent = new Intent(DashUserPinManagerActivity.this, DashMerchantHomeActivity.class);
																	UserDataManager.setUserPriviliges(result, DashUserPinManagerActivity.this);
																	intent.putExtra("name", name);
																	intent.putExtra("alias", aliasName);
																	intent.putExtra("additionalInfo", additionalInfo);
																	intent.putExtra("Balance", getIntent().getDoubleExtra("Balance", 0.00));

																	startActivity(intent);
																	finish();
																}
																catch (JSONException e)
																{
																	e.printStackTrace();
																}
															}

															@Override
															public void onTaskFail(JSONObject result, String responseRootNode)
															{
																
															}
														};

}
