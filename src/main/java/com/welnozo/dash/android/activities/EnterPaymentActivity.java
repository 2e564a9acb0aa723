/*
 * Runs a two-step payment screen: the user enters an amount and message, presses submit to slide
 * in a read-only confirmation panel, then confirms to send a "payRq" request through
 * JsonDownloadTask. The recipient number decides between a person-to-person payment and a merchant
 * payment; that choice is kept in mIsP2M and read again once the request succeeds. On success the
 * recipient is stored in a per-user recent-transactions file and a success dialog shows the
 * amount, new balance, time and transaction id. mIsConfirmationPage tracks which panel is visible,
 * and back and the action-bar up button both return from confirmation to the entry form.
 */
package com.welnozo.dash.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DecimalDigitsInputFilter;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPaymentActivity extends BaseActivity implements
		JsonDownloadTask.JsonTaskCallbackInterface {

	private static final String TAG = EnterPaymentActivity.class
			.getCanonicalName();
	private CustomFontButton submitButton;
	private TextView mMessage;
	private TextView mFromMsisdn;
	private EditText mPayTo;
	private TextView mToMsisdn;
	private EditText mPayAmount;
	private EditText mPayMessage;
	private TextView finalTransferAmount;
	private TextView mCharges;
	private TextView mDateNow;
	Animation in;
	Animation out;
	String message;
	LinearLayout rootLayout;
	String recipientName;
	String recipientNumber;
	String finalAmount;
	String result;
	String authResult;
	String fromNumber;
	String toNumber;
	String time;
	double amount;
	String charges;
	Intent intent;
	private CustomFontButton confirmCancel;
	private CustomFontButton confirmSubmit;
	ScrollView confirmPaymentRoot;
	private JsonDownloadTask mDownloadTask;
	/**
	 * True while the confirmation panel is visible; onBackPressed, the submit handler and
	 * revertConfirm all read or reset it.
	 */
	private boolean mIsConfirmationPage=false;
	String merchantId,counterId;
	/**
	 * Set when the payment is confirmed and read later by saveTransaction, so the confirm step has
	 * to run before the success callback.
	 */
	private boolean mIsP2M;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterpayment_activity_layout);

		intent = getIntent();
		recipientNumber = intent.getStringExtra("number");
		recipientName = intent.getStringExtra("name");
		// Amount from a scanned QR code; 0.0 when absent, which leaves the amount field empty.
		amount=intent.getDoubleExtra("qr_amount", 0.0);
		// Counter id, present when the payment comes from a QR code
		counterId=intent.getStringExtra("qr_counter_id");
		fromNumber=UserDataManager.getLoggedInUser(getApplicationContext());
		// Falls back to the number so the action-bar title and saved entry always have a label
		// when no name was passed.
		if (recipientName == null)
			recipientName = recipientNumber;

		mFromMsisdn = (TextView) findViewById(R.id.payment_confirm_from);
		mToMsisdn = (TextView) findViewById(R.id.payment_confirm_to);
		mCharges = (TextView) findViewById(R.id.payment_charges);
		mDateNow = (TextView) findViewById(R.id.payment_date);
		mMessage = (TextView) findViewById(R.id.payment_confirm_message);
		finalTransferAmount = (TextView) findViewById(R.id.payment_amount);
		mFromMsisdn = (TextView) findViewById(R.id.payment_confirm_from);
		mPayAmount = (EditText) findViewById(R.id.p2p_enterAmount);
		mPayMessage = (EditText) findViewById(R.id.p2p_enterMessage);
		mPayTo = (EditText) findViewById(R.id.p2p_payTo);
		rootLayout = (LinearLayout) findViewById(R.id.payToRoot);

		confirmPaymentRoot = (ScrollView) findViewById(R.id.confirm_payment_root);

		
		// The watcher is attached before the QR amount is set, so the prefilled text goes through
		// the same filtering as typed input.
		mPayAmount
				.addTextChangedListener(new DecimalDigitsInputFilter.DecimalInputTextWatcher(
						mPayAmount));
		// For example 12.5 becomes "12.5", while 0.0 gives an empty field for the user to fill.
		mPayAmount.setText(amount!=0.0?amount+"":"");
		setActionBarTitle(recipientName);

		submitButton = (CustomFontButton) findViewById(R.id.p2p_submitButton);
		confirmCancel = (CustomFontButton) findViewById(R.id.payment_confirm_cancel);
		confirmCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				revertConfirm();
			}
		});
		confirmSubmit = (CustomFontButton) findViewById(R.id.payment_confirm_submit);
		confirmSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomFontEditText payAmount = (CustomFontEditText) findViewById(R.id.p2p_enterAmount);
				String amount = payAmount.getText().toString();
				// Drops the first character of the field text before sending it as the amount, the
				// same way the submit handler and populateConfirmPaymentFields read it.
				amount = amount.substring(1);
				HashMap<String, String> reuqestParams = new HashMap<String, String>();
				JSONObject otpRequestJSON = new JSONObject();
				
				CustomFontEditText payMessage = (CustomFontEditText) findViewById(R.id.p2p_enterMessage);
				String userMsg = payMessage.getText().toString();
				String messageText = userMsg;
				// A non-empty message is prefixed with the logged-in user, e.g. "(6591234567)
				// Lunch"; an empty message is sent as-is.
				if (userMsg.length() > 0) {
					String user = UserDataManager.getLoggedInUser(getApplicationContext());
					messageText = "(" + user + ") " + userMsg;
				}
				reuqestParams.put("message", messageText);
				reuqestParams.put("amount", amount);
				if (recipientNumber != null)
					reuqestParams.put("recipient", recipientNumber);
				JSONObject p2pJSON;
				// The pattern accepts an optional "65" or "+65" followed by eight digits starting
				// with 8 or 9, e.g. "91234567" or "+6591234567"; those are paid as
				// person-to-person with short code "61020", and anything else goes as a merchant
				// payment with "61021" and payToMerchant set to true.
				if (recipientNumber
						.matches("^(^[\\+]?65)?[89]\\d{7}$")) {
					reuqestParams.put("shortCode", "61020");
					p2pJSON = JsonUtils.createRequestJson("payRq",
							reuqestParams, null, EnterPaymentActivity.this);
					JsonUtils.insertBooleanIntoRequestVo(p2pJSON,"payRq","payToMerchant",false);
					mIsP2M = false;
				} else {
					reuqestParams.put("shortCode","61021");
					p2pJSON = JsonUtils.createRequestJson("payRq",
							reuqestParams, null, EnterPaymentActivity.this);
					mIsP2M = true;
					JsonUtils.insertBooleanIntoRequestVo(p2pJSON,"payRq","payToMerchant",true);
				}

				// The reply is expected under the "payRs" root node, which onTaskSuccess reads.
				mDownloadTask = new JsonDownloadTask(EnterPaymentActivity.this,
						Constants.P2P_HTTP_URL, "payRs");
				mDownloadTask.execute(p2pJSON);

			}

		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIOperationUtils.hideSoftKeyboard(EnterPaymentActivity.this);
				CustomFontEditText payAmount = (CustomFontEditText) findViewById(R.id.p2p_enterAmount);
				finalAmount = payAmount.getText().toString();
				finalAmount = finalAmount.substring(1);
				// Get the payment message
				message = mPayMessage.getText().toString();
				// An empty or zero amount shows the error dialog and the form stays on the entry
				// panel.
				if (finalAmount == null || finalAmount.equalsIgnoreCase("")
						|| Double.parseDouble(finalAmount)==0) {
					UIOperationUtils
							.showDialog(
									EnterPaymentActivity.this,
									Constants
											.getPreference("enter_valid_amount_key"),
									"Error");
				} else {
					// Only the first valid submit swaps panels; pressing submit again while
					// confirming changes nothing.
					if (!mIsConfirmationPage) {
						confirmPaymentRoot.setVisibility(View.VISIBLE);
						time = UserDataManager.getCurrentLocalTimeString();
						populateConfirmPaymentFields();
						in = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_left_in);
						out = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_left_out);
						confirmPaymentRoot.startAnimation(in);
						rootLayout.startAnimation(out);
						rootLayout.setVisibility(View.GONE);
						mIsConfirmationPage = true;
						setActionBarTitle("Confirm Payment");
						// While confirming, the up button goes back to the entry form instead of
						// leaving the screen; revertConfirm puts back finish.
						setActionBarHomeUpListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								revertConfirm();
							}
						});
					}

				}

			}

		});
	}

	@Override
	public void onBackPressed() {
		// On the confirmation panel back returns to the entry form; otherwise it leaves the
		// activity as usual.
		if (!mIsConfirmationPage)
			super.onBackPressed();
		else
			revertConfirm();
	}

	/**
	 * Copies the sender, recipient, message, time and amount into the confirmation panel, using
	 * empty text for any null value.
	 */
	protected void populateConfirmPaymentFields() {
		mFromMsisdn.setText(fromNumber == null ? "" : fromNumber);
		mToMsisdn.setText(recipientNumber == null ? ""
				: recipientNumber);
		mMessage.setText(message == null ? "" : message);
		mDateNow.setText(time == null ? "" : time);
		String amt = ((CustomFontEditText) findViewById(R.id.p2p_enterAmount))
				.getText().toString();
		amt = amt.substring(1);
		finalTransferAmount.setText(amt == null ? "" : amt);
		// The charge is shown as a fixed "$0.00" whatever the amount.
		mCharges.setText("$0.00");
	}


	/**
	 * Undoes the submit step: clears the confirmation flag, restores the recipient title, slides
	 * the entry form back in with right-hand animations and makes the up button close the activity
	 * again.
	 */
	void revertConfirm() {
		mIsConfirmationPage = false;
		setActionBarTitle(recipientName);
		in = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_right_in);
		out = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_right_out);
		rootLayout.setVisibility(View.VISIBLE);
		rootLayout.startAnimation(in);
		confirmPaymentRoot.startAnimation(out);
		confirmPaymentRoot.setVisibility(View.GONE);
		setActionBarHomeUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Keeps a map from recipient number to name in a file under a folder named after the logged-in
	 * user, so each user has separate recent recipients. The map is read, updated and written back
	 * whole on each success.
	 */
	@SuppressWarnings("unchecked")
	private void saveTransaction(String name,
			String number) {
		
			LinkedHashMap<String, String> currentTransactions =new LinkedHashMap<String, String>();
			String currentUser = UserDataManager.getLoggedInUser(getApplicationContext());
			File dir = new File(getApplicationContext().getFilesDir()+"/dash/"+"recent_transactions_"+currentUser);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "recent_transactions");
		try {
			// Creating the file first means an empty file is read on first use; the EOFException
			// it raises is caught so the map simply starts empty.
			file.createNewFile();
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					currentTransactions = (LinkedHashMap<String, String>) ois.readObject();
				} finally {
					fis.close();
				}
			} catch (EOFException e) {
			}
			
			// Person-to-person numbers are stored in one form: "+6591234567" and "91234567" both
			// become "6591234567". Merchant ids are stored unchanged.
			if (!mIsP2M && number.startsWith("+65"))
				number = number.substring(1);
			// A LinkedHashMap keyed by number, so paying the same recipient again replaces the
			// name rather than adding a second entry.
			currentTransactions.put(number.startsWith("65")||mIsP2M?number:"65"+number, name);
			FileOutputStream fos = new FileOutputStream(file);
			try {
            ObjectOutputStream outputStream = new ObjectOutputStream (fos);
            outputStream.writeObject(currentTransactions);
            outputStream.flush();
            outputStream.close();
			} finally {
				fos.close();
			}

		} catch (StreamCorruptedException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		
	}

	@Override
	public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {
		// Save the transaction, then show the success screen
		saveTransaction(recipientName, recipientNumber);
		
		// These stay null or 0.0 if any expected field is missing, and the dialog is built from
		// whatever was read before the JSONException.
		String originalAmount=null,transactionTime=null,transactionId=null;
		double newBal=0.0;
		try {
			newBal= resultJson.getJSONObject("payRs").getJSONObject("accountSummaryVO").getDouble("newBalance");
			double transferredAmount = resultJson.getJSONObject("payRs").getJSONObject("accountSummaryVO").getDouble("originalAmount");
			// Formatted with two decimals and an English locale, e.g. 12.5 becomes "12.50".
			originalAmount = String.format(Locale.ENGLISH,"%.2f", transferredAmount);
			transactionId = resultJson.getJSONObject("payRs").getString("transactionId");
			transactionTime=resultJson.getJSONObject("payRs").getJSONObject("responseVO").getString("currentTime");
			transactionTime=CommonUtilities.getTransactionTime(transactionTime);
		} catch (JSONException e) {
		}
		String message=CommonUtilities.getTransactionSuccessMessageP2P(recipientName, originalAmount, newBal, transactionTime, transactionId);
		
		UIOperationUtils.showDialogWithHomeListener(this, message, "Success", newBal);
		
		
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		
		
	}

}
