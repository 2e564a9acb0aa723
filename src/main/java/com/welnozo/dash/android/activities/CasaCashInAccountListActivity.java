/*
 * Shows the accounts passed in through the launching intent and acts on the user's pick in one of
 * two ways. Without an "autoCashInSetupData" bundle it forwards the chosen account, amount and
 * session extras to the cash-in summary screen. With that bundle it sends a SOAP request that
 * either sets up or switches off auto cash-in. The XML callbacks turn a successful setup or
 * switch-off into a JSON autosweep request, and the JSON callbacks then fetch the cloud balance
 * when "isFromMove" is set, or go home otherwise. Cancelling also sends a SOAP logout on a
 * background thread.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.CasaCashInAccountListAdapter;
import com.welnozo.dash.android.factory.CasaAccount;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces: XmlDownloadTask results arrive as a raw string plus a
 * method name, and JsonDownloadTask results arrive as a JSONObject plus a root node name, and each
 * callback branches on that name.
 */
public class CasaCashInAccountListActivity  extends BaseActivity implements XmlDownloadTask.XmlTaskCallbackInterface,com.welnozo.dash.android.utils.JsonDownloadTask.JsonTaskCallbackInterface {

	private ListView accountListView;
	/**
	 * Kept as the string received from the intent; it replaces the "XX.XX" placeholder in the
	 * submit message and is forwarded as "Balance".
	 */
	private String selectedAmount;
	/**
	 * Set on each list click; doAutoCashInSetUp reads it, so it has a value only after the user
	 * has picked a row.
	 */
	private CasaAccount account;

	private Button bckBtn;

	private LinearLayout cancelLayout;

	private ProgressDialog mProgressDialog;
	private ImageButton cancelBtn;
	/**
	 * Stays null when the intent has no extras; the JSON callbacks read it to choose between
	 * fetching the cloud balance and going home.
	 */
	private Boolean isFromMove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cashin_account_list_layout);

		Intent intent = getIntent();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getBoolean yields false when the key is absent.
			isFromMove = extras.getBoolean("isFromMove");
		}

		if (intent != null)
			selectedAmount = getIntent().getStringExtra("selectedAmount");

		setActionBarTitle(Constants.getPreference("select_account_key"));

		bckBtn = (Button) findViewById(R.id.home_up_layout);
		// The up button is hidden and disabled, and onBackPressed is empty, so only the cancel
		// control or a row click leaves this screen.
		bckBtn.setVisibility(View.GONE);
		bckBtn.setEnabled(false);


		cancelLayout = (LinearLayout) findViewById(R.id.home_cancel_layout);
		cancelLayout.setVisibility(View.VISIBLE);
		cancelLayout.setEnabled(true);

		cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		// Replaced further down by a listener that runs this same cancel handler and then also
		// logs out.
		cancelBtn.setOnClickListener(CommonUtilities.getCasaCancelListener(mProgressDialog,this));

		// Unchecked cast: the "data" extra must hold an ArrayList of CasaAccount for the adapter.
		ArrayList<CasaAccount> accounts = (ArrayList<CasaAccount>) intent
				.getSerializableExtra("data");
		CasaCashInAccountListAdapter casaAcctListAdapter = new CasaCashInAccountListAdapter(
				this, R.layout.cashin_account_list_row, accounts);
		accountListView = (ListView) findViewById(R.id.cashin_account_list);

		accountListView.setAdapter(casaAcctListAdapter);

		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				ListAdapter ld = accountListView.getAdapter();

				account = (CasaAccount) ld.getItem(position);
				// The presence of the setup bundle alone decides whether a click opens the summary
				// screen or sends the auto cash-in request.
				if (getIntent().getBundleExtra("autoCashInSetupData") == null) {
					Intent intent = new Intent(getApplicationContext(),
							CasaCashInSummaryActivity.class);
					intent.putExtra("loginResponseData", getIntent()
							.getSerializableExtra("loginResponseData"));
					intent.putExtra("selectedAccount", account);
					intent.putExtra("userId",
							getIntent().getStringExtra("userId"));
					// Same key as above, so this string form of the account replaces the
					// serialized object in the extras.
					intent.putExtra("selectedAccount", account.toString());
					intent.putExtra("selectedAmount", selectedAmount);
					intent.putExtra("selectedAccountAmount",
							account.getLocalAvailableBalance());
					intent.putExtra("nonce",
							getIntent().getStringExtra("nonce"));
					// Clears any copy of the summary screen above it in the stack, and finish()
					// then removes this list from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
					finish();
				} else {
					// do Cash In set Up
					showProgressDialogue();
					doAutoCashInSetUp(getIntent().getBundleExtra(
							"autoCashInSetupData"));
				}

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtilities.getCasaCancelListener(mProgressDialog, CasaCashInAccountListActivity.this).onClick(view);
				callingLogoutService();
			}
		});
	}


	/**
	 * Builds the logout SOAP request off the UI thread with the stored user id and session id,
	 * passing no nonce. The task reports back as "logout", which onTaskSuccess ignores apart from
	 * hiding the dialog.
	 */
	public void callingLogoutService() {

		Thread callingLogoutService = new Thread(new Runnable() {

			public void run() {
				SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
				String serviceContextToken;
				requestObj.setClientContext("SG", "ST", "stuser", "password");

				String transId = String.valueOf(UserDataManager
						.getRandomNumber());
				serviceContextToken = SoapResponseParser
						.getServiceContextToken(transId,
								getIntent());
				requestObj.setServiceContext(transId, serviceContextToken,
						null);
				// Throws if the "loginResponseData" extra is missing, because the cast result is
				// dereferenced for sessionId.
				requestObj.setUserContext(getIntent().getStringExtra("userId"),
						((CasaLoginResponseData) getIntent()
								.getSerializableExtra("loginResponseData")).sessionId, "en_US");

				requestObj.setCasaLogoutRequest();
				requestObj.setMethodName("logout");
				String request = requestObj.getSoapRequest();

				XmlDownloadTask task = new XmlDownloadTask(
						CasaCashInAccountListActivity.this,
						Constants.SOAP_BASE_URL, "logout");

				task.execute(new String[]{request});

			}
		});

		callingLogoutService.start();

	}
	/**
	 * Creates a fresh non-cancelable dialog each time and stores it in the field so that
	 * hideProgressDialogue can dismiss it.
	 */
	private void showProgressDialogue() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.anim.loader_hero_animation));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
		mProgressDialog.show();
	}

	private void hideProgressDialogue() {

		// The dialog exists only after the setup path has run, so the logout or JSON callbacks may
		// find it null.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

	}
	@Override
	public void onTaskSuccess(String result, String methodName) {

		hideProgressDialogue();
		// Names are compared ignoring case because the tasks were created as "cashInAutoSetup" and
		// "cashInSwitchOff".
		if (!methodName.equalsIgnoreCase("logout")) {
			if (methodName.equalsIgnoreCase("cashinautosetup")
					|| methodName.equalsIgnoreCase("cashinswitchoff")) {
				// do autosetup cashin
				setAutoCashIn();
			} else {
				// Any other method name is read as a cash-in submit response: info[0] is the
				// message, with an "XX.XX" placeholder, and info[1] is the dialog title, which
				// also serves as the status.
				final String[] info = SoapResponseParser
						.getCashInSubmittedResponseInfo(SoapResponseParser
								.getCasaTranasactionVo(result));

				UIOperationUtils.showDialog(this, info[0].replace("XX.XX",
						selectedAmount), info[1],
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {



								Intent intent = new Intent(
										getApplicationContext(),
										DashHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("Balance", selectedAmount);

								intent.putExtra("Balance", selectedAmount);
								// A "Rejected" title tells the home screen not to apply a push
								// update, and any other title sets the flag to true.
								if (info[1].equals("Rejected")) {

									intent.putExtra("isPushUpdate", false);
								} else {

									intent.putExtra("isPushUpdate", true);
								}

								startActivity(intent);

								finish();


							}

						});
			}

		}

	}

	/**
	 * Turns the setup bundle into a setAutosweepInRq JSON request. For example, onoff "1", limit
	 * "500" and amount "50" send limit "500" and amount 50.0, while onoff "0" sends limit "0" and
	 * amount 0. When onoff is "1", the amount must parse as a double.
	 */
	private void setAutoCashIn() {
		HashMap<String, String> requestVoParams = new HashMap<String, String>();
		JSONObject requestJson;
		String onOff = getIntent().getBundleExtra("autoCashInSetupData")
				.getString("onoff");
		requestVoParams.put("onoff", onOff);
		requestVoParams
				.put("limit",
						onOff.equalsIgnoreCase("1") ? getIntent()
								.getBundleExtra("autoCashInSetupData")
								.getString("limit") : "0");
		requestJson = JsonUtils.createRequestJson("setAutosweepInRq",
				requestVoParams, null, this);
		// The amount is inserted separately as a number, not as a string in the params map.
		requestJson = JsonUtils
				.insertDoubleIntoRequestVo(
						requestJson,
						"setAutosweepInRq",
						"amount",
						(onOff.equalsIgnoreCase("1") ? Double
								.parseDouble(getIntent().getBundleExtra(
										"autoCashInSetupData").getString(
										"amount")) : 0));
		// The reply comes back to the JSON callbacks under the root "setAutosweepInRs".
		JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,
				Constants.CASA_SET_AUTOSWEEP_IN_HTTP_URL,
				"setAutosweepInRs");
		mDownloadTask.execute(requestJson);
	}

	@Override
	public void onTaskFail(String result, String methodName, String errorString) {

		hideProgressDialogue();

		// Prefers the transport error text and otherwise reads the message from the SOAP response
		// header; pressing the button returns to the home screen.
		UIOperationUtils
				.showDialog(
						this,
						errorString != null ? errorString
								: SoapResponseParser
								.getSoapResponseHeader(result).errorMessage,
						"Error", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent intent = new Intent(
										getApplicationContext(),
										DashHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);

								finish();

							}

						});

	}

	/**
	 * Builds the SOAP request for both cases. Here onoff "1" means setup, and any other number
	 * such as "0" or "2" means switch off. A non-numeric value such as "abc" falls back to 1,
	 * which means setup.
	 */
	private void doAutoCashInSetUp(Bundle autoCashInSetupData) {
		int onOff;
		try {
			onOff = Integer.parseInt(autoCashInSetupData.getString("onoff"));
		} catch (NumberFormatException numberFormatException) {
			onOff = 1;
		}
		String serviceContextToken;
		String transId = String.valueOf(UserDataManager.getRandomNumber());
		SoapRequestCreatorUtil requestObj = new SoapRequestCreatorUtil();
		requestObj.setClientContext("SG", "ST", "stuser", "password");
		serviceContextToken = SoapResponseParser.getServiceContextToken(transId,
				getIntent());
		// Unlike the logout request, this one includes the nonce from the intent.
		requestObj.setServiceContext(transId, serviceContextToken,
				getIntent().getStringExtra("nonce"));
		requestObj.setUserContext(getIntent().getStringExtra("userId"),
				((CasaLoginResponseData) getIntent().getSerializableExtra(
						"loginResponseData")).sessionId, "en_US");
		if (onOff == 1) {
			// Setup identifies the chosen account by its string form, while switch-off sends an
			// empty account, currency and amount.
			requestObj.setCustomerVO(
					UserDataManager.getLoggedInUser(getApplicationContext()),
					account.toString());
			requestObj.setCashInVO("SGD", autoCashInSetupData.getString("amount"));
			requestObj.setMethodName("cashInAutoSetup");
		} else {
			requestObj.setCustomerVO(
					UserDataManager.getLoggedInUser(getApplicationContext()),
					"");
			requestObj.setCashInVO("", "");
			requestObj.setMethodName("cashInSwitchOff");
		}
		requestObj.setMakeCashInRequest();
		String request = requestObj.getSoapRequest();
		XmlDownloadTask task = new XmlDownloadTask(this,
				Constants.SOAP_BASE_URL, onOff == 1 ? "cashInAutoSetup"
				: "cashInSwitchOff");
		task.execute(new String[]{request});
	}


	/**
	 * Back presses are swallowed, because super is never called.
	 */
	public void onBackPressed() {

	}

	/**
	 * Holds the last successful JSON result for gotoHomePageWithBalance. On the failure path,
	 * before any success, these are still null and "".
	 */
	private JSONObject res = null;
	private String resp = "";


	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		hideProgressDialogue();
		res = result;
		resp = responseRootNode;
		// A cloud balance reply opens the cash-in/out screen, and any other successful reply is
		// treated as a completed autosweep update.
		if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			Intent intent = new Intent(getApplicationContext(),
					CasaCashInOutActivity.class);
			intent.putExtra("KEYSettings", "0");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// -1 is sent as the balance when the path root/accountSummaryVO/availableBalance is
			// missing.
			double newBal = -1;
			try {
				newBal = result.getJSONObject(responseRootNode)
						.getJSONObject("accountSummaryVO")
						.getDouble("availableBalance");
			} catch (JSONException e) {
				// balance stays -1 when missing from the response
			}
			intent.putExtra("Balance", newBal);
			startActivity(intent);

			CasaCashInAccountListActivity.this.finish();
		} else

		{
			UIOperationUtils.showDialog(
					CasaCashInAccountListActivity.this,
					Constants.getPreference("autosweep_updated_key"),
					"Success", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// When the screen was opened from a move, the balance is refetched,
							// and that reply returns to this same callback under
							// "getCloudBalanceRs".
							if (isFromMove) {
								JSONObject requestJson = null;
								requestJson = JsonUtils.createRequestJson(
										"getCloudBalanceRq", null, null,
										CasaCashInAccountListActivity.this);
								JsonDownloadTask mDownloadTask = new JsonDownloadTask(
										CasaCashInAccountListActivity.this,
										Constants.GET_CLOUD_BALANCE_HTTP_URL,
										"getCloudBalanceRs");
								mDownloadTask.execute(requestJson);
							} else {
								CommonUtilities.gotoHomePageWithBalance(res,
										resp, getApplicationContext());
							}
						}

					});
		}

	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		String error = JsonUtils.getJsonErrorString(result, responseRootNode);
		// A failed autosweep update shows no error and continues exactly as a success would, while
		// other failures, such as the cloud balance fetch, show an error dialog first.
		if (responseRootNode.equalsIgnoreCase("setautosweepinrs")) {
			if (isFromMove) {
				JSONObject requestJson = null;
				requestJson = JsonUtils.createRequestJson("getCloudBalanceRq",
						null, null, this);
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,
						Constants.GET_CLOUD_BALANCE_HTTP_URL,
						"getCloudBalanceRs");
				mDownloadTask.execute(requestJson);
			} else {
				CommonUtilities.gotoHomePageWithBalance(res, resp,
						getApplicationContext());
			}
		} else {
			// Falls back to "Error" when no error text can be extracted; after it is dismissed,
			// the same move-or-home choice is made.
			UIOperationUtils.showDialog(this,
					error == null ? "Error" : error, "Error",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (isFromMove) {
								JSONObject requestJson = null;
								requestJson = JsonUtils
										.createRequestJson(
												"getCloudBalanceRq", null,
												null,
												CasaCashInAccountListActivity.this);
								JsonDownloadTask mDownloadTask = new JsonDownloadTask(
										CasaCashInAccountListActivity.this,
										Constants.GET_CLOUD_BALANCE_HTTP_URL,
										"getCloudBalanceRs");
								mDownloadTask.execute(requestJson);
							} else {
								CommonUtilities.gotoHomePageWithBalance(res,
										resp, getApplicationContext());
							}
						}

					});
		}

	}

}
