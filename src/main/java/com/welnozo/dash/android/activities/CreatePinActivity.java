/*
 * Collects a six-digit PIN twice, plus the current PIN in change mode, each in a hidden EditText
 * mirrored by a row of dot views. Extras pick the mode: temporaryFlag sets isTempPinFlow, and
 * isChangePin defaults to that value. On submit, length and match are checked; in change mode both
 * PINs are encrypted and sent as changeCloudPinRq, whose success dialog finishes the screen and,
 * in the temporary flow, first opens DashHomeActivity. In create mode the PIN and the original
 * extras go on to TnCActivity. Text watchers move focus to the next field once six characters are
 * entered.
 */
package com.welnozo.dash.android.activities;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DottedLayoutFocusListener;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CreatePinActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {
	EditText mNewPassword;
	EditText mConfirmPassword;
	EditText mOldPassword;
	private CustomFontButton submit;

	private LinearLayout mOldPinLayout;

	protected static final String TAG = CreatePinActivity.class.getSimpleName();
	Bundle mIntentData;
	LinearLayout dotLayout1, dotLayout2;

	String authResult;
	/**
	 * New PIN
	 */
	String newPin;

	/**
	 * Confirm New PIN
	 */
	String newPinConfirm;
	private boolean isTempPinFlow;
	private BroadcastReceiver mFinishActionReceiver;
	private PasswordTextWatcher pwdWatcher;
	/**
	 * Without extras both flags stay false, so the screen runs in create mode.
	 */
	private boolean mIsChangePin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createpin_layout);
		mNewPassword = (EditText) findViewById(R.id.createPin_PIN);
		mConfirmPassword = (EditText) findViewById(R.id.createPin_confirmPIN);
		mNewPassword.setFocusableInTouchMode(true);
		mConfirmPassword.setFocusableInTouchMode(true);
		mIntentData = getIntent().getExtras();
		if (mIntentData != null) {
			isTempPinFlow = mIntentData.getBoolean("temporaryFlag");
			// E.g. temporaryFlag true with no isChangePin extra gives change mode.
			mIsChangePin = mIntentData.getBoolean("isChangePin", isTempPinFlow);
		}
		setActionBarTitle(Constants.getPreference(mIsChangePin ? "change_pin_title_key"
				: "create_pin_title_key"));
		if (mIsChangePin) {
			// The old-PIN row is shown only in change mode; mOldPassword is looked up further down
			// under the same condition, so it stays null otherwise.
			mOldPinLayout = (LinearLayout) findViewById(R.id.createPin_oldPinLayout);
			mOldPinLayout.setVisibility(View.VISIBLE);
		}
		submit = (CustomFontButton) findViewById(R.id.createPin_SubmitButton);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button is disabled for 2000 ms, so repeated taps within that time are
				// ignored.
				submit.setEnabled(false);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						submit.setEnabled(true);
					}
				}, 2000);

				UIOperationUtils.hideSoftKeyboard(CreatePinActivity.this);
				newPin = mNewPassword.getText().toString();
				newPinConfirm = mConfirmPassword.getText().toString();
				// The old PIN is read only in change mode, where it exists; every field must be
				// exactly six characters, so "12345" fails here.
				if ((mIsChangePin && mOldPassword.getText().toString().length() != 6) || newPin.length() != 6
						|| newPinConfirm.length() != 6) {
					UIOperationUtils.showDialog(CreatePinActivity.this,
							Constants.getPreference("invalid_pin_key"), "Error",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									clearFields();
								}
							});
				} else if (!newPinConfirm.equalsIgnoreCase(newPin)) {

					UIOperationUtils.showDialog(CreatePinActivity.this,
							Constants.getPreference("pins_does_not_match_key"), "Error",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									clearFields();
								}
							});
				} else {
					if (mIsChangePin) {
						HashMap<String, String> reuqestParams = new HashMap<String, String>();
						JSONObject secJson = new JSONObject();
						String oldPinString = mOldPassword.getText().toString();

						// Old and new PINs are both encrypted with a nonce and Base64-encoded,
						// then passed as the second argument of createRequestJson.
						reuqestParams.put("pin", UserDataManager.getBase64EncryptedPinWithNonce(
								getApplicationContext(), oldPinString));
						reuqestParams.put("newPin",
								UserDataManager.getBase64EncryptedPinWithNonce(getApplicationContext(),
										mNewPassword.getText().toString()));
						secJson = UserDataManager.createSecVoJSON(CreatePinActivity.this);

						// A null security object shows the timeout message and nothing is sent.
						if (secJson == null) {
							UIOperationUtils.showDialog(CreatePinActivity.this,
									Constants.getPreference("timeout_key"), "Error");
						} else {
							JSONObject changePinJSON = JsonUtils.createRequestJson(
									"changeCloudPinRq", reuqestParams, null, CreatePinActivity.this);
							JsonDownloadTask jd = new JsonDownloadTask(CreatePinActivity.this,
									Constants.CHANGE_CLOUDPIN_HTTP_URL, "changeCloudPinRs");
							jd.execute(changePinJSON);
						}

					} else {
						// Create mode sends no request here; the chosen PIN travels with all
						// incoming extras to TnCActivity.
						Intent intent = new Intent(getApplicationContext(), TnCActivity.class);
						intent.putExtra("preferredPin", mNewPassword.getText().toString());
						if (mIntentData != null) {
							intent.putExtras(mIntentData);
						}
						startActivity(intent);
					}
				}
			}
		});

		LinearLayout dotLayout1 = (LinearLayout) findViewById(R.id.includePIN);
		LinearLayout dotLayout2 = (LinearLayout) findViewById(R.id.includeConfirm_PIN);

		mNewPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayout1));
		mConfirmPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayout2));

		// Each dot in a row gets its index as its view id, so the rows share ids 0 to n-1.
		for (int i = 0; i < dotLayout1.getChildCount(); i++) {

			dotLayout1.getChildAt(i).setId(i);
		}

		for (int i = 0; i < dotLayout2.getChildCount(); i++) {

			dotLayout2.getChildAt(i).setId(i);
		}

		// Six characters move focus to the confirm field before the base watcher updates the dots.
		pwdWatcher = new PasswordTextWatcher(mNewPassword, dotLayout1, this) {
			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 6) {
					mConfirmPassword.requestFocus();
				}
				super.afterTextChanged(s);
			}
		};
		mNewPassword.addTextChangedListener(pwdWatcher);
		// The field keeps only the last watcher; each EditText still holds its own listener.
		pwdWatcher = new PasswordTextWatcher(mConfirmPassword, dotLayout2, this);
		mConfirmPassword.addTextChangedListener(pwdWatcher);

		if (mIsChangePin) {
			LinearLayout dotLayoutOldPassword = (LinearLayout) findViewById(R.id.includeOld_PIN);
			mOldPassword = (EditText) findViewById(R.id.createPin_oldPIN);
			mOldPassword.setOnFocusChangeListener(new DottedLayoutFocusListener(dotLayoutOldPassword));
			mOldPassword.setFocusableInTouchMode(true);

			for (int i = 0; i < dotLayoutOldPassword.getChildCount(); i++) {

				dotLayoutOldPassword.getChildAt(i).setId(i);
			}

			pwdWatcher = new PasswordTextWatcher(mOldPassword, dotLayoutOldPassword, this) {
				@Override
				public void afterTextChanged(Editable s) {

					// A complete old PIN moves focus to the new PIN field.
					if (s.length() == 6) {
						mNewPassword.requestFocus();
					}
					super.afterTextChanged(s);
				}
			};
			mOldPassword.addTextChangedListener(pwdWatcher);
		}

	}

	private void clearFields() {
		mNewPassword.setText("");
		mConfirmPassword.setText("");
		// The old field is cleared only in change mode, when it has been looked up.
		if (mOldPassword != null && mIsChangePin) {
			mOldPassword.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unregistered when a receiver has been set.
		if (mFinishActionReceiver != null) {
			unregisterReceiver(mFinishActionReceiver);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the fields are blank when the user comes back from TnCActivity.
		clearFields();
		super.onResume();
	}

	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {

		if (responseRootNode.equalsIgnoreCase("changeCloudPinRs")) {

			UIOperationUtils.showDialog(this,
					Constants.getPreference("pin_changed_successfully_key"), "Success",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							// The temporary flow goes on to the home screen with this screen's
							// Balance extra, 0 if absent; both flows then finish this screen.
							if (isTempPinFlow) {
								Intent intent = new Intent(getApplicationContext(), DashHomeActivity.class);
								final double balance = getIntent().getDoubleExtra("Balance", 0);
								intent.putExtra("Balance", balance);
								startActivity(intent);
							}
							finish();
						}
					});

		}

	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {


	}
}
