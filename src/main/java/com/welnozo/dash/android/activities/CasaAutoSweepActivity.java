/*
 * Lets the user switch an automatic sweep rule on or off and set its threshold, plus a top-up
 * amount when the isAutoSweepOut extra is false. Each resume fetches the current settings with
 * JsonDownloadTask, and onTaskSuccess routes that response to populateForm, which fills the fields
 * and the radio group. On submit, the top-up direction validates the amounts and hands them in a
 * Bundle to CasaLoginActivity. The sweep-out direction posts a set request itself, and its success
 * callback shows a confirmation and closes the screen.
 */
package com.welnozo.dash.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontRadioButton;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DecimalDigitsInputFilter;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// CASA auto sweep in/out settings
@SuppressWarnings("deprecation")
public class CasaAutoSweepActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {

	private String TAG = "casaAutoSweepActivity";
	private CustomFontEditText mAmount;
	private RadioGroup mOnOffGroup;
	private CustomFontButton mSubmitButton;
	private CustomFontEditText mLimit;
	private LinearLayout mFormGroup;
	/**
	 * Limit of the sweep-out rule, read by populateForm only in the top-up direction; a top-up
	 * whose limit plus amount reaches it is rejected while mSweepOutFlag is 1.
	 */
	private double mSweepOutLimit;
	/**
	 * The sweep-out rule's onoff value from the server, where 1 makes mSweepOutLimit a ceiling for
	 * top-up settings.
	 */
	private int mSweepOutFlag;
	private Intent passedIntent;
	private ImageButton notificationButton;
	private JSONObject mDataJson;
	private JsonDownloadTask mDownloadTask;
	private TextView autoSweepName;
	private TextView autoSweepMessage;
	boolean mIsAutoSweepOut;
	CustomFontRadioButton offRadioBtn;
	CustomFontRadioButton onRadioBtn;
	private Boolean isFromMove = false;
	private String amountStr;
	private String limitStr;
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes the form show server state again after returning from
		// another screen, such as the login screen.
		executeGetAutoSweep(UserDataManager.createSecVoJSON(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean yields false when the key is absent, so a launch without this extra uses
			// the automove_setting layout with its info button.
			isFromMove = extras.getBoolean("isFromMove");
		}
		
		if (isFromMove) {
			setContentView(R.layout.auto_topup_layout);
		} 
		else {
			setContentView(R.layout.automove_setting);
			notificationButton = (ImageButton) findViewById(R.id.info_btn);
			notificationButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					notificationPopup();
				}
			});
		}

		passedIntent = getIntent();
		mIsAutoSweepOut = passedIntent.getBooleanExtra("isAutoSweepOut", false);
		mOnOffGroup = (RadioGroup) findViewById(R.id.autoTopup_onOffRadioGroup);
		mFormGroup = (LinearLayout) findViewById(R.id.autoTopup_form);
		// The form stays hidden until populateForm or a radio change decides whether the rule is
		// on.
		mFormGroup.setVisibility(View.GONE);
		mSubmitButton = (CustomFontButton) findViewById(R.id.autoTop_submitButton);
		mLimit = (CustomFontEditText) findViewById(R.id.autoTop_rangeBelow);
		mAmount = (CustomFontEditText) findViewById(R.id.autoTop_topupTo);
		autoSweepName = (TextView) findViewById(R.id.autoSweep_name);
		autoSweepMessage = (TextView) findViewById(R.id.autoTop_rangeBelowText);
		onRadioBtn = (CustomFontRadioButton) findViewById(R.id.autoTopup_on);
		offRadioBtn = (CustomFontRadioButton) findViewById(R.id.autoTopup_off);
		offRadioBtn.setTypeface(UIOperationUtils.getheroicCondencedRegular(getApplicationContext()));
		onRadioBtn.setTypeface(UIOperationUtils.getheroicCondencedRegular(getApplicationContext()));

		// Checking "on" shows the form and darkens its label; any other choice hides the form with
		// INVISIBLE, which keeps its space in the layout, unlike the initial GONE.
		mOnOffGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.autoTopup_on) {
							mFormGroup.setVisibility(View.VISIBLE);
							onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
							offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
						} else {
							onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
							offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
							mFormGroup.setVisibility(View.INVISIBLE);
						}
					}
				});

		// The direction picks the labels and hides the top-up amount for sweep-out; when
		// isFromMove is false, the preference texts set below overwrite these labels.
		if (mIsAutoSweepOut) {
			mAmount.setVisibility(View.INVISIBLE);
			findViewById(R.id.autoTop_topupToText).setVisibility(View.INVISIBLE);
			autoSweepName.setText("Auto Deposit");
			autoSweepMessage.setText("Every time my mCash balance exceeds:");
		} else {
			autoSweepName.setText(Constants.getPreference("from_dash_easy_savings_acct"));
			autoSweepMessage.setText("Every time my mCash balance falls below:");
		}
		
		if (!isFromMove) {
			autoSweepMessage.setText(Constants.getPreference("when_mcash_balance"));
			autoSweepName.setText(Constants.getPreference("from_dash_easy_savings_acct"));
			setActionBarTitle(Constants.getPreference(!mIsAutoSweepOut ? "autotopup_move_key" : "autosweep_key"));
		} else {
			setActionBarTitle(Constants.getPreference(!mIsAutoSweepOut ? "autotopup_move_key" : "autosweep_key"));
		}
		
		// Every read of these fields drops the first character with substring(1), assuming a
		// one-character prefix like the "$" populateForm writes, so "$25.00" is read as "25.00".
		mAmount.addTextChangedListener(new DecimalDigitsInputFilter.DecimalInputTextWatcher(mAmount));
		mLimit.addTextChangedListener(new DecimalDigitsInputFilter.DecimalInputTextWatcher(mLimit));

		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabling the button for 2000 ms blocks a second tap from starting a duplicate
				// submission.
				mSubmitButton.setEnabled(false);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSubmitButton.setEnabled(true);
					}
				}, 2000);
				// The rule counts as off only when the checked radio button's text equals "off",
				// ignoring case.
				boolean off = ((RadioButton) findViewById(mOnOffGroup.getCheckedRadioButtonId())).getText().toString().equalsIgnoreCase("off");

				if (!off) {
					if (!validateAmount()) {
						return;
					} 
					else {
						UIOperationUtils.hideSoftKeyboard(CasaAutoSweepActivity.this);
						String errorMsgString = null;
						// A zero amount is checked only in the top-up direction; if that passes, a
						// zero limit gives the same error.
						if (!mIsAutoSweepOut
								&& Double.parseDouble(mAmount.getText().toString().substring(1)) == 0) {
							errorMsgString = Constants.getPreference("auto_cash_in_error_key");
						}
						else if (Double.parseDouble(mLimit.getText().toString().substring(1)) == 0) {
							errorMsgString = Constants.getPreference("auto_cash_in_error_key");
						}

						if (errorMsgString != null) {
							UIOperationUtils.showDialog(CasaAutoSweepActivity.this, errorMsgString, "Error");
							return;
						}
					}
				}

				if (!mIsAutoSweepOut) {
					String limit = mLimit.getText().toString().substring(1);
					String topupTo = mAmount.getText().toString().substring(1);
					Bundle autoCashInSetupData = new Bundle();

					if (off) {
						autoCashInSetupData.putString("onoff", "0");
					} 
					else {
						// For example, a limit of 20 and an amount of 50 give a sum of 70. This is
						// rejected if an active sweep-out limit is 70 or less, or if the sum is
						// over 999. Each value must also be at least 10.
						double sum = Double.parseDouble(limit) + Double.parseDouble(topupTo);
						if (Double.parseDouble(mAmount.getText().toString().substring(1)) < 10) {
							UIOperationUtils.showDialog(CasaAutoSweepActivity.this, Constants.getPreference("auto_cash_in_error_key"), "Error");
							return;
						} 
						else if ((sum >= mSweepOutLimit) && mSweepOutFlag == 1) {
							UIOperationUtils.showDialog(CasaAutoSweepActivity.this, Constants.getPreference("amount_exceed_autosweepout_limit_key"), "Error");
							return;
						} 
						else if (sum > 999) {
							UIOperationUtils.showDialog(CasaAutoSweepActivity.this, Constants.getPreference("amount_exceed_autosweepout_limit_key"), "Error");
							return;
						} 
						else if (Double.parseDouble(mLimit.getText().toString().substring(1)) < 10
								|| Double.parseDouble(mAmount.getText().toString().substring(1)) < 10) {
							UIOperationUtils.showDialog(CasaAutoSweepActivity.this, Constants.getPreference("auto_cash_in_error_key"), "Error");
							return;
						}
						autoCashInSetupData.putString("onoff", "1");
						autoCashInSetupData.putString("limit", limit);
						autoCashInSetupData.putString("amount", topupTo);
					}

					// The top-up settings are not sent from here; they travel in the Bundle to
					// CasaLoginActivity with isAutoTopUp set, and this screen finishes. A Bundle
					// with only onoff "0" turns the rule off.
					Intent intent = new Intent(getApplicationContext(), CasaLoginActivity.class);
					intent.putExtra("isFromMove", isFromMove);
					intent.putExtra("autoCashInSetupData", autoCashInSetupData);
					intent.putExtra("isAutoTopUp", true);
					startActivity(intent);
					finish();

				} else {
					// With the rule on, the sweep-out limit must lie from CASHOUT_MINI_LIMIT to
					// CASHOUT_MAX_LIMIT, both ends included; when off, no range check is made.
					if (!off && (Double.parseDouble(mLimit.getText().toString().substring(1)) < Constants.CASHOUT_MINI_LIMIT
							|| Double.parseDouble(mLimit.getText().toString().substring(1)) > Constants.CASHOUT_MAX_LIMIT)) {
						UIOperationUtils.showDialog(CasaAutoSweepActivity.this,
								Constants.getPreference("auto_cash_out_error_key"), "Error");
					} 
					else {
						HashMap<String, String> requestVoParams = new HashMap<String, String>();
						// onoff is "1" only when the checked button's text equals "on", so the
						// server gets "0" for any other label.
						requestVoParams.put(
								"onoff",
								((RadioButton) findViewById(mOnOffGroup.getCheckedRadioButtonId())).getText().toString().equalsIgnoreCase("on") ? "1" : "0");
						requestVoParams.put("limit", mLimit.getText().toString().substring(1));
						String rootNodeName = mIsAutoSweepOut ? "setAutosweepOutRq" : "setAutosweepInRq";
						JSONObject requestVoJson = JsonUtils.createRequestJson(rootNodeName, requestVoParams, null, CasaAutoSweepActivity.this);
						String URL = mIsAutoSweepOut ? Constants.CASA_SET_AUTOSWEEP_OUT_HTTP_URL
								: Constants.CASA_SET_AUTOSWEEP_IN_HTTP_URL;
						String responseRootNode = mIsAutoSweepOut ? "setAutosweepOutRs" : "setAutosweepInRs";

						// The response root node passed here is the one that onTaskSuccess later
						// compares, so it decides between reloading the form and showing the
						// success dialog.
						mDownloadTask = new JsonDownloadTask(CasaAutoSweepActivity.this, URL, responseRootNode);
						if (!mIsAutoSweepOut) {
							requestVoJson = JsonUtils.insertDoubleIntoRequestVo(requestVoJson, rootNodeName, "amount", Double.parseDouble(mAmount.getText().toString().substring(1)));
						}

						mDownloadTask.execute(requestVoJson);
					}
				}
			}
		});
	}

	/**
	 * Returns true only when the limit text, and in the top-up direction the amount text, has
	 * something after its first character. Otherwise it shows the cash-in error dialog and returns
	 * false. A field holding just "$" fails.
	 */
	private boolean validateAmount() {
		boolean validateFlag = false;
		String mLimitAmount = mLimit.getText().toString().substring(1);
		String mTopupAmount = null;
		if (!mIsAutoSweepOut) {
			mTopupAmount = mAmount.getText().toString().substring(1);
		}
		
		if (!mIsAutoSweepOut && (mTopupAmount == null || mTopupAmount.equals(""))) {
			UIOperationUtils.showDialog(CasaAutoSweepActivity.this,Constants.getPreference("auto_cash_in_error_key"), "Error");
		}
		else {
			if (mLimitAmount == null || mLimitAmount.equals("")) {
				UIOperationUtils.showDialog(CasaAutoSweepActivity.this,Constants.getPreference("auto_cash_in_error_key"), "Error");
			} 
			else {
				validateFlag = true;
			}
		}
		return validateFlag;
	}

	private void executeGetAutoSweep(JSONObject secVoJson) {

		// The response comes back asynchronously through onTaskSuccess with the root node
		// getCurrentAutosweepRs, which is what routes it to populateForm.
		JsonDownloadTask downloadTask = new JsonDownloadTask(this, Constants.CASA_GET_CURRENT_AUTOSWEEP_HTTP_URL, "getCurrentAutosweepRs");
		JSONObject requestVoJson = JsonUtils.createRequestJson("getCurrentAutosweepRq", null, null, this);

		downloadTask.execute(requestVoJson);
	}

	/**
	 * Fills the form from the getCurrentAutosweepRs object. The autosweepInVO amount decides
	 * on/off in both directions; a value of 25 becomes "$25.00" and turns the rule on, while 0
	 * turns it off. A missing node skips the whole first block and leaves the radio state
	 * unchanged.
	 */
	private void populateForm(JSONObject dataJson) {

		String rootNode = "getCurrentAutosweepRs";
		double value = 0.0;
		
		try {
			value = dataJson.getJSONObject(rootNode).getJSONObject("autosweepInVO").getDouble("amount");
			if (!mIsAutoSweepOut) {
				if (value != 0.0) {
					String amntStr = "$" + String.format(Locale.ENGLISH, "%.2f", value);
					mAmount.setText(amntStr);
					// The cursor is placed after the last character so editing continues at the
					// end of the amount.
					mAmount.setSelection(amntStr.length());
					mFormGroup.setVisibility(View.VISIBLE);
					mOnOffGroup.check(R.id.autoTopup_on);
					onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
					offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
				} 
				else {
					mOnOffGroup.check(R.id.autoTopup_off);
					mFormGroup.setVisibility(View.INVISIBLE);
					onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
					offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
				}
				try {
					// The sweep-out limit and flag are stored for the top-up checks in the submit
					// handler; if either is missing, the fields keep their earlier values,
					// initially 0.
					mSweepOutLimit = dataJson.getJSONObject(rootNode).getJSONObject("autosweepOutVO").getDouble("limit");
					mSweepOutFlag = dataJson.getJSONObject(rootNode).getJSONObject("autosweepOutVO").getInt(("onoff"));

				} catch (Exception e) {
				}
			} 
			else {
				if (value != 0.0) {
					String amntStr = "$" + String.format(Locale.ENGLISH, "%.2f", value);
					mAmount.setText(amntStr);
					mAmount.setSelection(amntStr.length());
					mFormGroup.setVisibility(View.VISIBLE);
					mOnOffGroup.check(R.id.autoTopup_on);
					onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
					offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
				} 
				else {
					mOnOffGroup.check(R.id.autoTopup_off);
					mFormGroup.setVisibility(View.INVISIBLE);
					onRadioBtn.setTextColor(getResources().getColor(R.color.form_text_light));
					offRadioBtn.setTextColor(getResources().getColor(R.color.form_text_dark));
				}
			}
		} catch (JSONException e1) {
		}

		double topupTo = 0.0;
		String onOff = null;
		try {
			// The limit comes from the node of the active direction; if it or onoff is missing,
			// topupTo stays 0 and the field shows "$0.00".
			topupTo = dataJson.getJSONObject(rootNode).getJSONObject(mIsAutoSweepOut ? "autosweepOutVO" : "autosweepInVO").getDouble("limit");
			onOff = dataJson.getJSONObject(rootNode).getJSONObject(mIsAutoSweepOut ? "autosweepOutVO" : "autosweepInVO").getString("onoff");
		} catch (Exception e) {
		}
		
		String limitString = "$"+ String.format(Locale.ENGLISH, "%.2f", topupTo);
		limitStr = limitString;
		amountStr = mAmount.getText().toString();
		mLimit.setText(limitString);
		mLimit.setSelection(limitString.length());
		
		// An onoff of "0" forces off in both directions; any other value forces on only for
		// sweep-out, so the top-up direction keeps the state chosen from the amount above.
		if (onOff != null) {
			if (onOff.equalsIgnoreCase(String.valueOf(0))) {
				mOnOffGroup.check(R.id.autoTopup_off);
			} else if (mIsAutoSweepOut) {
				mOnOffGroup.check(R.id.autoTopup_on);
			}
		}
	}

	// Notification Popup
	public void notificationPopup() {
		// Info popup from the automove_setting layout's info button; it ignores touches outside
		// it, and both of its buttons just dismiss it.
		final Dialog dialog = new Dialog(this);				// creates a dialog
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.automove_popup);
		dialog.setCanceledOnTouchOutside(false);
		CustomFontButton yesBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_yes);
		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup_1);

		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onTaskSuccess(JSONObject result, String rootNode) {
		// Root nodes other than getCurrentAutosweepRs come from the set request, so they show the
		// success message. Pressing its button dismisses it and finishes the activity. Any
		// exception while populating is ignored, leaving the form as it was.
		if (rootNode.equalsIgnoreCase("getCurrentAutosweepRs")) {
			try {
				mDataJson = new JSONObject(result.toString());
				if (mDataJson != null) {
					populateForm(mDataJson);
				} else {
					mOnOffGroup.check(R.id.autoTopup_off);
				}
			} catch (Exception e) {

			}
		} 
		else {
			UIOperationUtils.showDialog(this,(mIsAutoSweepOut ? "Auto Deposit" : "Auto Withdrawal")+ " has been updated successfully", "Success", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * Failures are not handled here, so after a failed load the form keeps its initial hidden
	 * state, and after a failed save the screen stays open.
	 */
	@Override
	public void onTaskFail(JSONObject result, String rootNode) {

	}
}
