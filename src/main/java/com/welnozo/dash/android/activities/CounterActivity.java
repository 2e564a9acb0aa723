/*
 * Shows a merchant's counters and runs a two-step point-of-sale payment against one of them.
 * onCreate reads merchant details from the intent extras and either lists counters parsed from a
 * JSON extra or, when launched from a QR scan, requests payment details for the scanned counter at
 * once. fetchCounterId sends requestPosPaymentRq, and its response fills and reveals the summary
 * panel, storing amount and transactionID. The confirm button then shows a dialog whose OK calls
 * proceedPosPayment, which sends those stored values back; its proceedPosPaymentRs response ends
 * in a success dialog. Both responses arrive in onTaskSuccess and are told apart by their root
 * node name.
 */
package com.welnozo.dash.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.Counter_adapter;
import com.welnozo.dash.android.components.CurrencySummaryTextView;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.ModelList;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {

	private ListView listView;
	/**
	 * Only one of these two is set, depending on whether the counter extra parses as a JSON array
	 * or as a single object.
	 */
	private JSONArray merchant_counter_jsonayr;
	private JSONObject merchant_counter_jsonobj;
	/**
	 * mCounterId and counterAlias come from the tapped counter or from the QR extras;
	 * transactionID is set by requestPosPaymentRs and sent back in proceedPosPayment.
	 */
	private String merchant_name, outletAddress, qrCounterID, qrMerchantId,
			iconUrlString, qrAmount, mCounterId, counterAlias, transactionID;
	private CustomFontButton confrmSumpayment, cancelSumbutton;
	private LinearLayout layoutEnterMsg;
	private RelativeLayout paySummaryScreen, paySummaryContainer;
	/**
	 * Taken from paymentInfo in the first response; shown with two decimals and sent again in
	 * proceedPosPayment.
	 */
	private double amount;

	private CustomFontTextView popUpAddressTextView;
	private TextView tvEdittext, tvMerchntName;

	private CurrencySummaryTextView amtText;
	private CustomFontTextView addressTextView;
	private JsonDownloadTask mDownloadTask;
	private JSONObject secVoJson;

	private boolean isFromQr = false;
	/**
	 * True while the payment summary panel is showing, so list taps are ignored; the summary's OK
	 * and Cancel buttons reset it.
	 */
	private boolean touch_disabled = false;

	/**
	 * Universal Image Loader Variables
	 */
	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counters);
		setActionBarTitle(Constants
				.getPreference("select_counter_code_key"));

		paySummaryScreen = (RelativeLayout) this
				.findViewById(R.id.pay_friends_summary);
		paySummaryContainer = (RelativeLayout) this
				.findViewById(R.id.rl_pay_summary_container);
		layoutEnterMsg = (LinearLayout) this.findViewById(R.id.enter_msg);
		layoutEnterMsg.setVisibility(View.GONE);

		confrmSumpayment = (CustomFontButton) this
				.findViewById(R.id.renew_dash_otpcus);

		cancelSumbutton = (CustomFontButton) this
				.findViewById(R.id.cancel_payforfriend);
		tvEdittext = (TextView) this.findViewById(R.id.tv_tap_edit);
		tvMerchntName = (TextView) this.findViewById(R.id.tv_payee_name);
		amtText = (CurrencySummaryTextView) this
				.findViewById(R.id.text_matcher);

		addressTextView = (CustomFontTextView) this
				.findViewById(R.id.ctv_merchant_adress);
		popUpAddressTextView = (CustomFontTextView) this
				.findViewById(R.id.tv_merchant_summary_adress);
		popUpAddressTextView.setVisibility(View.VISIBLE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			merchant_name = extras.getString("merchant_name");
			iconUrlString = extras.getString("iconUrlString");
			outletAddress = extras.getString("outlet_address");

			// A missing address, or one containing the text "null", is shown as two spaces.
			if (outletAddress == null || outletAddress.contains("null")) {
				outletAddress = "  ";

			}

			qrCounterID = extras.getString("qr_counter_id");
			qrAmount = extras.getString("qr_amount");
			qrMerchantId = extras.getString("qrMerchantId");

			isFromQr = extras.getBoolean("isQrScanned");

			CustomFontTextView tv = (CustomFontTextView) this
					.findViewById(R.id.tv_merchante_code_header);
			tv.setText(merchant_name);

		}
		addressTextView.setText(outletAddress);

		// The icon is loaded only for a present URL that is not the literal "null"; the stub,
		// empty and failure images are the same default drawable used in the else branch.
		if (iconUrlString != null && !"null".equals(iconUrlString)) {

			imgLoader = ImageLoader.getInstance();
			imgLoader
					.init(UIOperationUtils.getImageConfiguratorForUniversalLoader(getApplicationContext()));
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.p2m_default_icon)
					.showImageForEmptyUri(R.drawable.p2m_default_icon)
					.showImageOnFail(R.drawable.p2m_default_icon)
					.cacheInMemory().cacheOnDisc().build();

			imgLoader.displayImage(iconUrlString,
					(ImageView) findViewById(R.id.iv_merchant_icon), options,
					null);

		} else {
			ImageView imgView = (ImageView) findViewById(R.id.iv_merchant_icon);
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.p2m_default_icon));
		}

		// In the QR flow the counter list is not built; the scanned counter is fetched directly.
		if (isFromQr == false) {

			// The counter extra may hold either a JSON array or a single JSON object
			String temp = extras.getString("merchant_counter");
			JSONObject json = null;
			JSONArray jsonAry = null;
			Boolean isAry = false;
			if (temp != null) {
				try {
					// isAry is set before parsing, so it stays true only when the JSONArray
					// constructor succeeds; on failure it is reset and the string is tried as an
					// object. If the extra is null, isAry stays false.
					isAry = true;
					jsonAry = new JSONArray(temp);
					merchant_counter_jsonayr = jsonAry;
				} catch (JSONException e) {
					isAry = false;
					try {
						json = new JSONObject(temp);
						merchant_counter_jsonobj = json;
					} catch (JSONException e1) {

						e1.printStackTrace();
					}

				}
			}

			final List<String> counter_list = new ArrayList<String>();
			final List<String> counter_list_msisdn = new ArrayList<String>();

			if (isAry) {

				for (int i = 0; i < merchant_counter_jsonayr.length(); i++) {
					try {
						JSONObject obj = merchant_counter_jsonayr
								.getJSONObject(i);

						// Counters whose alias contains "null" are skipped, so the lists can be
						// shorter than the array: with three entries and the second alias "null",
						// position 1 in the list is the third entry.
						if ((obj.getString("alias").contains("null"))
								|| obj.getString("alias") == null) {

						} else {
							counter_list.add(obj.getString("alias"));
							counter_list_msisdn.add(obj.getString("msisdn"));
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			} else {

				JSONObject obj = merchant_counter_jsonobj;
				try {
					counter_list.add(obj.getString("alias"));
					counter_list_msisdn.add(obj.getString("msisdn"));
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			// ids holds one 1-based label per entry in ModelList.Items, e.g. two entries give "1"
			// and "2".
			ModelList.LoadModel(counter_list);
			listView = (ListView) findViewById(R.id.lv_merchant_counter);
			listView.setVerticalFadingEdgeEnabled(true);

			String[] ids = new String[ModelList.Items.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = Integer.toString(i + 1);
			}

			final List<String> counter_alias_list = counter_list;
			// Captures the merchant name as it is now, for use in the click listener.
			final String merchant_name = this.merchant_name;

			Counter_adapter adapter = new Counter_adapter(this,
					R.layout.pay_to_merchant_code_listitem_layout, ids);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {

					if (!touch_disabled) {

						// Both the alias and the counter id take the alias at the tapped position,
						// so the request's counterId is the alias.
						counterAlias = counter_alias_list.get(position);

						mCounterId = counter_alias_list.get(position);
						fetchCounterId(mCounterId);

					}

				}
			});

		} else {

			// From a QR scan the header shows qrMerchantId as the alias, while the request uses
			// qrCounterID.
			counterAlias = qrMerchantId;
			mCounterId = qrCounterID;

			fetchCounterId(mCounterId);

		}

		confrmSumpayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// English locale with two decimals keeps a dot as the decimal separator on any
				// device, e.g. 12.5 becomes "12.50".
				String formattedAmount = String.format(Locale.ENGLISH, "%.2f",
						amount);

				// Fills the [merchant], [counterId] and [amount] placeholders in the localized
				// template.
				String confirmationMessage = Constants.getPreference(
						"you_are_paying_key")
						.replace("[merchant]", merchant_name)
						.replace("[counterId]", counterAlias)
						.replace("[amount]", formattedAmount);

				AlertDialog aDialog = new AlertDialog.Builder(
						CounterActivity.this).setMessage(confirmationMessage)
						.setTitle("Confirmation")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// OK unlocks the list, slides the summary away and sends the
								// payment; Cancel only closes the dialog, leaving the panel shown
								// and taps locked.
								touch_disabled = false;
								Animation animFadeout = AnimationUtils
										.loadAnimation(
												getApplicationContext(),
												R.anim.slide_in_down);
								paySummaryContainer
										.setAnimation(animFadeout);

								paySummaryScreen.setVisibility(View.GONE);

								proceedPosPayment();
							}
						})
						.setNegativeButton("Cancel", null).create();
				// The dialog can only be left through its buttons.
				aDialog.setCanceledOnTouchOutside(false);
				aDialog.show();
			}
		});

		cancelSumbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touch_disabled = false;
				finish();
			}

		});

	}

	/**
	 * Builds a requestPosPaymentRq body through JsonUtils, adds counterId to its inner object and
	 * posts it; the reply reaches onTaskSuccess under requestPosPaymentRs.
	 */
	public void fetchCounterId(String counterId) {

		JSONObject reuqestParams = new JSONObject();

		JSONObject requestOTPJSON = JsonUtils.createRequestJson(
				"requestPosPaymentRq", null, null, this);

		try {
			requestOTPJSON
					.getJSONObject("requestPosPaymentRq").put(
							"counterId", counterId);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		JsonDownloadTask downloadTask = new JsonDownloadTask(this,
				Constants.GET_COUNTER_PAYEMNT_HTTP_URL,
				"requestPosPaymentRs");
		downloadTask.execute(requestOTPJSON);

	}

	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {

		// Both requests share this callback, so the response root name chooses the branch.
		if (responseRootNode
				.equalsIgnoreCase("requestPosPaymentRs")) {
			try {
				JSONObject jsonObject = result
						.getJSONObject("requestPosPaymentRs");
				int flag = jsonObject.getInt("flag");

				// Flag 0 means payment details came back and the summary is shown; flag 1 opens
				// PayforbusinessActivity; any other flag does nothing.
				if (flag == 0) {

					JSONObject jsonPayInfo = jsonObject
							.getJSONObject("paymentInfo");

					amount = jsonPayInfo.getDouble("amount");
					String merchantName = jsonPayInfo.getString("merchantName");
					String outletAddress = jsonPayInfo
							.getString("outletAddress");
					String mId = jsonPayInfo.getString("merchantId");

					// Kept for proceedPosPayment, which must echo it back.
					transactionID = jsonObject.getString("transactionId");

					Animation animFadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_in_up);

					// Header reads alias then merchant, e.g. "C1 - Store".
					String merchantAndCounter = counterAlias + " - "
							+ merchant_name;
					tvMerchntName.setText(merchantAndCounter);
					amtText.setCurrencyAmount("$"
							+ String.format(Locale.ENGLISH, "%.2f", amount));
					amtText.setTypeface(UIOperationUtils
							.getheroicCondencedRegular(getApplicationContext()));

					// This local address comes from the response; a literal "null" is shown as
					// empty.
					if (outletAddress.equals("null")) {
						outletAddress = "";

					}

					popUpAddressTextView.setText(outletAddress);

					paySummaryContainer.setAnimation(animFadeIn);

					paySummaryScreen.setVisibility(View.VISIBLE);

					// Locks list taps until the summary's OK or Cancel is pressed.
					touch_disabled = true;

				} else if (flag == 1) {

					Intent intent = new Intent(this,
							PayforbusinessActivity.class);

					intent.putExtra("merchantName", merchant_name);
					// The outlet address here is the field set from the intent extras, since the
					// response's local copy is not in scope in this branch.
					intent.putExtra("outletAddress", outletAddress);
					intent.putExtra("counterAlias", counterAlias);

					startActivity(intent);
					this.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (responseRootNode
				.equalsIgnoreCase("proceedPosPaymentRs")) {

			// These defaults survive a parse failure part-way through, e.g. transAmount stays null
			// if finalAmount is missing.
			double newBal = 0;
			String timeStamp = null;
			String salesOrder = null;
			String transAmount = null;

			try {
				newBal = result.getJSONObject("proceedPosPaymentRs")
						.getDouble("newBalance");
				double transferredAmount = result
						.getJSONObject("proceedPosPaymentRs")
						.getDouble("finalAmount");

				transAmount = String.format(Locale.ENGLISH, "%.2f",
						transferredAmount);
				timeStamp = result.getJSONObject("proceedPosPaymentRs")
						.getJSONObject("responseVO")
						.getString("currentTime");
				// The server's currentTime is converted to local time before it goes into the
				// message.
				timeStamp = UserDataManager
						.getLocalTimeFromISOString(timeStamp);

				salesOrder = result.getJSONObject(
						"proceedPosPaymentRs").getString("salesOrder");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			String msg = CommonUtilities.getTransactionSuccessMessageforP2M(transAmount,newBal,timeStamp,salesOrder);

			UIOperationUtils.showDialogWithHomeListener(this,msg,"Success",newBal);

		}

	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {


	}

	/**
	 * Sends counterId, the amount as String.valueOf (12.5 gives "12.5", unlike the displayed
	 * "12.50"), the stored transactionId, a fixed brandId and the logged-in user's phone, passed
	 * as the third argument of createRequestJson.
	 */
	public void proceedPosPayment() {


		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject secJson = new JSONObject();

		reuqestParams.put("counterId",mCounterId);
		String amt = String.valueOf(amount);
		reuqestParams.put("amount",amt);
		reuqestParams.put("transactionId",transactionID);
		reuqestParams.put("brandId","78");
		reuqestParams.put("sourceAccountPhone",UserDataManager.getLoggedInUser(getApplicationContext()));

		JSONObject p2pJSON = JsonUtils.createRequestJson("proceedPosPaymentRq",null,reuqestParams,this);

		// The task is kept in a field, unlike the one started in fetchCounterId.
		mDownloadTask = new JsonDownloadTask(this, Constants.P2M_HTTP_URL,
				"proceedPosPaymentRs");
		mDownloadTask.execute( p2pJSON );

	}



}
