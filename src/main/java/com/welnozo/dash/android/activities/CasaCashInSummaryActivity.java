/*
 * Shows a confirmation screen for a cash-in of a chosen amount from a selected account, filled
 * from intent extras, and on confirm sends a SOAP makeCashIn request through XmlDownloadTask. The
 * XML callback reads the transaction status. On the success code it chains a JSON
 * getCloudBalanceRq request, and that callback reads the new available balance and shows a success
 * dialog that leads to the merchant or regular home screen. Any other status shows the returned
 * message and title, then goes home. filteredTransactionId and newBalance carry values from the
 * SOAP step into the final success message.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
import com.welnozo.dash.android.factory.CasaTransactionStatusVO;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.SoapRequestCreatorUtil;
import com.welnozo.dash.android.utils.SoapResponseParser;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.utils.XmlDownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CasaCashInSummaryActivity extends BaseActivity implements
		XmlDownloadTask.XmlTaskCallbackInterface, JsonDownloadTask.JsonTaskCallbackInterface {

	private CustomFontTextView mCasaAccountAmount;
	private CustomFontTextView mCasaAccountNumber;
	private CustomFontTextView mTopupAmount;
	private CustomFontButton mConfirmButton;
	private ImageButton mCancelButton;
	private ProgressDialog mProgressDialog;
	private Button bckBtn;
	/**
	 * Taken from the enableBck extra, which defaults to true, so the back button is hidden only
	 * when a caller passes false.
	 */
	private Boolean isBckBtnEnable;
	/**
	 * Parsed from the selectedAccountAmount and selectedAmount extras in onCreate, and compared in
	 * confirmListener before any request is sent.
	 */
	private double accountBalance;
	private double topUpBalance;
	private LinearLayout mcancelLayout;
	private Intent mIntent;
	/**
	 * The makeCashIn transaction id cut to at most its last 17 characters, and substituted for
	 * XXXX in the success message.
	 */
	private String filteredTransactionId;
	/**
	 * Available balance read from the getCloudBalanceRs reply, formatted into the success message
	 * and passed on as the Balance extra.
	 */
	private double newBalance = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashinout_summary_layout);
		setActionBarTitle(Constants.getPreference("confirm_transfer_key"));
		mIntent = getIntent();
		mCasaAccountAmount = (CustomFontTextView) findViewById(R.id.casa_summary_amountfrom_text);
		mCasaAccountAmount.setText("$ "
				+ mIntent.getStringExtra("selectedAccountAmount"));
		mCasaAccountNumber = (CustomFontTextView) findViewById(R.id.casa_summary_accountfrom_text);
		mCasaAccountNumber.setText(mIntent.getStringExtra("selectedAccount"));
		mTopupAmount = (CustomFontTextView) findViewById(R.id.casa_summary_amount_selected_text);
		mTopupAmount.setText("$ " + mIntent.getStringExtra("selectedAmount"));

		isBckBtnEnable = mIntent.getBooleanExtra("enableBck", true);
		// Both amount extras must be numeric strings, because parseDouble throws on a missing or
		// malformed value and onCreate then fails.
		accountBalance = Double.parseDouble(mIntent
				.getStringExtra("selectedAccountAmount"));
		topUpBalance = Double.parseDouble(mIntent
				.getStringExtra("selectedAmount"));
		// Hide and disable the back button when the caller turns it off
		if (!isBckBtnEnable) {
			bckBtn = (Button) findViewById(R.id.home_up_layout);
			bckBtn.setVisibility(View.GONE);
			bckBtn.setEnabled(false);
		}
		// The dialog cannot be cancelled, so the user cannot dismiss it while a request is in
		// flight. confirmListener shows it, and the SOAP callbacks or the cancel button dismiss
		// it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.anim.loader_hero_animation);
		mProgressDialog.setIndeterminateDrawable(drawable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
		mConfirmButton = (CustomFontButton) findViewById(R.id.confirmBtn);
		mConfirmButton.setOnClickListener(confirmListener);

		mcancelLayout = (LinearLayout) findViewById(R.id.home_cancel_layout);
		mcancelLayout.setVisibility(View.VISIBLE);
		mcancelLayout.setEnabled(true);
		mCancelButton = (ImageButton) findViewById(R.id.cancel_btn);
		mCancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * Applies the slide-right transition to every finish of this screen, including the one from
	 * the cancel button.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * CLEAR_TOP together with SINGLE_TOP brings an existing CasaCashInOutActivity back to the
	 * front and drops the activities above it instead of stacking a new copy. This screen is then
	 * finished.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mProgressDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					CasaCashInOutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();

		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For example, a top-up of 50 against an account amount of 120 (or exactly 120) sends
			// the request. A top-up of 150 shows the insufficient-balance dialog and sends
			// nothing.
			if (topUpBalance <= accountBalance) {
				mProgressDialog.show();
				makeCashIn();
			} else {
				UIOperationUtils.showDialog(CasaCashInSummaryActivity.this,
						Constants.getPreference("bank_account_balance_not_sufficient_key"),
						"Error");
			}

		}
	};

	/**
	 * Builds the SOAP envelope. The service context gets a fresh random request id, a token
	 * derived from that id and this intent, and the nonce extra from the previous response. The
	 * reply arrives in onTaskSuccess or onTaskFail under the method name makeCashIn.
	 */
	protected void makeCashIn() {

		String requestId = String.valueOf(UserDataManager.getRandomNumber());
		SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
		requestObj.setClientContext("SG", "ST", "stuser", "password");
		requestObj.setServiceContext(requestId,
				SoapResponseParser
						.getServiceContextToken(requestId, getIntent()),
				getIntent().getStringExtra("nonce"));

		requestObj.setUserContext(getIntent().getStringExtra("userId"),
				((CasaLoginResponseData) getIntent().getSerializableExtra(
						"loginResponseData")).sessionId, "en_US");
		requestObj.setCustomerVO(UserDataManager
				.getLoggedInUser(getApplicationContext()), getIntent()
				.getSerializableExtra("selectedAccount").toString());
		requestObj.setCashInVO("SGD",
				getIntent().getStringExtra("selectedAmount"));
		requestObj.setMakeCashInRequest();
		requestObj.setMethodName("makeCashIn");
		String request = requestObj.getSoapRequest();

		XmlDownloadTask task = new XmlDownloadTask(this,
				Constants.SOAP_BASE_URL, "makeCashIn");
		task.execute(request);

	}

	@Override
	public void onTaskSuccess(String result, String methodName) {
		if (methodName.equalsIgnoreCase("makeCashIn")) {
			mProgressDialog.dismiss();
			
			CasaTransactionStatusVO transVo = SoapResponseParser
					.getCasaTranasactionVo(result);
			String transactionId = transVo.getTransactionId();
			// Keep only the last 17 characters of the transaction id
			if (transactionId.length() > 17) {
				// A 20-character id loses its first 3 characters; ids of 17 characters or fewer
				// are kept whole.
				transactionId = transactionId.substring(transactionId.length()
						- 17);
			}
			filteredTransactionId=transactionId;
			// Only the success code chains the balance query. The progress dialog is already
			// dismissed above, so this second request runs without it.
			if (transVo.getTransactionStatus() == Constants.CASA_CASHIN_SUCCESSFUL_CODE) {

				JSONObject requestJson = JsonUtils.createRequestJson(
						"getCloudBalanceRq", null, null, this);
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,
						Constants.GET_CLOUD_BALANCE_HTTP_URL,
						"getCloudBalanceRs");
				mDownloadTask.execute(requestJson);

			}

			else {

				// info[0] is used as the dialog message, after its XX.XX placeholder is replaced
				// with the account amount extra, and info[1] is used as the title.
				final String[] info = SoapResponseParser
						.getCashInSubmittedResponseInfo(transVo);
				UIOperationUtils.showDialog(
						CasaCashInSummaryActivity.this,
						info[0].replace("XX.XX", mIntent
								.getStringExtra("selectedAccountAmount")),
						info[1], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getApplicationContext(),
										DashHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// A title of exactly "Rejected" sends isPushUpdate false; any
								// other title sends true.
								if (info[1].equals("Rejected")) {
									intent.putExtra("isPushUpdate", false);
								}
								else
									intent.putExtra("isPushUpdate", true);

								startActivity(intent);

							}
						});

			}

		}

	}

	/**
	 * Only the four listed method names show an error dialog; the progress dialog is dismissed for
	 * any name. The text is errorString when one is given, else the errorMessage parsed from the
	 * SOAP header of result.
	 */
	@Override
	public void onTaskFail(String result, String methodName, String errorString) {
		
		String method=methodName;
		
		mProgressDialog.dismiss();
		if (method
				.equalsIgnoreCase("getAccountList")
				|| method
						.equalsIgnoreCase("makeCashIn")
				|| method
						.equalsIgnoreCase("cashInSwitchOff")
				|| method
						.equalsIgnoreCase("cashInAutoSetup")) {
			String errorMessage;
			if (null == errorString) {
				errorMessage = SoapResponseParser
						.getSoapResponseHeader(result).errorMessage;
			} else {
				errorMessage = errorString;
			}

			UIOperationUtils.showDialogWithHomeListener(this, errorMessage,
					"Error", -1.0);
		}
		
	}

	/**
	 * Handles only getCloudBalanceRs and reads result[root].accountSummaryVO.availableBalance. If
	 * any key is missing, the JSONException routes to the JSON onTaskFail, which goes home without
	 * a message.
	 */
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {

		if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {

			try {
				newBalance = result.getJSONObject(responseRootNode)
						.getJSONObject("accountSummaryVO")
						.getDouble("availableBalance");
			} catch (JSONException e) {
				onTaskFail(result, responseRootNode);
				return;
			}
			// Fills three placeholders in the preference text: "with $XX.XX" becomes the selected
			// amount, "is $XX.XX" becomes the balance with two decimals, and XXXX becomes the
			// transaction id. The English locale keeps a dot as the decimal mark, so 1234.5
			// becomes "is $1234.50".
			UIOperationUtils
					.showDialog(
							CasaCashInSummaryActivity.this,
							Constants
									.getPreference("ksuccesfull_msg_key")
									.replace(
											"with $XX.XX",
											"with $"
													+ mIntent
															.getStringExtra("selectedAmount"))
									.replace("is $XX.XX",
											"is $" + String.format(java.util.Locale.ENGLISH, "%.2f", newBalance)).replace("XXXX",filteredTransactionId),
							"Success",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The merchantapp preference picks the merchant home or the
									// regular home. Both routes receive the Balance extra and
									// isPushUpdate true.
									if (UIOperationUtils.getBooleanPreferences(
											getApplicationContext(),
											"merchantapp")) {

										Intent intent = new Intent(
												getApplicationContext(),
												DashMerchantHomeActivity.class);
										intent.putExtra("Balance", newBalance);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);

										intent.putExtra("isPushUpdate", true);
										startActivity(intent);

									} else {
										Intent intent = new Intent(
												getApplicationContext(),
												DashHomeActivity.class);
										intent.putExtra("Balance", newBalance);
										intent.putExtra("isPushUpdate", true);

										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
									}

								}
							});

		}

	}

	/**
	 * Also reached when parsing the balance reply fails. It goes home with isPushUpdate true and
	 * shows no error.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		Intent intent = new Intent(getApplicationContext(),
				DashHomeActivity.class);
		intent.putExtra("isPushUpdate", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);

	}
}
