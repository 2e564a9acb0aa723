/*
 * Renders one transaction received as a JSON string extra, in a merchant form or a consumer form
 * chosen by the boolean preference "merchantapp". It also lets a merchant void a same-day payment
 * and a consumer reply to a P2P message. onCreate parses the extra and binds views through
 * initiateUiObjects. It then passes the JSON to processMerchantTransaction or
 * processConsumerTransaction, and after that to processAmountString and getTransactionTime. Server
 * calls go through JsonDownloadTask with callbacks: the void flow runs requestRefund, then a
 * supervisor credentials dialog, then proceedRefund, whose success dialog closes itself after ten
 * seconds. Conversation responses are cached per transaction id in Constants.txnConversation;
 * getConversation reads that cache and saveMessage patches it after a reply.
 */
package com.welnozo.dash.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CurrencyTextViewVoidSuccessful;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.ProgressWheel;
import com.welnozo.dash.android.components.TransactionCurrencyTextView;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick routes the tap-to-reply label and the void button by
 * view id.
 */
public class TransactionDetailsActivity extends BaseActivity implements View.OnClickListener

{
	protected static final String TAG = TransactionDetailsActivity.class.getSimpleName();
	private String contactName = null;
	private TextView mDate, mMerchantName, mBrandName, mSenderMessage, mStatus, mRecepientMessage, mTransactionID;

	private ImageView imageIcon;

	private CustomFontTextView mConversationLabel, mSavingAcTransLabel, mSavingAcTransaId, mNoConversation, tvLabelPaidOn, tvMercMobileNum, custStatus;
	/**
	 * Holds the transaction parsed from the intent. It is null when the extra is missing or is not
	 * valid JSON, and then onCreate renders nothing from it. The refund methods later read
	 * pageNumber, debitAmount, originalAmount and sourceAccountMsisdn from this same object.
	 */
	private JSONObject mTransactionDetailsJson;
	/**
	 * onCreate sets mSalesOrder to the transaction id, and proceedRefund and replyMessage send it.
	 * requestId is filled from the requestRefundRs response and passed on to proceedRefund.
	 */
	private String mSalesOrder = null,requestId = null;
	private JsonDownloadTask mDownloadTask;
	private CustomFontButton btnVoid, btnDialogVoid;
	private CustomFontEditText voidId, voidPassword;
	private ImageButton btnDialogClose;
	private RelativeLayout rlVoidTransaction;
	private CustomFontTextView tvStatusValue;
	private CustomFontTextView tvSameDayLabel, tvTaptoReply;
	/**
	 * messager keeps the last reply text the user entered. It pre-fills the reply dialog and is
	 * echoed as "Me: ..." once the reply request succeeds.
	 */
	private String messager, mTransID;
	/**
	 * Set by processMerchantTransaction from compareDate. It is one of the conditions that decide
	 * whether the void button gets a listener.
	 */
	private boolean isSameDay = false;
	private CustomFontTextView cusFontTimeView;
	private LinearLayout llAmountBox;
	private TransactionCurrencyTextView mAmount;
	/**
	 * mEncryptedPin holds the PIN text exactly as typed in the void dialog; proceedRefund encrypts
	 * it before sending. mSuperVisorId holds the typed id after number normalization.
	 */
	private String mEncryptedPin, mSuperVisorId;
	private CustomFontTextView voidSuccessNumber, voidSuccessSalesOrd, voidTxSuccesID;
	/**
	 * Static progress-wheel state, shared by every instance of the activity and kept after one
	 * finishes. The background runnable in proceedRefund advances the wheel while running is true
	 * and counts progress up in steps of 36.
	 */
	static ProgressWheel pw_two;
	static boolean running;
	static int progress = 0;
	/**
	 * Timer values for the success dialog: finalTime is timeSwap plus the milliseconds since
	 * startTime.
	 */
	private static long startTime = 0, timeInMillies = 0, timeSwap = 0, finalTime = 0;
	/**
	 * proceedRefundSO resets this to false when it shows its dialog and sets it to true when that
	 * dialog's OK is pressed. The ten-second auto-close in proceedRefund only dismisses and
	 * finishes while it is false.
	 */
	private static Boolean iscalled = false;
	private  Dialog dialog;
	/**
	 * Set up in initiateUiObjects and used by processConsumerTransaction to load category icons
	 * from their URLs.
	 */
	private DisplayImageOptions options;
	private ImageLoader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		boolean nfcMerchantApp;
		super.onCreate(savedInstanceState);
		// The "merchantapp" preference is read again in several methods instead of being stored;
		// each read chooses merchant or consumer behavior.
		nfcMerchantApp=UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp");
		if (nfcMerchantApp){
			setContentView(R.layout.transaction_merchant_details_layout);

		}

		else {
			setContentView(R.layout.transaction_details_layout);
		}
		// Screen texts such as the title are looked up by key through Constants.getPreference, not
		// taken from string resources.
		setActionBarTitle(Constants.getPreference("transaction_details_title_key"));
		darkTitleStyle(true);
		// These three views are bound here, outside initiateUiObjects; processAmountString and
		// processMerchantTransaction both write to them.
		llAmountBox = (LinearLayout) findViewById(R.id.transactions_amountLayout);
		cusFontTimeView = (CustomFontTextView) findViewById(R.id.transactions_time);
		custStatus = (CustomFontTextView) findViewById(R.id.transaction_category_label);

		try
		{
			// The extra carries one transaction as a JSON object string.
			String details = getIntent().getStringExtra("Transaction_details");
			if (details != null)
			{
				mTransactionDetailsJson = new JSONObject(details);
			}
		}
		catch (JSONException e)
		{
			// With malformed JSON the details stay null and the layout shows only its default
			// texts.
			mTransactionDetailsJson = null;
		}

		// This must run before the process methods: they write into the views bound here and use
		// the image loader set up here.
		initiateUiObjects();

		if (mTransactionDetailsJson != null)
		{
			// Both ids come from the same "id" field. requestRefund sends mTransID as salesOrder,
			// while proceedRefund and replyMessage send mSalesOrder.
			mTransID = mTransactionDetailsJson.optString("id");
			mSalesOrder = mTransactionDetailsJson.optString("id");
			if (UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp")){
				processMerchantTransaction(mTransactionDetailsJson);
			}else
			processConsumerTransaction(mTransactionDetailsJson);
			// Runs after the mode-specific processing. It sets the signed amount and chooses the
			// colors of the amount box from the sign.
			processAmountString(mTransactionDetailsJson);
			// Shows the full date and time; the text is empty if the timestamp cannot be converted
			// or parsed.
			mDate.setText(getTransactionTime(mTransactionDetailsJson.optString("transactionTime")));

		}


	}

	/**
	 * Binds the views shared by both layouts and hides the optional sections. Each section
	 * reappears only when later data fills it: the savings rows for CASA classes, the conversation
	 * rows after getConversation.
	 */
	private void initiateUiObjects()
	{
		tvMercMobileNum = (CustomFontTextView) findViewById(R.id.merch_mobile_num);
		tvLabelPaidOn = (CustomFontTextView) findViewById(R.id.transaction_id_label);
		mMerchantName = (TextView) findViewById(R.id.transactions_merchantName);
		mBrandName = (TextView) findViewById(R.id.transactions_brandName);
		mAmount = (TransactionCurrencyTextView) findViewById(R.id.transactions_amount);
		mDate = (TextView) findViewById(R.id.transaction_date_value);
		mConversationLabel = (CustomFontTextView) findViewById(R.id.transaction_message);
		mNoConversation = (CustomFontTextView) findViewById(R.id.transaction_no_message);
		mSenderMessage = (TextView) findViewById(R.id.transaction_message_sender);
		mRecepientMessage = (TextView) findViewById(R.id.transaction_message_recipient);
		mStatus = (TextView) findViewById(R.id.transaction_category_value);
		mTransactionID = (TextView) findViewById(R.id.transaction_id_value);
		mSavingAcTransLabel = (CustomFontTextView) findViewById(R.id.saving_ac_transaction_label);
		mSavingAcTransaId = (CustomFontTextView) findViewById(R.id.saving_ac_transaction_id);
		rlVoidTransaction = (RelativeLayout) findViewById(R.id.rl_void);
		btnVoid = (CustomFontButton) findViewById(R.id.btn_void);
		tvStatusValue = (CustomFontTextView) findViewById(R.id.transaction_status_value);
		tvSameDayLabel = (CustomFontTextView) findViewById(R.id.tv_void_same_day);
		tvTaptoReply = (CustomFontTextView) findViewById(R.id.transaction_tap_reply);

		// The reply label gets a listener only in consumer mode, so the merchant layout never
		// opens the reply dialog.
		if (!UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp")){
			tvTaptoReply.setOnClickListener(this);
		}



		mSavingAcTransLabel.setVisibility(View.GONE);
		mSavingAcTransaId.setVisibility(View.GONE);
		mConversationLabel.setVisibility(View.GONE);
		mNoConversation.setVisibility(View.GONE);
		mSenderMessage.setVisibility(View.GONE);
		mRecepientMessage.setVisibility(View.GONE);
		if(!UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp")){
			// The category icon view is bound only in consumer mode; in merchant mode the paid-on
			// label gets fixed text instead.
			imageIcon = (ImageView) findViewById(R.id.icon);
		}
		else{
			tvLabelPaidOn.setText("Paid On");

		}
		darkTitleStyle(true);
		imgLoader = ImageLoader.getInstance();
		// The ImageLoader singleton is initialised here with the configuration from
		// UIOperationUtils before any displayImage call.
		imgLoader.init(UIOperationUtils.getImageConfiguratorForUniversalLoader(getApplicationContext()));
		// The default transaction drawable is used as the placeholder while loading, for an empty
		// URI and on a failed load. Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.transaction_def_icon)
				.showImageForEmptyUri(R.drawable.transaction_def_icon)
				.showImageOnFail(R.drawable.transaction_def_icon)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

	}

	/**
	 * Builds the signed dollar amount for the header. It picks the amount field by service class,
	 * derives the sign from the user's role and the status, applies fixed signs for some classes,
	 * and then colors the box.
	 */
	private void processAmountString(JSONObject transcationItem)
	{

		String serviceClassName = transcationItem.optString("serviceClassName");
		String status = transcationItem.optString("status");
		double amount = 0.00;

		try {
			// P2M transactions show debitAmount and all others show originalAmount. A missing
			// field comes back from optString as "", which fails to parse and leaves 0.00.
			if (serviceClassName.equalsIgnoreCase("P2M")) {
				amount = Double.parseDouble(transcationItem.optString("debitAmount"));
			} else {
				amount = Double.parseDouble(transcationItem.optString("originalAmount"));
			}
		}
		catch (NumberFormatException nfe){}
		String signForAmount;


		//Calculate sign for amounts displayed based on current logged in user
		if (transcationItem.optString("sourceAccountMsisdn").contains(UserDataManager.getLoggedInUser(TransactionDetailsActivity.this)))
		{
			if(status.equalsIgnoreCase("refund")){
				signForAmount = "+";
			}else {
				signForAmount = "-";
			}

		}
		else
		{
			if(status.equalsIgnoreCase("refund")){
				signForAmount = "-";
			}else {
				signForAmount = "+";
			}
		}


		//P2P refunds and savings account transfers have a fixed sign
		if(serviceClassName.equalsIgnoreCase("P2P")&&status.equalsIgnoreCase("refund")){
			signForAmount = "+";
		}
		else if(serviceClassName.equalsIgnoreCase("AutosweepCashin4CASA") || serviceClassName.equalsIgnoreCase("Cashin4CASA")){
			signForAmount = "+";
		}
		else if(serviceClassName.equalsIgnoreCase("AutosweepCashout2CASA") || serviceClassName.equalsIgnoreCase("Cashout2CASA")){
			signForAmount = "-";

		}



		// Example: sign "-" with amount 12.5 gives "-$12.50". Locale.ENGLISH keeps the decimal
		// point regardless of the device locale.
		mAmount.setCurrencyAmount(signForAmount + "$" + String.format(Locale.ENGLISH, "%.2f", amount));
		// The color is decided by reading back the text the view now holds: a "-" gives the
		// receiver colors and anything else the sender colors.
		if (mAmount.getText().toString().contains("-"))
		{
			llAmountBox.setBackgroundColor(getResources().getColor(R.color.reciever_txt_color));
			cusFontTimeView.setTextColor(getResources().getColor(R.color.reciever_time_txt_color));
		}
		else
		{
			llAmountBox.setBackgroundColor(getResources().getColor(R.color.sender_txt_color));
			cusFontTimeView.setTextColor(getResources().getColor(R.color.sender_time_txt_color));
		}
	}

	/**
	 * Returns the contact display name for the number when the contacts lookup finds one, and the
	 * number itself otherwise. An empty number skips the lookup, and a null or empty lookup result
	 * keeps the number.
	 */
	private String processPhoneNumber(String phoneNumber){
		if (!phoneNumber.equals("") )
		{
			String contactName = getContactByPhoneNumber(TransactionDetailsActivity.this, phoneNumber);
			if (contactName != null && !contactName.isEmpty())
			{
				phoneNumber = contactName;
			}

		}
		return phoneNumber;
	}
	/**
	 * Fills the consumer view. A template from the asset brandGroups.json gives the title and
	 * subtitle, then the status label, the savings reference, the category icon, the id and the
	 * time are set, and P2P transactions load their conversation.
	 */
	private void processConsumerTransaction(JSONObject transactionItem){


		String brandGroupsJson = null;
		InputStream is = null;
		try {
			is = getAssets().open("brandGroups.json");
			byte[] b = new byte[1000];
			int read;
			StringBuilder x = new StringBuilder();
			// Reads the asset in chunks of up to 1000 bytes until read returns -1, appending each
			// chunk as a string.
			while ((read = is.read(b)) >= 0) {
				x.append(new String(b, 0, read));
			}
			brandGroupsJson = x.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If the asset could not be read, the method returns before setting anything. The icon,
		// id, time and conversation are then left unset as well.
		if(brandGroupsJson==null){
			return;
		}
		// A missing or non-numeric brandGroupId becomes -1, so the lookup below uses the key "-1"
		// and usually falls back to "other".
		int brandGroupID = -1;
		try {
			brandGroupID = Integer.parseInt(transactionItem.optString("brandGroupId"));
		} catch(NumberFormatException nfe) {
			brandGroupID = -1;
			nfe.printStackTrace();
		}
		JSONObject jsonBrandGroupData;
		try {
			// The asset is expected to hold a top-level "brandGroupIds" object whose keys are
			// group ids as strings.
			jsonBrandGroupData = new JSONObject(brandGroupsJson).optJSONObject("brandGroupIds");

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Two-level lookup. First the group by id, or "other" if that id is absent. Inside it, a
		// sub-object keyed by the lowercase status, else one keyed by brandName, else "default".
		// Example: group "4" with status "POSTED" uses brandGroupIds["4"]["posted"] when that
		// entry exists.
		JSONObject jBrandData = jsonBrandGroupData.optJSONObject(brandGroupID + "");
		if(jBrandData == null) {
			jBrandData = jsonBrandGroupData.optJSONObject("other");
		}

		if(jBrandData.optJSONObject(transactionItem.optString("status").toLowerCase()) != null){
			jBrandData = jBrandData.optJSONObject(transactionItem.optString("status").toLowerCase());
		} else if(jBrandData.optJSONObject(transactionItem.optString("brandName")) != null) {
			jBrandData = jBrandData.optJSONObject(transactionItem.optString("brandName"));
		} else {
			jBrandData = jBrandData.optJSONObject("default");
		}

		String title = jBrandData.optString("title");

		// A title containing '#' names a transaction field. Every '#' is stripped and the rest is
		// used as the key, so "#sourceAccountName#" reads optString("sourceAccountName"). For P2P,
		// a field name containing "Msisdn" is resolved to a contact name when one exists.
		if (title.contains("#")) {
			if(title.contains("Msisdn") && transactionItem.optString("serviceClassName").equalsIgnoreCase("P2P")) {
				String msisdn = transactionItem.optString(title.replace("#", ""));
				mMerchantName.setText(processPhoneNumber(msisdn));

			} else {
				mMerchantName.setText(transactionItem.optString(title.replace("#", "")));

			}
		} else {
			mMerchantName.setText(title);
		}

		// A JSON null read through optString comes back as the text "null", which is blanked here.
		if(mMerchantName.getText().toString().equalsIgnoreCase("null")) {
			mMerchantName.setText("");
		}

		String subTitle = jBrandData.optString("subtitle");
		// A subtitle with commas is split into parts. Parts with '#' are replaced by field values,
		// other parts are used as written, and the results are joined with no separator, so the
		// commas disappear. Example: "#brandName#, - Void" with a null brandName gives "null -
		// Void", which the check below turns into "Void".
		if (subTitle.contains("#")) {
			if(subTitle.contains(",")){
				String[] arr = subTitle.split(",");
				String subTitleText = "";
				for(int i =0; i< arr.length; i++){
					if(arr[i].contains("#")){
						if(arr[i].contains("Msisdn") && transactionItem.optString("serviceClassName").equalsIgnoreCase("P2P")) {
							String msisdn = transactionItem.optString(arr[i].replace("#", ""));
							subTitleText = subTitleText + processPhoneNumber(msisdn);
						} else {
							subTitleText = subTitleText + transactionItem.optString(arr[i].replace("#", ""));
						}

					}else{
						subTitleText = subTitleText + arr[i];
					}
				}
				mBrandName.setText(subTitleText);
			} else if(subTitle.contains("Msisdn") && transactionItem.optString("serviceClassName").equalsIgnoreCase("P2P")) {
				String msisdn = transactionItem.optString(subTitle.replace("#", ""));
				mBrandName.setText(processPhoneNumber(msisdn));

			}else {
			mBrandName.setText(transactionItem.optString(subTitle.replace("#", "")));

			}
		} else {
			mBrandName.setText(subTitle);
		}
		if(mBrandName.getText().toString().equalsIgnoreCase("null")) {
			mBrandName.setText("");

		} else if(mBrandName.getText().toString().equalsIgnoreCase("null - Void")) {
			mBrandName.setText("Void");
		}


		// The status label defaults to brandGroup; the switch below refines it for groups 4 and 8.
		mStatus.setText(transactionItem.optString("brandGroup"));


		switch (brandGroupID) {
			case 4:
				// For a posted group-4 transaction the title shows the other party. That is the
				// destination when the user is the source and the source otherwise, with "mCash
				// Paid" or "mCash Received" when no contact matches. The subtitle shows the
				// destination number or the source account name.
				if (transactionItem.optString("status").equalsIgnoreCase("posted")) {
					if (transactionItem.optString("sourceAccountMsisdn").contains(UserDataManager.getLoggedInUser(TransactionDetailsActivity.this))) {
						String phoneNumber = transactionItem.optString("destinationAccountMsisdn");
						String contactName = processPhoneNumber(phoneNumber);
						// processPhoneNumber returns its input unchanged when no contact matches,
						// so equality means no contact was found.
						if(contactName.equals(phoneNumber)) {
							mMerchantName.setText("mCash Paid");
						} else {
							mMerchantName.setText(contactName);
						}
						mBrandName.setText(transactionItem.optString("destinationAccountMsisdn"));
					} else {
						String phoneNumber = transactionItem.optString("sourceAccountMsisdn");
						String contactName = processPhoneNumber(phoneNumber);
						if(contactName.equals(phoneNumber)) {
							mMerchantName.setText("mCash Received");
						} else {
							mMerchantName.setText(contactName);
						}
						mBrandName.setText(transactionItem.optString("sourceAccountName"));

					}
					mStatus.setText(transactionItem.optString("brandGroup"));
				}

				break;
			case 8:

				// Group 8 appends a category word for iconCategoryCode 2, 4 or 5. A missing or
				// non-numeric code fails to parse, becomes -1 and takes the default branch.
				int iconCategoryCode = 0;
				try {
					iconCategoryCode = Integer.parseInt(transactionItem.optString("iconCategoryCode"));
				} catch(NumberFormatException nfe) {
					iconCategoryCode = -1;
					nfe.printStackTrace();
				}

				switch (iconCategoryCode) {
					case 2:
						mStatus.setText(transactionItem.optString("brandGroup") + " " + "Food & Drinks");
						break;
					case 4:
						mStatus.setText(transactionItem.optString("brandGroup") + " " + "Convenience");
						break;
					case 5:
						mStatus.setText(transactionItem.optString("brandGroup") + " " + "Shopping");
						break;
					default:
						mStatus.setText(transactionItem.optString("brandGroup"));
						break;
				}
				break;
			default:
				mStatus.setText(transactionItem.optString("brandGroup"));
				break;
		}


		String serviceClassName = transactionItem.optString("serviceClassName");
		// The four CASA service classes show the savings reference row. Cashin4CASA takes its
		// reference from externalReference and the other three from destinationReference.
		if(serviceClassName.equalsIgnoreCase("AutosweepCashin4CASA") || serviceClassName.equalsIgnoreCase("Cashin4CASA") || serviceClassName.equalsIgnoreCase("AutosweepCashout2CASA") || serviceClassName.equalsIgnoreCase("Cashout2CASA")){
			mSavingAcTransLabel.setVisibility(View.VISIBLE);
			mSavingAcTransLabel.setText(Constants.getPreference("savings_transaction_text"));
			mSavingAcTransaId.setVisibility(View.VISIBLE);
			String getDataFromTag = "";
			if(serviceClassName.equalsIgnoreCase("Cashin4CASA")){
				getDataFromTag = "externalReference";
			}else if(serviceClassName.equalsIgnoreCase("Cashout2CASA")){
				getDataFromTag = "destinationReference";
			}else if(serviceClassName.equalsIgnoreCase("AutosweepCashin4CASA")){
				getDataFromTag = "destinationReference";
			}else if(serviceClassName.equalsIgnoreCase("AutosweepCashout2CASA")){
				getDataFromTag = "destinationReference";
			}

			// An empty reference or the text "null" shows the not-found text from preferences.
			if(transactionItem.optString(getDataFromTag).equals("") || transactionItem.optString(getDataFromTag).equalsIgnoreCase("null")) {
				mSavingAcTransaId.setText(Constants.getPreference("txidnotfound"));
			}
			else{
				String transactionId=transactionItem.optString(getDataFromTag);
				String s;
				// Only the last 17 characters are shown; for example, a 20-character reference
				// shows characters 3 through 19.
				if(transactionId.length()>17) {
					 s = transactionId.substring(transactionId.length() - 17);
				}
			else s = transactionId;
				mSavingAcTransaId.setText(s);
				}

		}

		JSONArray imageUrlsIds;
		// The icon list is the static iconList of the matching home activity. When this runs from
		// onCreate the preference is false, so the consumer list is used.
		if(UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp")){
			 imageUrlsIds = DashMerchantHomeActivity.iconList;
		}
		else{
			 imageUrlsIds = DashHomeActivity.iconList;
		}
		if(imageUrlsIds != null){
			boolean iconFound = false;


			// Takes the first entry whose categoryCode equals the transaction's iconCategoryCode
			// as a string and loads its iconUrl asynchronously. Without a match the default
			// drawable is set. A null list leaves the layout's icon as it is.
			for(int i = 0; i < imageUrlsIds.length(); i++) {
				JSONObject json = imageUrlsIds.optJSONObject(i);
				if (transactionItem.optString("iconCategoryCode").equals(json.optString("categoryCode"))) {
					String imgUrl = json.optString("iconUrl");
					imgLoader.displayImage(imgUrl, imageIcon, options, null);
					iconFound = true;
					break;
				}
			}

			if(!iconFound) {
				imageIcon.setImageResource(R.drawable.transaction_def_icon);

			}
		}


		// getConversation reads the id back from this view, so it has to be set before the call
		// below.
		mTransactionID.setText(transactionItem.optString("id"));
		cusFontTimeView.setText(getTransactionHours(transactionItem.optString("transactionTime")));

		if(serviceClassName.equalsIgnoreCase("P2P")){
			// The flag passed is true when the logged-in user is the source of the P2P transfer;
			// getConversation uses it to decide which line is labelled "Me".
			if (transactionItem.optString("sourceAccountMsisdn").contains(UserDataManager.getLoggedInUser(this))) {
				getConversation(true);
			} else {
				getConversation(false);
			}

		}




	}


	/**
	 * Fills the merchant view. It computes same-day status, masks the payer's number, titles the
	 * entry by id with a suffix, enables or disables the void button, and sets the status text.
	 */
	private void processMerchantTransaction(JSONObject transactionItem) {
		if(compareDate(transactionItem.optString("transactionTime"))){
			isSameDay = true;
		}
		else{
			isSameDay = false;
		}
		custStatus.setText(Constants.getPreference("status_key"));
		int sourceNumberLength;
		String sourceNumber;
		// Keeps only the last four digits: "6591234567" is shown as "****4567".
		if (transactionItem.optString("sourceAccountMsisdn").length() > 0)
		{
			sourceNumberLength=transactionItem.optString("sourceAccountMsisdn").length() - 4;
			sourceNumber = transactionItem.optString("sourceAccountMsisdn").substring(sourceNumberLength);
			tvMercMobileNum.setText("****" + sourceNumber);
		}


		mMerchantName.setText(transactionItem.optString("id"));
		// A REFUND record is itself a void. It is labelled as such and its void section stays
		// hidden.
		if(transactionItem.optString("status").equalsIgnoreCase("REFUND")){
			tvStatusValue.setText("Success");
			mMerchantName.append(" - VOID");
			tvLabelPaidOn.setText("Void On");

		}else{
			rlVoidTransaction.setVisibility(View.VISIBLE);
			// Void is enabled only when the transaction happened today, is not flagged isRefunded,
			// and did not come from the incentive source account. Otherwise the listener is
			// removed and the disabled styling applied; the same-day note is shown in both cases.
			if(isSameDay && !transactionItem.optBoolean("isRefunded") && transactionItem.optInt("sourceAccountId") != Constants.INCENTIVE_SOURCE_ACCOUNT_ID){
				btnVoid.setOnClickListener(this);
				tvSameDayLabel.setVisibility(View.VISIBLE);

			}
			else{
				btnVoid.setOnClickListener(null);
				btnVoid.setBackgroundResource(R.drawable.void_btn_dis);
				btnVoid.setTextColor(getResources().getColor(R.color.void_btn_txt_disabled_color));
				tvSameDayLabel.setVisibility(View.VISIBLE);
			}
			tvStatusValue.setText(properCaseString(transactionItem.optString("status")));
			// Group 28 only appends " - BONUS". Groups 3 and 27 replace the title and turn the
			// void button off even on the same day.
			if(transactionItem.optString("brandGroupId").equals("28")){
				mMerchantName.append(" - BONUS");
			}
			if (transactionItem.optString("brandGroupId").equals("3")){
				mMerchantName.setText(transactionItem.optString("id") + "- mCash Moved");
				tvLabelPaidOn.setText("Transfered On");
				btnVoid.setOnClickListener(null);
				btnVoid.setBackgroundResource(R.drawable.void_btn_dis);
				btnVoid.setTextColor(getResources().getColor(R.color.void_btn_txt_disabled_color));
			}

			if (transactionItem.optString("brandGroupId").equals("27")){
				mMerchantName.setText(transactionItem.optString("id") + "- mCash Added");
				tvLabelPaidOn.setText("Transfered On");
				btnVoid.setOnClickListener(null);
				btnVoid.setBackgroundResource(R.drawable.void_btn_dis);
				btnVoid.setTextColor(getResources().getColor(R.color.void_btn_txt_disabled_color));
			}
		}

		// Runs last, so REFUND and POSTED both show "Success" in place of the proper-cased status.
		// Any other status, for example "PENDING", stays as "Pending".
		if(transactionItem.optString("status").equalsIgnoreCase("REFUND")||transactionItem.optString("status").equalsIgnoreCase("POSTED")){
			tvStatusValue.setText("Success");
		}





	}

	/**
	 * Loads the P2P messages for the transaction shown, from the cache when present and from the
	 * server otherwise, and shows the original and reply lines with "Me:" or counterpart prefixes.
	 * The parameter is true when the logged-in user sent the payment.
	 */
	private void getConversation(final boolean isRefund)
	{
		JsonDownloadTask.JsonTaskCallbackInterface getConversationCallBack = new JsonDownloadTask.JsonTaskCallbackInterface()
		{

			// Also called directly with cached data, so it has to behave the same for a network
			// response and a cache hit.
			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode)
			{
				findViewById(R.id.loadingMessage_pb).setVisibility(View.GONE);
				if (responseRootNode.equalsIgnoreCase("getDialogRs"))
				{

					// The raw response is cached under the displayed id before parsing, so later
					// visits skip the network even if parsing below fails.
					Constants.txnConversation.put(mTransactionID.getText().toString(),result.toString());
					try
					{
						JSONObject resultObject = result.getJSONObject("getDialogRs");

						// Each message is shown only when it is present, non-empty and not the
						// text "null".
						if (resultObject.has("originalMessage") && !resultObject.getString("originalMessage").equals("") && !resultObject.getString("originalMessage").equals("null"))
						{
							String senderText = resultObject.getString("originalMessage");
							mSenderMessage.setText(senderText);
							mSenderMessage.setVisibility(View.VISIBLE);
							mConversationLabel.setVisibility(View.VISIBLE);

						}
						if (resultObject.has("replyMessage") && !resultObject.getString("replyMessage").equals("") && !resultObject.getString("replyMessage").equals("null"))
						{
							String recText = resultObject.getString("replyMessage");
							mRecepientMessage.setText(recText);
							mRecepientMessage.setVisibility(View.VISIBLE);
							mConversationLabel.setVisibility(View.VISIBLE);
						}	if (isRefund) {

							mSenderMessage.setText("Me: " + mSenderMessage.getText().toString());
							mRecepientMessage.setText(mMerchantName.getText() + ": " + mRecepientMessage.getText().toString());

						} else {
							mSenderMessage.setText(mMerchantName.getText() + ": " + mSenderMessage.getText().toString());
							mRecepientMessage.setText("Me: " + mRecepientMessage.getText().toString());

						}

						// "Tap to reply" appears only for the receiving user when the original
						// message is visible and no reply exists yet.
						if(!isRefund && mSenderMessage.getVisibility()==View.VISIBLE && mRecepientMessage.getVisibility()!=View.VISIBLE){
							tvTaptoReply.setVisibility(View.VISIBLE);
						}else{
							tvTaptoReply.setVisibility(View.GONE);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onTaskFail(JSONObject result, String responseRootNode)
			{
				// On failure only the spinner is hidden; the message rows stay hidden.
				findViewById(R.id.loadingMessage_pb).setVisibility(View.GONE);

			}
		};

		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		reuqestParams.put("transactionId", mTransactionID.getText().toString());
		JSONObject p2pJSON = new JSONObject();
		p2pJSON = JsonUtils.createRequestJson("getDialogRq", reuqestParams, null, this);

			mDownloadTask = new JsonDownloadTask(TransactionDetailsActivity.this, Constants.GET_DIALOG_URL, "getDialogRs");

		mDownloadTask.setJsonTaskCallbackInterfact(getConversationCallBack);
		// The spinner is shown before the cache check; a cache hit hides it again at once through
		// the callback.
		findViewById(R.id.loadingMessage_pb).setVisibility(View.VISIBLE);
		tvTaptoReply.setVisibility(View.GONE);
		String cachedData = Constants.txnConversation.get(mTransactionID.getText().toString());

		// A cache hit is handled synchronously and the created task is not executed.
		if(cachedData != null) {
			try {
				getConversationCallBack.onTaskSuccess(new JSONObject(cachedData), "getDialogRs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mDownloadTask.execute(p2pJSON);
		}

	}
	/**
	 * Examples: "POSTED" becomes "Posted", "a" becomes "A", and "" stays "".
	 */
	public String properCaseString(String inputVal) {
		// Empty strings should be returned as-is.
		if (inputVal.length() == 0) return "";

		// Strings with only one character uppercased.
		if (inputVal.length() == 1) return inputVal.toUpperCase();

		// Otherwise uppercase first letter, lowercase the rest.
		return inputVal.substring(0, 1).toUpperCase()
				+ inputVal.substring(1).toLowerCase();
	}


	/**
	 * Converts the UTC timestamp through UIOperationUtils, parses it, and formats it. Merchant and
	 * taxi modes show 24-hour time followed by day, month and year; consumer mode shows day and
	 * month followed by 12-hour time with an AM/PM marker. Any failure returns "".
	 */
	private String getTransactionTime(String s)
	{
		String s2 = "";

		try {
			String mDateTime;
				mDateTime = UIOperationUtils.convertUTCtoLocalTime(s);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);


			sdf.setTimeZone(TimeZone.getTimeZone("SGT"));

			Date date = sdf.parse(mDateTime);
			long dateTime = date.getTime();
			DateFormat currentDate = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.US);
			if(!UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchanttaxi")&&
					!UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "merchantapp")) {
				currentDate = new SimpleDateFormat("dd MMM hh:mm aaa", Locale.US);
			}

			s2 = currentDate.format(dateTime);
		} catch (Exception e) {
		}
		return s2;
	}

	/**
	 * Looks up the number through ContactsContract.PhoneLookup and returns the first match's
	 * display name. It returns "" when no row matches and null when the query returns no cursor.
	 * The cursor is closed in the finally block whatever happens, and the query requires the
	 * contacts read permission.
	 */
	public static String getContactByPhoneNumber(Context ctx, String number)
	{
		String[] projection = new String[]
				{
						ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID
				};

		String OUT = null;
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = ctx.getContentResolver().query(lookupUri, projection, null, null, null);

		try
		{
			if (c != null)
			{
				if (c.moveToFirst())
				{
					OUT = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				else
				{
					OUT = "";
				}
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return OUT;
	}

	public String getSenderReciver(String number)
	{
		// Exact match, ignoring case, against the logged-in user. processAmountString uses a
		// substring match instead.
		if (number.equalsIgnoreCase(UserDataManager.getLoggedInUser(TransactionDetailsActivity.this)))
		{
			return "-";
		}
		else
			return "+";
	}

	/**
	 * Returns true only when the converted time falls on the current day according to
	 * DateUtils.isToday. A conversion or parse failure returns false, which leaves the void button
	 * disabled.
	 */
	private boolean compareDate(String s)
	{
		boolean dateTime1 = false;
		Date date;
		try
		{
			String mDateTime;
				mDateTime = UIOperationUtils.convertUTCtoLocalTime(s);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

			sdf.setTimeZone(TimeZone.getTimeZone("SGT"));
			date = sdf.parse(mDateTime);
			dateTime1 = DateUtils.isToday(date.getTime());

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dateTime1;
	}

	/**
	 * Same conversion as getTransactionTime but shows only 12-hour time with AM/PM; returns "" on
	 * failure.
	 */
	private String getTransactionHours(String s)
	{
		Date date;
		String s2 = "";

		try {
			String mDateTime;
			mDateTime = UIOperationUtils.convertUTCtoLocalTime(s);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("SGT"));

			date = sdf.parse(mDateTime);
			long dateTime = date.getTime();
			DateFormat currentDate = new SimpleDateFormat("hh:mm aaa", Locale.US);
			s2 = currentDate.format(dateTime);
		} catch (Exception e) {
		}
		return s2;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.transaction_tap_reply:


				alertMsg();


				break;
			case R.id.btn_void:
				requestRefund();
				break;
		}

	}

	/**
	 * First step of a void. It asks the server to start a refund for mTransID; on success it
	 * stores the returned requestId and opens a dialog for the supervisor id and PIN, which then
	 * calls proceedRefund.
	 */
	public void requestRefund() {

		JsonDownloadTask.JsonTaskCallbackInterface refundCallback = new JsonDownloadTask.JsonTaskCallbackInterface()
		{

			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode)
			{
				if (responseRootNode.equalsIgnoreCase("requestRefundRs"))
				{
					try
					{
						JSONObject resultObject = result.getJSONObject("requestRefundRs");
						// If requestId is missing the dialog still opens; proceedRefund then
						// leaves requestId out of its request.
						requestId = resultObject.getString("requestId");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}




					final Dialog dialog = new Dialog(TransactionDetailsActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
					dialog.setContentView(R.layout.refund_authentication_merchant);
					// The default-number row is hidden unless the "all_taxi" preference is true.
					if (!UIOperationUtils.getBooleanPreferences(TransactionDetailsActivity.this, "all_taxi"))

						dialog.findViewById(R.id.cv_def_number).setVisibility(View.GONE);

					voidId = (CustomFontEditText) dialog.findViewById(R.id.dialog_void_id);
					voidPassword = (CustomFontEditText) dialog.findViewById(R.id.dialog_void_password);
					voidId.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{

						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if (hasFocus)
							{
								// Focusing the id field forces the soft keyboard to stay visible
								// for the dialog.
								dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}

						}
					});
					btnDialogClose = (ImageButton) dialog.findViewById(R.id.ib_close_popup);
					btnDialogClose.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							dialog.dismiss();

						}
					});
					btnDialogVoid = (CustomFontButton) dialog.findViewById(R.id.void_ok_button);
					btnDialogVoid.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The dialog closes before validation, so after invalid input the user
							// sees the error and has to tap the void button again, which starts
							// requestRefund over.
							dialog.dismiss();

							mSuperVisorId = voidId.getText().toString();
							// Numbers of eight digits starting with 8 or 9, optionally prefixed by
							// "65" or "+65", are normalised to the "65" form. "+6591234567"
							// becomes "6591234567" and "91234567" becomes "6591234567"; other text
							// passes unchanged.
							if(mSuperVisorId.matches("^(^[\\+]?65)?[89]\\d{7}$")){
								mSuperVisorId = mSuperVisorId.startsWith("+")?mSuperVisorId.substring(1):(mSuperVisorId.startsWith("65")?mSuperVisorId:"65"+mSuperVisorId);
							}
							mEncryptedPin = voidPassword.getText().toString();

							// Both fields must be non-empty; otherwise an error dialog is shown
							// and nothing is sent.
							if (mSuperVisorId != null && mEncryptedPin != null && !mEncryptedPin.isEmpty() && !mSuperVisorId.isEmpty())
							{
								proceedRefund(mSuperVisorId, mEncryptedPin,requestId);
							}
							else
							{
								UIOperationUtils.showDialog(TransactionDetailsActivity.this, Constants.getPreference("void_transaction_valid_credentials"), "Error");
							}

						}
					});
					dialog.show();

				}

			}

			@Override
			public void onTaskFail(JSONObject result, String responseRootNode)
			{

			}
		};



		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject p2pJSON = new JSONObject();
		reuqestParams.put("salesOrder", mTransID);

		JSONObject pageVo = new JSONObject();
		try
		{
			// pageSize is put first, so if pageNumber is missing or not numeric the exception
			// skips only pageNumber and pageVO still carries pageSize.
			pageVo.put("pageSize", Constants.JSON_REFUND_DEFAULT_PAGE_SIZE);
			pageVo.put("pageNumber", Integer.parseInt(mTransactionDetailsJson.getString("pageNumber")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		p2pJSON = JsonUtils.createRequestJson("requestRefundRq", reuqestParams, null, this);

		try
		{
			// pageVO is inserted inside the request object that createRequestJson builds under
			// "requestRefundRq". If that object is absent the JSONException is caught and the
			// request goes without pageVO.
			p2pJSON.getJSONObject("requestRefundRq").put("pageVO", pageVo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The callback treats a response as success only when its root node is "requestRefundRs".
		mDownloadTask = new JsonDownloadTask(TransactionDetailsActivity.this, Constants.REQUEST_MERCHANT_REFUND_URL, "requestRefundRs");
		mDownloadTask.execute(p2pJSON);
		mDownloadTask.setJsonTaskCallbackInterfact(refundCallback);


	}

	/**
	 * Second step of a void. It sends the supervisor id, the nonce-encrypted PIN, and the
	 * requestId and salesOrder when present. Success shows a dialog with the voided amount, masked
	 * payer number and sales order, runs the progress wheel, and closes the activity after ten
	 * seconds.
	 */
	public void proceedRefund(String id, String pin,String requestId) {

		JsonDownloadTask.JsonTaskCallbackInterface proceedRefundCallback = new JsonDownloadTask.JsonTaskCallbackInterface()
		{

			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode)
			{
				if (responseRootNode.equalsIgnoreCase("proceedRefundRs"))
				{
					String salesOrder = null;
					try
					{
						JSONObject object = result.getJSONObject("proceedRefundRs");
						// refNumber is read only as a presence check. If it is missing, getString
						// throws before salesOrder is read, so salesOrder stays null and its rows
						// are hidden.
						object.getString("refNumber");
						 salesOrder = object.getString("salesOrder");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					final Dialog voidDialog = new Dialog(TransactionDetailsActivity.this);
					voidDialog.setCanceledOnTouchOutside(false);
					voidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					voidDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
					voidDialog.setContentView(R.layout.void_success_dialog);
					voidSuccessNumber = (CustomFontTextView) voidDialog.findViewById(R.id.void_refund_number_void);
					voidSuccessSalesOrd = (CustomFontTextView) voidDialog.findViewById(R.id.void_trans_id_void);
					voidTxSuccesID = (CustomFontTextView) voidDialog.findViewById(R.id.void_tx_id_void);

					// A null salesOrder or the text "null" hides both the value and its label.
					if(salesOrder!=null && !salesOrder.toString().equals("null"))
					{
						voidTxSuccesID.setText(" " + salesOrder.toString());
					}

					else{
						voidTxSuccesID.setText(" ");
						voidDialog.findViewById(R.id.void_tx_txt).setVisibility(View.GONE);
						voidTxSuccesID.setVisibility(View.GONE);

					}

					CurrencyTextViewVoidSuccessful bal_dollars = (CurrencyTextViewVoidSuccessful) voidDialog.findViewById(R.id.balance_Dollars_void);
					double amount = 0.00;
					try
					{
						// Shows the negated debitAmount, for example "-$12.50". A missing value
						// shows "-$0.00".
						amount = Double.parseDouble(mTransactionDetailsJson.optString("debitAmount"));
					}
					catch (NumberFormatException nfe){}
					bal_dollars.setCurrencyAmount("-$" + String.format(Locale.ENGLISH, "%.2f", amount));
					int sourceNumberLength = 0; String sourceNumber;
					try
					{
						// The start index keeps the last four digits. If the field is missing,
						// both reads throw and the number row keeps its layout text.
						sourceNumberLength = mTransactionDetailsJson.getString("sourceAccountMsisdn").length() - 4;
					}
					catch (JSONException e1)
					{

						e1.printStackTrace();
					}

					try
					{
						sourceNumber = mTransactionDetailsJson.getString("sourceAccountMsisdn").substring(sourceNumberLength);
						voidSuccessNumber.setText(" " + sourceNumber);
						if(salesOrder!=null && !salesOrder.toString().equals("null"))
						{
							voidSuccessSalesOrd.setText(" " + salesOrder);
						}

						else{
							voidSuccessSalesOrd.setText(" ");
							voidDialog.findViewById(R.id.void_transaction_txt).setVisibility(View.GONE);
							voidSuccessSalesOrd.setVisibility(View.GONE);

						}
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}

					CustomFontButton okButton = (CustomFontButton) voidDialog.findViewById(R.id.void_ok_button);
					okButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							voidDialog.dismiss();
							// Both the OK and close buttons store the shouldRefreshTx preference
							// as true before finishing the activity.
							UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", true);
							finish();
						}
					});
					btnDialogClose = (ImageButton) voidDialog.findViewById(R.id.ib_close_popup);
					btnDialogClose.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							voidDialog.dismiss();
							UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", true);
							finish();


						}
					});

					pw_two = (ProgressWheel)voidDialog.findViewById(R.id.progressBarTwo);


					final Handler timerHandler = new Handler();

					final Handler myHandler = new Handler();

					// Advances the progress wheel once per second until it passes a full turn
					final Runnable r = new Runnable() {
						// Starting from 0, the loop runs 11 times, taking progress to 396, so the
						// wheel gets 11 increments about one second apart.
						public void run() {
							running = true;
							while (progress < 361) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								pw_two.incrementProgress();
								progress += 36;


							}
							running = false;

						}
					};





					// Shows the dialog on the UI thread and schedules the wheel and the
					// auto-close.
					runOnUiThread(new Runnable()
					{
						public void run()
						{

							voidDialog.show();
							startTime = SystemClock.uptimeMillis();
							// This runnable is posted once with no delay and is not posted again.
							// It runs a single time and starts the wheel thread only if no earlier
							// run is still in progress, resetting progress and the wheel first.
							Runnable updateTimerMethod = new Runnable() {
								public void run() {

									timeInMillies = SystemClock.uptimeMillis() - startTime;
									finalTime = timeSwap + timeInMillies;

									// one sec. is 1000 milliseconds
									int second = (int) (finalTime / 1000);
									int minute = second % 60;

									if(!(running)){
										progress = 0;
										pw_two.resetCount();
										Thread s = new Thread(r);
										s.start();


									}
								}

							};
							myHandler.postDelayed(updateTimerMethod, 0);


							// After 10000 ms the dialog is dismissed, the refresh flag stored and
							// the activity finished, unless iscalled is true at that moment.
							timerHandler.postDelayed(new Runnable() {
								public void run() {
									if (!(iscalled)) {
										voidDialog.dismiss();
										UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", true);
										finish();
									}
								}
							}, 10000);


						}
					});


				}

			}

			@Override
			public void onTaskFail(JSONObject result, String responseRootNode)
			{

			}
		};



		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject p2pJSON = new JSONObject();

		String encryptedPin = null;

		// The PIN is encrypted with a nonce before sending; a null PIN is sent as a null
		// encryptedPin.
		if (pin != null)
		{
			encryptedPin = UserDataManager.getBase64EncryptedPinWithNonce(this, pin);

		}

		reuqestParams.put("superviserId", id);
		reuqestParams.put("encryptedPin", encryptedPin);
		// requestId and salesOrder are added only when they are non-null and not the text "null".
		if(requestId!=null && !requestId.equalsIgnoreCase("null"))
		{
			reuqestParams.put("requestId", requestId);

		}
		if (mSalesOrder != null && !mSalesOrder.equalsIgnoreCase("null"))
		{
			reuqestParams.put("salesOrder", mSalesOrder);
		}
		JSONObject pageVo = new JSONObject();
		try
		{
			pageVo.put("pageSize", Constants.JSON_REFUND_DEFAULT_PAGE_SIZE);
			pageVo.put("pageNumber", Integer.parseInt(mTransactionDetailsJson.getString("pageNumber")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		p2pJSON = JsonUtils.createRequestJson("proceedRefundRq", reuqestParams, null, this);
		try
		{
			p2pJSON.getJSONObject("proceedRefundRq").put("pageVO", pageVo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mDownloadTask = new JsonDownloadTask(TransactionDetailsActivity.this, Constants.PROCEED_MERCHANT_REFUND_URL, "proceedRefundRs");
		mDownloadTask.execute(p2pJSON);
		mDownloadTask.setJsonTaskCallbackInterfact(proceedRefundCallback);


	}

	/**
	 * Alternative void that posts proceedRefundWithSORq with the given sales order and a fixed
	 * refundReason "1", without a requestId. Its success dialog shows the originalAmount and has
	 * no progress wheel and no auto-close.
	 */
	public void proceedRefundSO(String id, String pin,String transId) {

		JsonDownloadTask.JsonTaskCallbackInterface proceedRefundCallback = new JsonDownloadTask.JsonTaskCallbackInterface()
		{

			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode)
			{
				if (responseRootNode.equalsIgnoreCase("proceedRefundWithSORs"))
				{
					String salesOrder = null;
					try
					{
						JSONObject object = result.getJSONObject("proceedRefundWithSORs");
						object.getString("refNumber");
						salesOrder = object.getString("salesOrder");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}



					// Reset so that the ten-second auto-close from proceedRefund is not suppressed
					// until this dialog's OK is pressed.
					iscalled = false;

					final Dialog voidDialog = new Dialog(TransactionDetailsActivity.this);
					voidDialog.setCanceledOnTouchOutside(false);
					voidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					voidDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
					voidDialog.setContentView(R.layout.void_success_dialog);
					voidSuccessNumber = (CustomFontTextView) voidDialog.findViewById(R.id.void_refund_number_void);
					voidSuccessSalesOrd = (CustomFontTextView) voidDialog.findViewById(R.id.void_trans_id_void);

					if(salesOrder!=null && !salesOrder.toString().equals("null"))
					{
						voidSuccessSalesOrd.setText(salesOrder);
					}

					else{
						voidSuccessSalesOrd.setText("");
						voidSuccessSalesOrd.setVisibility(View.GONE);
						voidDialog.findViewById(R.id.void_transaction_txt).setVisibility(View.GONE);
					}

					CurrencyTextViewVoidSuccessful bal_dollars = (CurrencyTextViewVoidSuccessful) voidDialog.findViewById(R.id.balance_Dollars_void);
					double amount = 0.00;
					try
					{
						amount = Double.parseDouble(mTransactionDetailsJson.optString("originalAmount"));
					}
					catch (NumberFormatException nfe){}
					bal_dollars.setCurrencyAmount("-$" + String.format(Locale.ENGLISH, "%.2f", amount));




					int sourceNumberLength = 0;
					String sourceNumber;
					try
					{
						sourceNumberLength = mTransactionDetailsJson.getString("sourceAccountMsisdn").length() - 4;
					}
					catch (JSONException e1)
					{

						e1.printStackTrace();
					}

					try
					{
						sourceNumber = mTransactionDetailsJson.getString("sourceAccountMsisdn").substring(sourceNumberLength);
						voidSuccessNumber.setText(" " + sourceNumber);

						// Overwrites the text set above: a present sales order gains a leading
						// space, and a view already hidden by the first check stays hidden.
						if(salesOrder!=null && !salesOrder.equals(""))
						{
							voidSuccessSalesOrd.setText(" " + salesOrder);
						}

						else{
							voidSuccessSalesOrd.setText(" ");
						}
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}

					CustomFontButton okButton = (CustomFontButton) voidDialog.findViewById(R.id.void_ok_button);
					okButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							voidDialog.dismiss();
							iscalled = true;
							UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", true);
							finish();
						}
					});
					btnDialogClose = (ImageButton) voidDialog.findViewById(R.id.ib_close_popup);
					btnDialogClose.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							voidDialog.dismiss();
							UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", true);
							finish();
						}
					});
					voidDialog.show();
				}

			}

			@Override
			public void onTaskFail(JSONObject result, String responseRootNode)
			{

			}
		};



		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject p2pJSON = new JSONObject();


		String encryptedPin = null;

		if (pin != null)
		{
			encryptedPin = UserDataManager.getBase64EncryptedPinWithNonce(this, pin);

		}

		reuqestParams.put("superviserId", id);
		reuqestParams.put("encryptedPin", encryptedPin);
		reuqestParams.put("salesOrder", transId);
		reuqestParams.put("refundReason", "1");
		JSONObject pageVo = new JSONObject();
		try
		{
			pageVo.put("pageSize", Constants.JSON_REFUND_DEFAULT_PAGE_SIZE);
			pageVo.put("pageNumber", Integer.parseInt(mTransactionDetailsJson.getString("pageNumber")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		p2pJSON = JsonUtils.createRequestJson("proceedRefundWithSORq", reuqestParams, null, this);
		try
		{
			p2pJSON.getJSONObject("proceedRefundWithSORq").put("pageVO", pageVo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mDownloadTask = new JsonDownloadTask(TransactionDetailsActivity.this, Constants.PROCEED_MERCHANT_REFUND_SO_URL, "proceedRefundWithSORs");
		mDownloadTask.execute(p2pJSON);
		mDownloadTask.setJsonTaskCallbackInterfact(proceedRefundCallback);


	}


	/**
	 * Opens the reply dialog. The input is pre-filled with the last reply and the cursor placed at
	 * its end; the keyboard is forced open and hidden again on either button. OK sends the trimmed
	 * text through replyMessage unless it is empty.
	 */
	private void alertMsg() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		TextView titleMessage = new TextView(this);
		// The later setView(input) replaces this view, so the TextView ends up used only as the
		// custom title.
		alert.setView(titleMessage);
		titleMessage.setText(Constants.getPreference("enter_custom_message_key"));
		titleMessage.setPadding(20, 20, 20, 20);
		titleMessage.setMaxLines(1);
		titleMessage.setMinEms(10);
		titleMessage.setTextSize(20);

		alert.setCustomTitle(titleMessage);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTProMediumCn.ttf");
		titleMessage.setTypeface(face);
		titleMessage.setTextColor(getResources().getColor(R.color.alert_custom_title_color));

		final EditText input = new EditText(this);

		input.setPadding(20, 0, 20, 0);
		input.setMaxLines(3);
		input.setMaxEms(30);
		input.setMaxHeight(60);
		input.setBackgroundResource(R.drawable.transparent_hoder_bg);
		input.setText(messager);
		int length = input.getText().toString().length();
		input.setSelection(length);
		alert.setView(input);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// SHOW_FORCED opens the keyboard even before the input has focus.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				messager = input.getText().toString().trim();
				InputMethodManager imm = (InputMethodManager) TransactionDetailsActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				if(messager.length()!= 0)
					replyMessage(messager);

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				InputMethodManager imm = (InputMethodManager) TransactionDetailsActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});



		alert.show();


	}

	/**
	 * Stores the reply in the "reply_preference" SharedPreferences under the transaction id, using
	 * a synchronous commit. It also patches replyMessage in the cached conversation, so reopening
	 * this transaction shows the reply without a network call.
	 */
	private void saveMessage(String mReplyMsg,String id){

		SharedPreferences replyPreference = getSharedPreferences("reply_preference", Context.MODE_PRIVATE);
		replyPreference.edit().putString(id,mReplyMsg).commit();
		String cachedData = Constants.txnConversation.get(mTransactionID.getText().toString());

		if(cachedData != null) {
			try
			{
				JSONObject cachedObj = new JSONObject(cachedData);
				JSONObject resultObject = cachedObj.getJSONObject("getDialogRs");
				resultObject.remove("replyMessage");
				resultObject.put("replyMessage",mReplyMsg);
				// Replaces the cache entry with the patched JSON under the same id.
				Constants.txnConversation.remove(mTransactionID.getText().toString());
				Constants.txnConversation.put(mTransactionID.getText().toString(),cachedObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sends the reply for this transaction. The server text is prefixed with the logged-in user in
	 * parentheses, while the screen shows "Me: " with the bare message. Success hides "Tap to
	 * reply" and saves the reply through saveMessage.
	 */
	private void replyMessage(final String mReplyMsg) {

		JsonDownloadTask.JsonTaskCallbackInterface replyMsgCallBack = new JsonDownloadTask.JsonTaskCallbackInterface()
		{

			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode)
			{

					// This callback does not check responseRootNode; any success response updates
					// the screen.
					mRecepientMessage.setVisibility(View.VISIBLE);
					mRecepientMessage.setText("Me: " + messager);
					tvTaptoReply.setVisibility(View.GONE);
					saveMessage(mReplyMsg, mTransactionID.getText().toString());


			}

			@Override
			public void onTaskFail(JSONObject result, String responseRootNode)
			{

			}
		};

		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject p2pJSON = new JSONObject();
		String messageText;
		// Example: the message "Thanks" is sent as "(<logged-in user>) Thanks". Only an empty
		// message is sent without the prefix.
		if(mReplyMsg.length()>0)
		{
			messageText = "("+UserDataManager.getLoggedInUser(getApplicationContext())+") " + mReplyMsg;
		}

		else
			messageText=mReplyMsg;
		reuqestParams.put("replyMessage", messageText);
		// The reply is linked to the transaction through mSalesOrder, which holds the
		// transaction's id.
		reuqestParams.put("transactionId", mSalesOrder);
		p2pJSON = JsonUtils.createRequestJson("setReplyMessageRq", reuqestParams, null, this);

		mDownloadTask = new JsonDownloadTask(TransactionDetailsActivity.this, Constants.REQUEST_REPLY_MSG_HTTP_URL, "setReplyMessageRs");
		mDownloadTask.execute(p2pJSON);
		mDownloadTask.setJsonTaskCallbackInterfact(replyMsgCallBack);
	}
}
