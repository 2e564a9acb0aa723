/*
 * Lets the user move money between the wallet and a bank account, or top up from a bill source,
 * and previews the resulting balance as amounts are chosen. onCreate wires a preset-amount radio
 * group, an other-amount dialog, a top-up/refund mode group and a source spinner. These listeners
 * share the mode flags mIsTopup, mIsRefund, mIsTopFromSingtelBill and mIsOtherAmount, and the
 * amount strings inOutAmount and inOutOtherAmount. On submit, checkAmount runs first; the code
 * then opens a login screen, opens a bill-number screen whose result returns through
 * onActivityResult, or calls processCasaRequest directly. processCasaRequest posts JSON through
 * JsonDownloadTask, and onTaskSuccess turns the reply into a success dialog.
 */
package com.welnozo.dash.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontRadioButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.TableRadioGroup;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.factory.UserPermissions;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the download callback for its own requests and as the touch listener for the root layout
 * and the change-source text.
 */
public class CasaCashInOutActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface,
		View.OnTouchListener {

	private ActionBar mActionBar;
	private Button mActionBarHomeUp_layout;
	private TableRadioGroup mCashButtonsGroup;
	private CustomFontTextView mChangeTopSourceText;
	private RadioGroup mCasaActionBarOptionsGroup;
	/**
	 * Starts in top-up mode; the mode listener sets it back to true on every change and clears it
	 * only for refund.
	 */
	private boolean mIsTopup = true;
	private boolean mIsRefund;
	private CustomFontButton mCasaSubmitButton;
	private Spinner mTopupSourceSpinner;
	/**
	 * Preset amount as a two-decimal string such as "10.00", taken from the checked button; used
	 * while mIsOtherAmount is false.
	 */
	private String inOutAmount;
	private CustomFontTextView mCasaAccountSourceText;
	private CustomFontEditText mCasaAmountTobeUpdated;
	/**
	 * Typed amount as a two-decimal string derived from the dialog's cents input; used instead of
	 * inOutAmount while mIsOtherAmount is true.
	 */
	private String inOutOtherAmount;
	private CustomFontTextView mCasaAmountTobeUpdatedText;
	private Handler handler;
	private String topUpFixedAmount;
	private String refundFixedAmount;
	/**
	 * Request code passed with the bill-number screen and matched again in onActivityResult.
	 */
	protected static final int TOPUP_FROM_BILL_REQUESTCODE = 1;
	/**
	 * Set by the spinner when its selected text equals the bill label; a top-up in this state goes
	 * through the bill-number screen and the bill request.
	 */
	private boolean mIsTopFromSingtelBill;
	/**
	 * Every preview and both limit checks in checkAmount are computed from this balance.
	 */
	private double mWalletBalance;
	private boolean mIsOtherAmount = false;
	private CustomFontTextView mCasaMessageOtherAmount;
	private CustomFontTextView mCasaTxtMockEdittext;
	private String mOtherAmountMessage;
	private ScrollView mRootScrollView;
	/**
	 * Last formatted balance preview, such as "$12.50" or "-$5.00", shared by several listeners; a
	 * negative value is detected by removing "$" and parsing the rest.
	 */
	private String amountSElected;
	private CustomFontButton mCasaDialogOkButton;
	/**
	 * Balance after the typed other amount; the dialog's text watcher computes it, and the OK
	 * button and the editor-action listener read it.
	 */
	private double updatedAmountentered;
	private InputMethodManager imm;
	private UserPermissions mUserPrivileges;
	private String amountEntered;
	private int validate;
	private CustomFontTextView mCasaDialogOtherAmountTextView;
	private int checkOtheramoutn=1;
	private float updatedAmount=0;
	/**
	 * Set only when the dialog text actually changes, so the OK button knows whether a fresh total
	 * exists; it is reset after each OK press.
	 */
	private boolean isAmountChanged=false;
	/**
	 * Preview text saved by the spinner listener and restored by the editor-action listener when a
	 * negative result clears the other-amount choice.
	 */
	private String orginalRefAmount;
	private ImageButton dialogCloseButton;
	private CustomFontRadioButton rb1;
	private CustomFontRadioButton rb2;
	private CustomFontRadioButton rb3;
	private CustomFontRadioButton rb4;
	private CustomFontRadioButton rb5;
	private CustomFontEditText edtOtherAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cashinout_layout);
		this.findViewById(R.id.casaRootLayout).setOnTouchListener(this);

		setCasaActionBar();

		// Getting the wallet balance from intent. Setting it as 0 if no
		// value passed
		mWalletBalance = this.getIntent().getDoubleExtra("Balance", 0);
		inOutAmount = "0.00";
		mUserPrivileges = ((StartrekApplication) getApplicationContext())
				.getUserPrivileges();
		mCashButtonsGroup = (TableRadioGroup) findViewById(R.id.casa_cashButton_group);

		mCasaAmountTobeUpdated = (CustomFontEditText) findViewById(R.id.casa_amountTobeUpdated);
		mCasaAmountTobeUpdatedText = (CustomFontTextView) findViewById(R.id.casa_amountTobeUpdatedText);
		mCasaMessageOtherAmount = (CustomFontTextView) findViewById(R.id.casa_message_otherAmount);

		mRootScrollView = (ScrollView) findViewById(R.id.casaRootLayout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mOtherAmountMessage = Constants
				.getPreference("after_topup_with_key");

		topUpFixedAmount = Constants
				.getPreference("new_mcash_balance_key");

		refundFixedAmount = Constants
				.getPreference("new_mcash_balance_key");

		// Each check change recomputes the preview. For a preset, the label without its first
		// character is parsed as the amount: a label "$10" gives 10.00, so a balance of 25.50
		// previews "$35.50" for top-up and "$15.50" for refund. A negative preview unchecks the
		// button, shows an error and falls back to the current balance. Choosing the other-amount
		// button opens an entry dialog instead.
		mCashButtonsGroup
				.setOnCheckedChangeListener(new TableRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(TableRadioGroup group,
							int checkedId) {
						double buttonAmount = 0;
						if (checkedId != -1
								&& checkedId != R.id.casa_cash_rb_otherAmount) {

							try {
								RadioButton checkedButton = (RadioButton) findViewById(checkedId);

								buttonAmount = Double.parseDouble(checkedButton
										.getText().toString().substring(1));
								inOutAmount = String.format(Locale.ENGLISH,
										"%.2f", buttonAmount);
							} catch (NumberFormatException e) {
								// A label that fails to parse counts as 0, so the preview shows
								// the unchanged balance and inOutAmount keeps its previous value.
								buttonAmount = 0;
							}
						}
						// Adds the amount for a bill top-up or any top-up and subtracts it for a
						// refund; a cleared group (checkedId -1) adds nothing.
						double total = (mIsTopFromSingtelBill && !mIsRefund) ? mWalletBalance
								+ buttonAmount : mIsTopup ? mWalletBalance
								+ buttonAmount : mWalletBalance - buttonAmount;

						total = UserDataManager.roundTwoDecimals(total);
						amountSElected = (total >= 0) ? "$"
								+ String.format(Locale.ENGLISH, "%.2f", total)
								: "-$"
										+ String.format(Locale.ENGLISH,
												"%.2f", Math.abs(total));

						// Example: a refund of 10 from a balance of 5 gives "-$5.00", which parses
						// as -5.00 once "$" is removed, so the selection is rejected.
						if (Double
								.parseDouble(amountSElected.replace("$", "")) < 0) {

							RadioButton checkedButton = (RadioButton) findViewById(checkedId);
							if (checkedButton.isChecked()) {
								checkedButton.setChecked(false);
							}
							if (!mIsRefund) {
								UIOperationUtils
										.showDialog(
												CasaCashInOutActivity.this,
												Constants
														.getPreference("bank_account_balance_not_sufficient_key"),
												"Error");
							} else {
								UIOperationUtils
										.showDialog(
												CasaCashInOutActivity.this,
												Constants
														.getPreference("wallet_balance_not_sufficient_key"),
												"Error");
							}
							mCasaAmountTobeUpdatedText.setText("$"
									+ String.format(Locale.ENGLISH, "%.2f",
											mWalletBalance));
						} else {
							mCasaAmountTobeUpdatedText.setText(amountSElected);
						}

						// Other-amount mode zeroes both amount strings, so checkAmount blocks a
						// submit until an amount is confirmed in the dialog.
						if (checkedId == R.id.casa_cash_rb_otherAmount) {
							inOutAmount = "0.00";
							inOutOtherAmount = "0.00";

							final Dialog dialog = new Dialog(CasaCashInOutActivity.this);
							// The dialog can then be closed only through its close or OK button.
							dialog.setCanceledOnTouchOutside(false);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawableResource(
									R.drawable.transparent_hoder_bg);
							dialog.setContentView(R.layout.top_up_other_amount);

							dialogCloseButton = (ImageButton) dialog
									.findViewById(R.id.ib_close_popup);

							edtOtherAmount = (CustomFontEditText) dialog
									.findViewById(R.id.dialog_other_amount_edittext);

							edtOtherAmount.requestFocus();
							edtOtherAmount.setFocusableInTouchMode(true);
							imm.showSoftInput(edtOtherAmount,
									InputMethodManager.SHOW_IMPLICIT);

							mCasaTxtMockEdittext = (CustomFontTextView) dialog
									.findViewById(R.id.dialog_other_amount_update);
							mCasaDialogOkButton = (CustomFontButton) dialog
									.findViewById(R.id.casa_ok_button);

							mCasaDialogOtherAmountTextView = (CustomFontTextView) dialog
									.findViewById(R.id.casa_amountTobeUpdatedText_dialog);
							// The dialog preview starts at the unchanged balance.
							amountSElected = (mWalletBalance >= 0) ? "$"
									+ String.format(Locale.ENGLISH, "%.2f",
											mWalletBalance)
									: "-$"
											+ String.format(Locale.ENGLISH,
													"%.2f",
													Math.abs(mWalletBalance));
							mCasaDialogOtherAmountTextView
									.setText(amountSElected);
							edtOtherAmount
									.addTextChangedListener(new TextWatcher() {

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
											// mIsOtherAmount is set to true right after the dialog
											// is shown, so typing reaches the else branch; the
											// first branch only echoes the raw text.
											if (!mIsOtherAmount) {
												mCasaDialogOtherAmountTextView
														.setText(s);
											} else {
												String text = "$0.00";
												// Digits are read as cents. "1250" becomes 12.5,
												// giving "$12.5", and a single digit after the point
												// gets a trailing "0", giving "$12.50"; "100"
												// becomes "$1.00". Empty input shows "$0.00".
												if (s != null && s.length() > 0) {
													// Entered digits are taken as cents
													text = "$"
															+ Double.parseDouble(s
																	.toString())
															/ 100;
													String charAfterDecimal = text
															.substring(
																	text.indexOf(".") + 1,
																	text.length());
													text = (charAfterDecimal
															.length() == 1) ? text = text
															+ "0"
															: text;
													isAmountChanged = true;
												}
												mCasaDialogOtherAmountTextView
														.setText(text);
												// Dropping the "$" leaves "12.50" in
												// inOutOtherAmount, which is later parsed for the
												// balance check and the request amount.
												inOutOtherAmount = text
														.substring(1);

												// Example: a balance of 20 and an entry of "12.50"
												// give 32.50 for top-up and 7.50 for refund.
												updatedAmountentered = mIsTopup ? mWalletBalance
														+ Double.parseDouble(inOutOtherAmount)
														: mWalletBalance
																- Double.parseDouble(inOutOtherAmount);

												mCasaTxtMockEdittext
														.setText(text);

												amountSElected = (updatedAmountentered >= 0) ? "$"
														+ String.format(
																Locale.ENGLISH,
																"%.2f",
																updatedAmountentered)
														: "-$"
																+ String.format(
																		Locale.ENGLISH,
																		"%.2f",
																		Math.abs(updatedAmountentered));
												mCasaDialogOtherAmountTextView
														.setText(amountSElected);

											}
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void afterTextChanged(Editable s) {
										}
									});

							// Closing abandons the other amount. It clears the selection and,
							// outside refund mode, reselects the first preset so that the preview
							// and inOutAmount are filled again.
							dialogCloseButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											mCashButtonsGroup.clearCheck();
											mIsOtherAmount = false;
											dialog.dismiss();
											if (!mIsRefund) {
												RadioButton topupFiveButton = (RadioButton) findViewById(R.id.casa_cash_rb_5);
												if (!topupFiveButton
														.isChecked()) {
													topupFiveButton
															.setChecked(true);
												}
											}

										}
									});

							mCasaDialogOkButton
									.setOnClickListener(new View.OnClickListener() {

										// After an edit, OK first rejects a negative resulting
										// balance, then a non-refund amount below 10, and
										// otherwise accepts only if checkAmount passes. On
										// acceptance it copies the preview to the main screen and
										// closes. Without an edit, top-up still applies the
										// minimum test and refund shows the invalid-amount error.
										@Override
										public void onClick(View v) {
											mIsOtherAmount = true;
											if (isAmountChanged) {

												double total = UserDataManager
														.roundTwoDecimals(updatedAmountentered);

												amountSElected = (total >= 0) ? "$"
														+ String.format(
																Locale.ENGLISH,
																"%.2f", total)
														: "-$"
																+ String.format(
																		Locale.ENGLISH,
																		"%.2f",
																		Math.abs(total));
												if (Double
														.parseDouble(amountSElected
																.replace("$",
																		"")) < 0) {
													UIOperationUtils
															.showDialog(
																	CasaCashInOutActivity.this,
																	Constants
																			.getPreference("enter_valid_amount_key"),
																	"Error");

												} else if (Double
														.parseDouble(inOutOtherAmount) < 10
														&& !mIsRefund) {
													UIOperationUtils
															.showDialog(
																	CasaCashInOutActivity.this,
																	Constants
																			.getPreference("ondemand_cash_in_min_err_key"),
																	"Error");
												} else {
													if (checkAmount()) {
														mCasaAmountTobeUpdatedText
																.setText(amountSElected);
														dialog.dismiss();
													}
												}

											} else {

												if (mIsTopup) {
													if (Double
															.parseDouble(inOutOtherAmount) < 10
															&& !mIsRefund) {
														UIOperationUtils
																.showDialog(
																		CasaCashInOutActivity.this,
																		Constants
																				.getPreference("ondemand_cash_in_min_err_key"),
																		"Error");
													} else {
														if (checkAmount()) {
															mCasaAmountTobeUpdatedText
																	.setText(amountSElected);
															dialog.dismiss();
														}
													}
												} else {
													UIOperationUtils
															.showDialog(
																	CasaCashInOutActivity.this,
																	Constants
																			.getPreference("enter_valid_amount_key"),
																	"Error");
												}

											}
											isAmountChanged = false;
										}
									});
							if (checkedId != -1) {
								dialog.show();
							}
							// The main screen resets to zero here; the dialog's OK button later
							// writes the confirmed preview back.
							mIsOtherAmount = true;
							mCasaAmountTobeUpdated.setLongClickable(false);
							mCasaAmountTobeUpdated.setText("");
							mCasaAmountTobeUpdatedText.setText("$0.00");
							mCasaMessageOtherAmount.setVisibility(View.INVISIBLE);
							// Posting delays the scroll until after the layout pass that the
							// changes above trigger.
							mRootScrollView.post(new Runnable() {
								@Override
								public void run() {
									mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});

						} else {

							// Choosing a preset leaves other-amount mode and hides the keyboard
							// for the amount field.
							mIsOtherAmount = false;
							imm.hideSoftInputFromWindow(
									mCasaAmountTobeUpdated.getWindowToken(), 0);
							mCasaAmountTobeUpdated.setFocusableInTouchMode(false);

						}
					}
				});

		rb1 = (CustomFontRadioButton) findViewById(R.id.casa_cash_rb_5);
		rb2 = (CustomFontRadioButton) findViewById(R.id.casa_cash_rb_10);
		rb3 = (CustomFontRadioButton) findViewById(R.id.casa_cash_rb_20);
		rb4 = (CustomFontRadioButton) findViewById(R.id.casa_cash_rb_50);
		rb5 = (CustomFontRadioButton) findViewById(R.id.casa_cash_rb_100);

		// Styles the tail of each preset label with a smaller text style. The first three buttons
		// start the span at index 3 and the last two at index 4, one character later. A label
		// shorter than its start index makes setSpan throw.
		CustomFontRadioButton[] rbList = { rb1, rb2, rb3, rb4, rb5 };
		for (int i = 0; i < rbList.length; i++) {

			CustomFontRadioButton button = rbList[i];
			SpannableString text = new SpannableString(button.getText());
			int i1 = (i < 3) ? 3 : 4;
			int endIndex = text.length();
			text.setSpan(
					new TextAppearanceSpan(getApplicationContext(),
							R.style.SplitTextWithSmallFont), i1, endIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			button.setText(text, TextView.BufferType.SPANNABLE);

		}
		mCasaActionBarOptionsGroup = (RadioGroup) findViewById(R.id.casa_actionBar_radioGroup);

		// Switching mode clears the preset selection so the preview is recomputed under the new
		// mode.
		mCasaActionBarOptionsGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						mIsTopup = true;
						RadioButton checkedButton = (RadioButton) findViewById(checkedId);
						checkedButton.setTextColor(Color.WHITE);
						mCashButtonsGroup.clearCheck();

						switch (checkedId) {
						// In top-up mode the source text shows the spinner's current choice, and
						// the change-source link appears only when the bill preference is set.
						case R.id.casa_topup_radioButton:
							// For Topup
							View refundButton = findViewById(R.id.casa_refund_radioButton);
							if (refundButton != null) {
								mCasaAccountSourceText.setText("From "
										+ mTopupSourceSpinner
												.getSelectedItem().toString());
							}

							if (UIOperationUtils.getBooleanPreferences(
									CasaCashInOutActivity.this,
									"mCashSingtelBill")) {
								mChangeTopSourceText.setVisibility(View.VISIBLE);
							} else {
								mChangeTopSourceText.setVisibility(View.GONE);
							}
							mCasaSubmitButton.setText(Constants
									.getPreference("submit_btn_key"));
							mIsRefund = false;
							break;

						// Any other id is treated as refund.
						default:
							// For Refund
							mIsTopup = false;
							mIsRefund = true;
							View topupButton = findViewById(R.id.casa_topup_radioButton);
							if (topupButton != null) {
								mCasaAccountSourceText.setText(Constants
										.getPreference("casa_refund_message_toAccount"));
							}

							mChangeTopSourceText.setVisibility(View.GONE);

							mCasaSubmitButton
									.setText(Constants
											.getPreference("submit_btn_key"));

							break;
						}
						RadioButton topupFiveButton = (RadioButton) findViewById(R.id.casa_cash_rb_5);
						// Reselects the first preset for top-up, and for refund only when the
						// balance is at least 10. Example: a refund with a balance of 7.20 leaves
						// nothing selected, so no negative preview is raised.
						if (((mIsRefund && !(mWalletBalance < 10)) || mIsTopup)) {

							if (!topupFiveButton.isChecked()) {
								topupFiveButton.setChecked(true);
							}

						}
					}
				});

		// On Enter, Done or Send, a negative other-amount result shows an error, unchecks
		// other-amount and restores the preview saved by the spinner. Returning false lets the
		// default editor action still run.
		mCasaAmountTobeUpdated
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
								|| (actionId == EditorInfo.IME_ACTION_DONE)
								|| (actionId == EditorInfo.IME_ACTION_SEND)) {
							if (updatedAmountentered < 0) {
								UIOperationUtils
										.showDialog(
												CasaCashInOutActivity.this,
												Constants
														.getPreference("bank_account_balance_not_sufficient_key"),
												"Error");
								
								RadioButton otherRb = (RadioButton) findViewById(R.id.casa_cash_rb_otherAmount);
								if (otherRb.isChecked()) {
									otherRb.setChecked(false);
									mCasaAmountTobeUpdatedText
											.setText(orginalRefAmount);
									mCasaMessageOtherAmount
											.setVisibility(View.INVISIBLE);

								}

							}

						}
						return false;
					}
				});
		// Two sources, account first and bill second.
		mTopupSourceSpinner = (Spinner) findViewById(R.id.casa_topup_sourceList);
		List<String> spinnerArray = new ArrayList<String>();
		spinnerArray
				.add(Constants.getPreference("casa_account_key"));
		spinnerArray
				.add(Constants.getPreference("singtel_bill_key"));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTopupSourceSpinner.setAdapter(spinnerArrayAdapter);

		mChangeTopSourceText = (CustomFontTextView) findViewById(R.id.casa_changeAccountSource_text);
		mCasaAccountSourceText = (CustomFontTextView) findViewById(R.id.casa_accountSource_text);
		mCasaSubmitButton = (CustomFontButton) findViewById(R.id.casa_submitButton);
		mCasaSubmitButton.setOnClickListener(mCasaSubmitListener);

		// Selecting a source recomputes the preview from whichever amount is active: a balance of
		// 40 with a refund of "10.00" shows "$30.00". Choosing the bill label only sets the flag
		// and leaves the preview text unchanged.
		mTopupSourceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						String selected = parentView.getItemAtPosition(
								position).toString();

						mCasaAccountSourceText.setText("From " + selected);
						String selectedAmount = mIsOtherAmount ? inOutOtherAmount
								: inOutAmount;
						double total = mIsTopup ? mWalletBalance
								+ Double.parseDouble(selectedAmount)
								: mWalletBalance
										- Double.parseDouble(selectedAmount);
						total = UserDataManager.roundTwoDecimals(total);

						amountEntered = (total >= 0) ? "$"
								+ String.format(Locale.ENGLISH, "%.2f", total)
								: "-$"
										+ String.format(Locale.ENGLISH,
												"%.2f", Math.abs(total));

						if (selected
								.equalsIgnoreCase("Singtel Bill")) {
							mIsTopFromSingtelBill = true;
						} else {
							mIsTopFromSingtelBill = false;
							if (mIsOtherAmount) {
								mCasaAmountTobeUpdatedText
										.setText(String.valueOf(amountEntered));
								orginalRefAmount = amountEntered;
							} else {
								mCasaAmountTobeUpdatedText
										.setText(String.valueOf(amountEntered));
								orginalRefAmount = amountEntered;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}

				});

		// Tapping the link opens the spinner only when the bill preference is enabled; otherwise
		// the link is hidden.
		if (UIOperationUtils.getBooleanPreferences(this,
				"mCashSingtelBill")) {
			mChangeTopSourceText.setOnTouchListener(this);
		} else {
			mChangeTopSourceText.setVisibility(View.GONE);
		}

		// This must run after the views above are looked up, because check() fires the mode
		// listener, which uses the source text, the link, the submit button and the spinner. With
		// top-up disabled, child 0 is removed and refund is checked. With refund disabled, child 1
		// is removed and the first child is only marked selected, which does not fire the
		// listener.
		if (!mUserPrivileges.isTopupEnabled()) {
			mCasaActionBarOptionsGroup.removeViewAt(0);
			mCasaActionBarOptionsGroup.check(R.id.casa_refund_radioButton);
		} else {
			if (!mUserPrivileges.isRefundEnabled()) {
				mCasaActionBarOptionsGroup.removeViewAt(1);
				mCasaActionBarOptionsGroup.getChildAt(0).setSelected(true);
			}
		}

		// Checking the first preset fires the amount listener, so the preview and inOutAmount are
		// filled before any submit.
		RadioButton topupFiveButton = (RadioButton) findViewById(R.id.casa_cash_rb_5);
		if ( !topupFiveButton.isChecked()) {
			topupFiveButton.setChecked(true);
		}

	}

	@Override
	public void onNewIntent(Intent intent) {

		// Stores the new balance by its magnitude, so -3.5 is kept as 3.5.
		double newBlance = intent.getDoubleExtra("Balance", -1);
		double updatedBal = Math.abs(newBlance);
		mWalletBalance = updatedBal;
		super.onNewIntent(intent);
	}

	/**
	 * Sets up a custom action bar whose title comes from preferences; the home-up button finishes
	 * the activity with a slide-right animation.
	 */
	private void setCasaActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);

		setActionBarTitle(Constants
				.getPreference("topup_title_key"));

		mActionBarHomeUp_layout = (Button) findViewById(R.id.home_up_layout);

		mActionBarHomeUp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	private View.OnClickListener mCasaSubmitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Disables submit for 2 seconds so that quick repeat taps cannot start a second screen
			// or request; the button is re-enabled whatever the outcome.
			mCasaSubmitButton.setEnabled(false);
			Handler handler  = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mCasaSubmitButton.setEnabled(true);
					}
			}, 2000);

			
			if (checkAmount()) {
				// Top-up from an account opens the login screen with the active amount as
				// CashInAmount; a bill top-up opens the bill-number screen for a result; a refund
				// sends the request directly with no intent data.
				if (mIsTopup && !mIsTopFromSingtelBill) {
					Intent casaloginIntent = new Intent(
							getApplicationContext(), CasaLoginActivity.class);
					casaloginIntent
							.putExtra(
									"CashInAmount",
									mIsOtherAmount ? inOutOtherAmount
											: inOutAmount);
					startActivity(casaloginIntent);

				} else {

					if (mIsTopFromSingtelBill && !mIsRefund) {
						Intent intent = new Intent(getApplicationContext(),
								BillNumberEntryActivity.class);
						startActivityForResult(intent,
								TOPUP_FROM_BILL_REQUESTCODE);

					} else { // Casa Cash Out
						processCasaRequest(null);
					}
				}

				// The slide animation follows every route, including the direct request.
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};

	/**
	 * Returning false leaves the touch event for normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.casa_changeAccountSource_text:
			mTopupSourceSpinner.performClick();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful bill-number result continues, and its recipientNumber and
		// recipientNric extras go into the bill request; a cancelled result sends nothing.
		switch (requestCode) {
		case TOPUP_FROM_BILL_REQUESTCODE:
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				processCasaRequest(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		// Handles only the cash-out and bill top-up replies; other root nodes produce no dialog.
		// Fields are read under the root node, from accountSummaryVO and responseVO.
		if (responseRootNode.equalsIgnoreCase("cashOutToCasaRs")
				|| responseRootNode
						.equalsIgnoreCase("cashInFromBillRs")) {
			double newBal;
			String transactionId = null, timeStamp = null, transAmount = null;
			try {
				newBal = result.getJSONObject(responseRootNode)
						.getJSONObject("accountSummaryVO")
						.getDouble("newBalance");
				double transferredAmount = result.getJSONObject(
						responseRootNode).getJSONObject("accountSummaryVO")
						.getDouble("originalAmount");
				transAmount = String.format(Locale.ENGLISH, "%.2f",
						transferredAmount);
				transactionId = result.getJSONObject(responseRootNode)
						.getString("transactionId");
				timeStamp = result.getJSONObject(responseRootNode)
						.getJSONObject("responseVO").getString("currentTime");
				timeStamp = CommonUtilities.getTransactionTime(timeStamp);
			} catch (JSONException j) {
				newBal = -1;
			}

			String message = CommonUtilities.getTransactionSuccessMessage(
					transAmount, newBal, timeStamp, transactionId);
			UIOperationUtils
					.showDialogWithHomeListener(this, message, "Success", newBal);
		}
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {

	}

	/**
	 * Sets shortCode by mode, and the bill path overrides it later. The request root name, URL and
	 * response node are chosen together, and the response node must match a name that
	 * onTaskSuccess checks.
	 */
	private void processCasaRequest(Intent data) {
		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject request = new JSONObject();
		if (mIsTopFromSingtelBill && !mIsRefund) {
			// Topup from Bill
			reuqestParams.put("shortCode", "61022");
		} else if (mIsRefund) {
			// Cash Out
			reuqestParams.put("shortCode", "61023");
		}
		JSONObject secJson = UserDataManager.createSecVoJSON(this);
		// Without session JSON an error is shown and nothing is sent.
		if (secJson == null) {
			UIOperationUtils.showDialog(this, "User not Logged In", "Error");
		} else {

			JsonDownloadTask jd;

			// The bill path needs the intent returned to onActivityResult, since the recipient
			// fields come from its extras.
			if (mIsTopFromSingtelBill && !mIsRefund && data != null) {
				// Topup from Bill
				reuqestParams.put("recipient",
						data.getStringExtra("recipientNumber"));
				reuqestParams.put("nric", data.getStringExtra("recipientNric"));
				reuqestParams.put("shortCode", "61001");

				request = JsonUtils.createRequestJson(
						"cashInFromBillRq",
						reuqestParams, null, this);

				jd = new JsonDownloadTask(this,
						Constants.CASA_CASHIN_FROM_BILL_HTTP_URL,
						"cashInFromBillRs");

			} else {
				request = JsonUtils
						.createRequestJson(
								mIsTopup ? "cashInFromCasaRq"
										: "cashOutToCasaRq",
								reuqestParams, null, this);
				jd = new JsonDownloadTask(
						this,
						(mIsTopup ? Constants.CASA_CASHIN_HTTP_URL
								: Constants.CASA_CASHOUT_HTTP_URL),
						mIsTopup ? "cashInFromCasaRs"
								: "cashOutToCasaRs");
			}

			// The amount is inserted as a double under the same root name used to build the
			// request, so the two choices must stay in step; "12.50" is sent as 12.5.
			request = JsonUtils
					.insertDoubleIntoRequestVo(
							request,
							(mIsTopFromSingtelBill && !mIsRefund) ? "cashInFromBillRq"
									: (mIsTopup ? "cashInFromCasaRq"
											: "cashOutToCasaRq"),
							"amount",
							Double.parseDouble(mIsOtherAmount ? inOutOtherAmount
									: inOutAmount));

			String actualAmount = mIsOtherAmount ? inOutOtherAmount
					: inOutAmount;
			jd.execute(request);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While the input method is active, the 9 key makes the amount field unfocusable by touch;
		// the event is still dispatched.
		if ((imm.isActive()) && (event.getKeyCode() == KeyEvent.KEYCODE_9)) {
			mCasaAmountTobeUpdated.setFocusableInTouchMode(false);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Parses the preview text into updatedAmount. "$35.50" is read from index 1, and "-$5.00" from
	 * index 2, which gives 5.00 without the sign. Unparsable text returns false with no dialog.
	 * Otherwise the rules below run in order, and the first one that fails shows an error.
	 */
	private boolean checkAmount() {

		boolean isValid = false;
		String amount = mCasaAmountTobeUpdatedText.getText().toString();
		try {
			updatedAmount = Float.parseFloat(amount.startsWith("$") ? amount
					.substring(1) : amount.substring(2));
		} catch (NumberFormatException e) {
			return isValid;
		}

		// Rejects a missing or zero active amount.
		if ((!mIsOtherAmount && (inOutAmount == null || Double
				.parseDouble(inOutAmount) == 0))
				|| (mIsOtherAmount && (inOutOtherAmount == null || Double
						.parseDouble(inOutOtherAmount) == 0))) {
			UIOperationUtils.showDialog(this,
					Constants.getPreference("enter_valid_amount_key"),
					"Error");
		} else if (mIsTopup
				&& ((Double
						.parseDouble((mIsOtherAmount) ? inOutOtherAmount
								: inOutAmount) + mWalletBalance) > 999)) {
			// Rejects a top-up whose result would exceed 999: a balance of 950 plus 50 gives 1000.
			// The message depends on mIsRefund.
			UIOperationUtils
					.showDialog(
							this,
							!mIsRefund ? Constants
									.getPreference("auto_cash_out_err_key")
									: Constants
											.getPreference("wallet_balance_not_sufficient_key"),
							"Error");
		} else if (((mWalletBalance - Double
				.parseDouble((mIsOtherAmount) ? inOutOtherAmount : inOutAmount)) < 0)
				&& !mIsTopup) {
			// Rejects a refund larger than the balance, such as 30 from a balance of 20.
			UIOperationUtils
					.showDialog(
							this,
							!mIsRefund ? Constants
									.getPreference("auto_cash_out_err_key")
									: Constants
											.getPreference("wallet_balance_not_sufficient_key"),
							"Error");
		} else {
			// Reached only when all of the checks above pass.
			isValid = true;
		}
		return isValid;
	}
}
