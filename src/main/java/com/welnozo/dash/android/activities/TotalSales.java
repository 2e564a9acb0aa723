/*
 * Shows merchant sales totals for a time window that starts at the stored login time and ends now,
 * lets the user move either bound through a date-time popup, and in summary mode offers an
 * end-shift logout. onCreate sets the window and calls fetchAllTransactions, which posts a paged
 * transaction-history request whose replies arrive in mUiUpdateHandler. The handler appends
 * non-declined rows to refinedTrasanctions, re-totals the whole list, and asks for the next page
 * while pages come back full. Changing a bound goes through showPickerDialog and
 * checkValidationForDateChanged, which commit mDurStartDate/mDurEndDate and restart the fetch at
 * page one. The progress dialog, the page counter and the accumulated array are state shared by
 * the fetch and the handler.
 */
package com.welnozo.dash.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.TransactionCurrencyTextView;
import com.welnozo.dash.android.utils.BackgroundServiceManager;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalSales extends BaseActivity implements OnClickListener {
	static final int DATETIMESELECTOR_END_ID = 5;
	static final int DATETIMESELECTOR_START_ID = 6;
	private CustomFontButton  btnEndShift;
	private CustomFontButton  btnYesEndShift;
	private CustomFontButton  btnNoEndShift;
	private RelativeLayout summaryLayout;
	private Drawable summaryAmountBackground;
	private CustomFontTextView tvTotalDuration;
	private CustomFontTextView tvTransCount;
	private CustomFontTextView tvVoidTransCount;
	private CustomFontTextView tvSummarryCount;
	private TransactionCurrencyTextView tvTotalTransAmount;
	private TransactionCurrencyTextView tvTotalVoidTransAmount;
	private TransactionCurrencyTextView tvSummaryAmount;
	private CustomFontTextView tvStartDateOn;
	private CustomFontTextView tvEndDateOn;
	private JSONObject secVoJson;
	private String loggedInTime;
	private String currentTime;
	private Date mDurStartDate;
	private Date mDurEndDate;
	private long totalDuration;
	private long mTotalDuration;
	private Button btnSetTime;
	private Bundle bundle;
	private ProgressDialog mProgressDialog;
	/**
	 * Page number of the most recent request; set back to 1 on a fresh fetch and raised by one for
	 * each follow-up page.
	 */
	private int pageCount = 1;
	/**
	 * True while the latest page came back full and another page has been requested, so the
	 * handler keeps the progress dialog up until a short page arrives.
	 */
	private boolean isTransactionLoader = false;
	private boolean isSummary = false;
	private String changedStartDate = null;
	private String changedEndDate = null;
	private ImageButton btnEndShiftClose;
	private String aliasName = null;
	/**
	 * Transactions whose serviceClassName is in this list are left out of the totals; onCreate
	 * adds the only entry.
	 */
	private ArrayList<String> ignoreServiceClassNames = new ArrayList<String>();
	/**
	 * Non-declined transactions gathered from every page of the current window; the totals are
	 * recomputed over all of it after each response.
	 */
	JSONArray refinedTrasanctions = new JSONArray();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_total_sales);
		darkTitleStyle(true);
		// Extras are optional; without them isSummary stays false and aliasName stays null, which
		// matters for the sta_merchant alias filter in the handler.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			isSummary = bundle.getBoolean("isSummary");
			aliasName = bundle.getString("alias");
		}
		
		ignoreServiceClassNames.add("AutoSweepUp");
		tvTotalDuration = (CustomFontTextView) this.findViewById(R.id.duration_value);
		tvTransCount = (CustomFontTextView) this.findViewById(R.id.tv_total_trans_count);
		tvVoidTransCount = (CustomFontTextView) this.findViewById(R.id.tv_total_void_trans_count);
		tvSummarryCount = (CustomFontTextView) this.findViewById(R.id.summary_trans_count);
		tvTotalTransAmount = (TransactionCurrencyTextView) this.findViewById(R.id.total_transactions_amount);
		tvTotalVoidTransAmount = (TransactionCurrencyTextView) this.findViewById(R.id.void_transactions_amount);
		tvSummaryAmount = (TransactionCurrencyTextView) this.findViewById(R.id.summary_trans_amount);
		tvStartDateOn = (CustomFontTextView) this.findViewById(R.id.start_on_date_value);
		tvEndDateOn = (CustomFontTextView) this.findViewById(R.id.end_on_date_value);

		tvStartDateOn.setOnClickListener(this);
		tvEndDateOn.setOnClickListener(this);
		btnEndShift = (CustomFontButton) findViewById(R.id.btn_end_shift);
		btnEndShift.setOnClickListener(this);
		summaryLayout = (RelativeLayout)findViewById(R.id.summary_layout);
		// The layout's own background is kept so the summary box can be put back after a negative
		// net amount switched it to the header color.
		summaryAmountBackground = findViewById(R.id.summary_amount_layout).getBackground();
		if(isSummary){
			setActionBarTitle(Constants.getPreference("label_summary"));
			darkTitleStyle(true);
			btnEndShift.setVisibility(View.VISIBLE);
		}else{
			setActionBarTitle(getResources().getString(R.string.db_total_sales));
			// Outside summary mode the amounts and counts read zero until the first response fills
			// them in.
			updateAmountsToZero();
		}
		
		// Both bounds are parsed with the ISO UTC pattern; a value that does not parse leaves its
		// label empty and its Date null.
		loggedInTime = UIOperationUtils.getPreferences(getApplicationContext(), "loggedInTime");
		currentTime = UserDataManager.now();
		tvStartDateOn.setText(getDisplayTimeFormat(loggedInTime));
		tvEndDateOn.setText(getDisplayTimeFormat(currentTime));
		mDurStartDate = getDate(loggedInTime);
		mDurEndDate = getDate(currentTime);
		totalDuration = duration(mDurStartDate, mDurEndDate, TimeUnit.MINUTES);
		mTotalDuration = totalDuration / 1000 /60; // Milli-seconds to Minutes 
		updateDurationTextField();
		
		// The dialog cannot be cancelled by the user, so only the fetch guard or the handler
		// closes it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.loader_hero_animation));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
	    fetchAllTransactions(false);
	}

	/**
	 * Splits the window into whole hours and the leftover minutes, both truncated; for example
	 * 3,720,000 ms gives 1 hour and 2 minutes and shows "1 hour 2 mins". Nothing is written if
	 * either bound is null.
	 */
	private void updateDurationTextField() {
		if (mDurStartDate != null && mDurEndDate != null) {
			long milliseconds = mDurEndDate.getTime() - mDurStartDate.getTime();
			int i = (int) (milliseconds / 1000) % 60;
			int mins = (int) ((milliseconds / (1000 * 60)) % 60);
			int hours = (int) (milliseconds / (1000 * 60 * 60));
			String hourStr = " hours ";
			String minStr = " mins";
			// Values below 2, including 0, take the singular word, so an empty window shows "0
			// hour 0 min".
			if(hours < 2){
				hourStr = " hour ";
			}
			if(mins < 2){
				minStr = " min";
			}
			String durationStr = String.valueOf(hours) + hourStr + String.valueOf(mins) + minStr;
			tvTotalDuration.setText(durationStr);
		}
	}
	
	/**
	 * Sends one page request for the current window; isLoad true asks for the next page and keeps
	 * the accumulated rows, false starts again at page one with an empty list.
	 */
	private void fetchAllTransactions(boolean isLoad) {
		// When the activity is finishing no request is sent and a visible dialog is only hidden.
		if(TotalSales.this.isFinishing()){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.hide();
			}	
		}else{
			mProgressDialog.show();
			HashMap<String, String> reuqestParams = new HashMap<String, String>();
			JSONObject requestJson =  new JSONObject();
			reuqestParams.put("startDate", UserDataManager.fromDate(mDurStartDate));
			reuqestParams.put("endDate", UserDataManager.fromDate(mDurEndDate));
			secVoJson = UserDataManager.createSecVoJSON(this);
			// Without the security object no request is made and a timeout message is shown
			// instead.
			if (secVoJson == null) {
				mProgressDialog.dismiss();
				UIOperationUtils.showDialog(this, Constants.getPreference("timeout_key"), "Error");
			} else {
				
				JSONObject transJson = JsonUtils.createRequestJson("getTransactionHistoryRq", reuqestParams, null, this);
				// The request carries the window bounds, isMerchant set to true and a pageVO with
				// a fixed page size of 10.
				JsonUtils.insertBooleanIntoRequestVo(transJson, "getTransactionHistoryRq", "isMerchant", true);
				JSONObject pageVo = new JSONObject();
				try {
					pageVo.put("pageSize", 10);
					if(isLoad){
						pageCount = pageCount + 1;
						pageVo.put("pageNumber", pageCount);
					}else{
						pageCount = 1;
						// A fresh fetch drops earlier rows so totals from a previous window are
						// not mixed in.
						refinedTrasanctions = new JSONArray();
						pageVo.put("pageNumber", 1);
					}																						
					transJson.getJSONObject("getTransactionHistoryRq").put("pageVO", pageVo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request runs in the background and its result comes back as a Message to
				// mUiUpdateHandler.
				BackgroundServiceManager restServiceP = new BackgroundServiceManager(
						mUiUpdateHandler, this, Constants.GET_TRANSAC_HISTORY_HTTP_URL,
						2,
						transJson, false);
				restServiceP.execute();
			}
		}
		
	}

	@SuppressWarnings("unused")
	private final Handler mUiUpdateHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			String errorStr = "";
			// Any positive what value is treated as a failure; the three known codes pick a
			// message, and any other positive code shows the dialog with an empty message.
			boolean isException = msg.what > 0 ? true : false;
			switch (msg.what) {
			case Constants.BG_SERVICE_CONNECTION_TIMEOUT:
				errorStr = Constants.getPreference("connection_timeout_text");
				break;
			case Constants.BG_SERVICE_IO_EXCEPTION:
				errorStr = Constants.getPreference("io_exception_text");
				break;
			case Constants.BG_SERVICE_EXCEPTION:
				errorStr = Constants.getPreference("unknown_exception_text");
				break;
			default:
				break;
			}
			if (isException == true) {
				if (mProgressDialog != null || mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				UIOperationUtils.showDialog(TotalSales.this, errorStr, "Error");					 					
			} else {
				try {
					
					// On success msg.obj holds the response JSON as a string; a reply without a
					// getTransactionHistoryRs root is parsed but otherwise ignored.
					final String resultString = (String) msg.obj;
					final JSONObject json = new JSONObject((String) msg.obj);
					if(resultString.contains("getTransactionHistoryRs")){
					if(!json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").has("errorVO")) {

						JSONArray transactions = new JSONArray();
						JSONArray updateJsonArray = new JSONArray();
						transactions = json.getJSONObject("getTransactionHistoryRs").getJSONArray("transactionListVO");
						
						// A full page means there may be more; request the next one
						if(transactions.length() >= 10){
							// The next request is started before this page is processed, but its
							// reply arrives in a later message, so this page is merged first. For
							// example 23 rows come as pages of 10, 10 and 3, and only the third
							// clears isTransactionLoader.
							fetchAllTransactions(true);
							isTransactionLoader = true;
						}else{
							isTransactionLoader = false;
						}
						
						// Null entries and DECLINED rows are dropped here. Both branches end with
						// the row appended to refinedTrasanctions, directly or through
						// concatArray, so they differ only in when the row is added.
						for (int i = 0; i < transactions.length(); i++) {
							if(!transactions.isNull(i)){
								if (!transactions.getJSONObject(i).get("status").equals("DECLINED")) {
									if(isTransactionLoader){
										updateJsonArray.put(transactions.getJSONObject(i));
									}else{
										refinedTrasanctions.put(transactions.getJSONObject(i));
									}
								}
										
							}
						}
						
						if(isTransactionLoader){
							concatArray(updateJsonArray);	
						}
						
						// Counts and sums start from zero on every response and cover all
						// accumulated pages, not just the newest one.
						int mTransactionCount = 0;
						int mVoidTransactionCount = 0;
						float transAmount = 0.00f;
						float voidAmount = 0.00f;
						if(refinedTrasanctions.length() > 0 && refinedTrasanctions != null){
							for (int i = 0; i < refinedTrasanctions.length(); i++) {
								JSONObject obj = refinedTrasanctions.getJSONObject(i);
								boolean isFromSameMerchant = true;
								// With the sta_merchant preference set, only rows whose
								// destinationCounterAlias equals aliasName, is empty or prints as
								// "null" are counted.
								if(UIOperationUtils.getBooleanPreferences(TotalSales.this, "sta_merchant")){
									if(refinedTrasanctions.getJSONObject(i).get("destinationCounterAlias").equals(aliasName) || 
										refinedTrasanctions.getJSONObject(i).get("destinationCounterAlias").equals("") ||
										("" + refinedTrasanctions.getJSONObject(i).get("destinationCounterAlias")).equals("null")){
										isFromSameMerchant = true;
									}else{
										isFromSameMerchant = false;
									}
								}
								// REFUND rows are counted as voids and POSTED rows as sales; any
								// other status is skipped. An unparsable REFUND amount adds
								// neither count nor amount, but a POSTED row is counted before its
								// amount is parsed, so it adds to the count only.
								if (!obj.getString("status").equalsIgnoreCase("DECLINED") && !ignoreServiceClassNames.contains(obj.getString("serviceClassName")) && isFromSameMerchant) {
									if (obj.getString("status").equalsIgnoreCase("REFUND")) {
										try {
											float tempVoidAmount = Float.parseFloat(obj.getString("originalAmount"));
											voidAmount = voidAmount + Float.valueOf(tempVoidAmount);
											mVoidTransactionCount = mVoidTransactionCount + 1;
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (obj.getString("status").equalsIgnoreCase("POSTED")) {
										mTransactionCount = mTransactionCount + 1;
										try {
											float tempTransAmount = Float.parseFloat(obj.getString("originalAmount"));
											transAmount = transAmount + Float.valueOf(tempTransAmount);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							// Worked example: POSTED 10.00 and 5.50 plus REFUND 3.00 give counts
							// 2, 1 and net 1, with amounts +$15.50, -$3.00 and +$12.50.
							tvTransCount.setText("" + mTransactionCount);
							tvVoidTransCount.setText("" + mVoidTransactionCount);
							tvSummarryCount.setText("" + (mTransactionCount - mVoidTransactionCount));
							tvTotalVoidTransAmount.setCurrencyAmount("-$"	+ String.format(Locale.ENGLISH, "%.2f", voidAmount));
							tvTotalTransAmount.setCurrencyAmount("+$" + String.format(Locale.ENGLISH, "%.2f", transAmount));
							// A net of exactly zero shows as "+$0.00" with the original
							// background; only a negative net shows its absolute value with a
							// minus sign and the header color.
							if((transAmount - voidAmount) >= 0.00f){
								tvSummaryAmount.setCurrencyAmount("+$" + String.format(Locale.ENGLISH, "%.2f", (transAmount - voidAmount)));
								findViewById(R.id.summary_amount_layout).setBackgroundDrawable(summaryAmountBackground);
							}else{
								tvSummaryAmount.setCurrencyAmount("-$" + String.format(Locale.ENGLISH, "%.2f", Math.abs(transAmount - voidAmount)));	
								findViewById(R.id.summary_amount_layout).setBackgroundResource(R.color.app_header_bg_color);
							}
							
							// While a follow-up page is pending the dialog stays up, so it closes
							// once, after the last page.
							if(!isTransactionLoader){
								if (mProgressDialog != null || mProgressDialog.isShowing()) {
									mProgressDialog.cancel();
								}
							}
						}else{
							updateAmountsToZero();
							if (mProgressDialog != null || mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
						}
					} else {
						if (mProgressDialog != null || mProgressDialog.isShowing()) {
							mProgressDialog.cancel();
						}
						// An error code of 1 closes the dialog without any message; any other code
						// shows the server message.
						int errorCode = Integer.parseInt(json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getString("code"));
						if (errorCode != 1) {
							final String errorMsg = json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getString("message");
							UIOperationUtils.showDialog(TotalSales.this, errorMsg, "Error",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											try {
												int errCode = json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getInt("code");
												// For the not-logged-in code, pressing the button
												// clears the CurrentUser preferences and brings the
												// login screen forward instead of just closing the
												// dialog.
												if(errCode == Constants.ERRORCODE_LOGIN_USERNOTLOGGEDIN){
													UserDataManager.clearPrefs(getSharedPreferences("CurrentUser", 0));
													CommonUtilities.bringLoginActivityToFront(TotalSales.this, false, false, "");
												}else{
													dialog.dismiss();	
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						}
					}
				 }
				} catch (JSONException e) {
					// A malformed response only closes the progress dialog; no message is shown.
					e.printStackTrace();

					if (mProgressDialog != null || mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				}
			}
		}
	};

	/**
	 * Appends every element of each given array to refinedTrasanctions in order, used to merge a
	 * page that arrived while more pages were pending.
	 */
	private void concatArray(JSONArray... arrs) throws JSONException {
	    for (JSONArray arr : arrs) {
	        for (int i = 0; i < arr.length(); i++) {
	        	refinedTrasanctions.put(arr.get(i));
	        }
	    }
	}
	
	/**
	 * Resets every amount and count label, with the zero net shown as positive.
	 */
	private void updateAmountsToZero(){
		tvTotalVoidTransAmount.setCurrencyAmount("-$" + String.format(Locale.ENGLISH, "%.2f", 0.00f));
		tvTotalTransAmount.setCurrencyAmount("+$" + String.format(Locale.ENGLISH, "%.2f", 0.00f));
		tvSummaryAmount.setCurrencyAmount("+$" + String.format(Locale.ENGLISH, "%.2f", 0.00f));
		tvTransCount.setText("0");
		tvVoidTransCount.setText("0");
		tvSummarryCount.setText("0");
	}
	/**
	 * Parses an ISO UTC timestamp and renders it in the device time zone as "HH:mm, dd MMM yyyy";
	 * any parse failure returns an empty string.
	 */
	public static String getDisplayTimeFormat(String date) {
		String formattedDate = "";
		try {

			DateFormat fromFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			fromFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			fromFormat.setLenient(false);
			DateFormat toFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy",
					Locale.US);
			toFormat.setTimeZone(TimeZone.getDefault());
			toFormat.setLenient(false);
			Date dateFrommat = fromFormat.parse(date);
			formattedDate = toFormat.format(dateFrommat);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return formattedDate;

	}
	
	/**
	 * Uses the same output pattern and zone as getDisplayTimeFormat, so labels set from the picker
	 * match those set at start-up.
	 */
	public static String getDisplayTimeFormatPicker(Calendar targetDate) {
		String formattedDate = "";
		try {

			DateFormat toFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.US);
			toFormat.setTimeZone(TimeZone.getDefault());
			formattedDate = toFormat.format(targetDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;

	}
	
	/**
	 * Records which bound the open picker edits, so checkValidationForDateChanged knows which date
	 * to test.
	 */
	private boolean isStartDateSelected;
	/**
	 * Builds a popup with date and time tabs, only one panel visible at a time and the date tab
	 * selected first. OK pairs the picked value with the unchanged other bound and hands both to
	 * checkValidationForDateChanged; the close button discards the choice.
	 */
	@SuppressLint("NewApi")
	private void showPickerDialog(boolean isStartDate) {
		
		try {
			isStartDateSelected = isStartDate;
			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
			dialog.setContentView(R.layout.date_time_popup);	
			final RelativeLayout rl_date_wrapper = (RelativeLayout) dialog.findViewById(R.id.custom_datePicker_wrap);
			DatePicker datePicker = (DatePicker)rl_date_wrapper.findViewById(R.id.date_pikcer);
			 
			datePicker.getCalendarView().setShowWeekNumber(false);
			final RelativeLayout rl_time_wrapper = (RelativeLayout) dialog.findViewById(R.id.custom_timePicker_wrap);
			TimePicker timePicker = (TimePicker)rl_time_wrapper.findViewById(R.id.time_pikcer);
			final Button dateBtn = (CustomFontButton)dialog.findViewById(R.id.btn_date);
			final Button timeBtn = (CustomFontButton)dialog.findViewById(R.id.btn_time);
			dateBtn.setSelected(true);
			dateBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dateBtn.setSelected(true);
					timeBtn.setSelected(false);
					rl_date_wrapper.setVisibility(View.VISIBLE);
					rl_time_wrapper.setVisibility(View.GONE);
				}
			});
			
			timeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dateBtn.setSelected(false);
					timeBtn.setSelected(true);
					rl_date_wrapper.setVisibility(View.GONE);
					rl_time_wrapper.setVisibility(View.VISIBLE);
				}
			});
			
			CustomFontButton dateOkButton = (CustomFontButton)dialog.findViewById(R.id.date_ok_button);
			dateOkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar selectedDate = TotalSales.getDateFromDatePicket(datePicker, timePicker);
					String dateString = TotalSales.getDisplayTimeFormatPicker(selectedDate);
		            if(isStartDate){
		            	Date selDate = selectedDate.getTime();
		            	checkValidationForDateChanged(selDate, mDurEndDate, dateString);
		            }else{ 
		            	Date selDate = selectedDate.getTime();
		            	checkValidationForDateChanged(mDurStartDate, selDate, dateString);
		            }
					dialog.dismiss();
				}
			});
			
			ImageButton closePopUp = (ImageButton)dialog.findViewById(R.id.ib_close_popup);
			closePopUp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			
			dialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Runs three checks in order: the edited bound may not be in the future, may not lie more than
	 * 120 hours back, and start may not be after end. The first failing check shows its alert and
	 * leaves the window unchanged.
	 */
	private void checkValidationForDateChanged(Date mStartDate, Date mEndDate, String dateString) {
			
			/*
			 * Check for future date*/
			 boolean isFutureDate;
			 if(isStartDateSelected){
				 isFutureDate = TotalSales.isFutureDate(mStartDate);
			 }else{
				 isFutureDate = TotalSales.isFutureDate(mEndDate);
			 }
			if(isFutureDate){
				UIOperationUtils.showDialog(this, Constants.getPreference("future_validation"), "Alert");
			}else{
				boolean isGreaterThanTowDate;
				if(isStartDateSelected){
					isGreaterThanTowDate = TotalSales.isGreaterThanTwoDays(mStartDate);
				}else{
					 isGreaterThanTowDate = TotalSales.isGreaterThanTwoDays(mEndDate);
				 }
				/*
				 * Check that the selected date is no more than 120 hours in the past*/
				if(isGreaterThanTowDate){
					
					if(isStartDateSelected){
						UIOperationUtils.showDialog(this, Constants.getPreference("start_on_validation"), "Alert");
					}else{
						UIOperationUtils.showDialog(this, Constants.getPreference("end_on_validation"), "Alert");
					}
					
				}else{
					/*
					 * Check that the start time is not after the end time*/
					final long startTimeInMillis = mStartDate.getTime();
					final long endTimeInMillis = mEndDate.getTime();
					
					if(startTimeInMillis > endTimeInMillis){
						UIOperationUtils.showDialog(this, Constants.getPreference("start_end_time_validation"), "Alert");
					}else{
						// Only when every check passes are both bounds committed; the unedited one
						// is the same Date as before, so only the edited label is updated.
						mDurStartDate = mStartDate;
						mDurEndDate = mEndDate;
						if(isStartDateSelected){
							tvStartDateOn.setText(dateString);	
						}else{
							tvEndDateOn.setText(dateString);
						}
						updateDurationTextField();
						try{
							if(refinedTrasanctions != null && refinedTrasanctions.length() > 0){
								refinedTrasanctions = null;
								refinedTrasanctions = new JSONArray();
						    }
						}catch(Exception e){
							
						}
						// The accumulated rows are cleared and paging restarts at page one for the
						// new window.
						fetchAllTransactions(false);
					}
				}
			}
	}
	/**
	 * Reads the pickers into a Calendar in the device zone; the month is zero-based in both
	 * DatePicker and Calendar, and seconds and milliseconds are kept from the current time because
	 * set does not clear them.
	 */
	private static Calendar getDateFromDatePicket(DatePicker datePicker,
			TimePicker timePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		int hour = timePicker.getCurrentHour();
		int min = timePicker.getCurrentMinute();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, min);

		return calendar;
	}
	
	
	/**
	 * Moves the instant forward by the zone offset at that moment, so the returned UTC calendar's
	 * fields read as the original local wall-clock time; a zone at +05:30 adds 19,800,000 ms.
	 */
	public static Calendar convertToUTC(Calendar cal){
	        Date date = cal.getTime();
	        TimeZone tz = cal.getTimeZone();

	        //Returns the number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this Date object.
	        long msFromEpochGmt = date.getTime();

	        //gives you the current offset in ms from GMT at the current date
	        int offsetFromUTC = tz.getOffset(msFromEpochGmt);

	        //create a new calendar in GMT timezone, set to this date and add the offset
	        Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	        gmtCal.setTime(date);
	        gmtCal.add(Calendar.MILLISECOND, offsetFromUTC);
	        return gmtCal;
	}


	@Override
	public void onClick(View v) {
		// The start and end labels open the picker for their bound; the end-shift button, made
		// visible in summary mode, asks for confirmation first.
		switch (v.getId()) {
		
		case R.id.start_on_date_value: {
			showPickerDialog(true);
			break;
		}
		case R.id.end_on_date_value: {
			showPickerDialog(false);
			break;
		}
		
		case R.id.btn_end_shift:
			Dialog voidDialog = new Dialog(this);
			voidDialog.setCanceledOnTouchOutside(false);
			voidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			voidDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
			voidDialog.setContentView(R.layout.end_shift_dialog);
			
			btnEndShiftClose = (ImageButton)voidDialog.findViewById(R.id.ib_close_popup);
			btnEndShiftClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voidDialog.dismiss();
				}
			});
		
			btnYesEndShift = (CustomFontButton)voidDialog.findViewById(R.id.end_shift_yes);
			btnYesEndShift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					// Confirming starts the logout request; the dialog is left open until the
					// logout succeeds and the activity finishes.
					doLogout();
				}
			});
			btnNoEndShift = (CustomFontButton)voidDialog.findViewById(R.id.end_shift_no);
			btnNoEndShift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voidDialog.dismiss();
					
				}
			});
			voidDialog.show();
			break;
		default:
			break;
		}
         
	}

	/**
	 * Resets a stored boolean flag before sending the logout request.
	 */
	protected void doLogout() {
		UIOperationUtils.saveBooleanPreferences(this, "mCashSingtelBill", false);
		dashLogout();
	}
	/**
	 * Sends a logoutRq request; on success it clears the user and encryption preferences, resets
	 * the merchantapp and merchanttaxi flags, finishes this screen and starts the login activity
	 * as a new task with the stack above it cleared.
	 */
	public void dashLogout(){
		JsonDownloadTask.JsonTaskCallbackInterface logoutCallBack = new JsonDownloadTask.JsonTaskCallbackInterface() {

			@Override
			public void onTaskSuccess(JSONObject result, String responseRootNode) {

				// Only a reply whose root is logoutRs triggers the cleanup.
				if (responseRootNode.equalsIgnoreCase("logoutRs")) {
					UserDataManager.clearPrefs(getSharedPreferences("CurrentUser", 0));
					UIOperationUtils.saveBooleanPreferences(TotalSales.this, "merchantapp", false);
					UIOperationUtils.saveBooleanPreferences(TotalSales.this, "merchanttaxi", false);
					UserDataManager.clearPrefs(getSharedPreferences("encryptionPreference", 0));
					finish();
					Intent welcomeIntent = new Intent(TotalSales.this, DashLoginActivity.class);
					welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(welcomeIntent);
				}
			}

			// A failed logout does nothing, so the user stays on this screen with the session data
			// kept.
			@Override
			public void onTaskFail(JSONObject result, String responseRootNode) {
				
			}
		};
		JSONObject requestJson = new JSONObject();
		requestJson = JsonUtils.createRequestJson("logoutRq", null, null, this);
		JsonDownloadTask downloadTask = new JsonDownloadTask(this, Constants.DASH_LOGOUT_HTTP_URL,"logoutRs");
		downloadTask.execute(requestJson);
		downloadTask.setJsonTaskCallbackInterfact(logoutCallBack);
	}

	@Override
	public void onBackPressed() {
	super.onBackPressed();
	return;
	}

	/**
	 * A date equal to the current millisecond does not count as future; only a strictly later one
	 * does.
	 */
	private static boolean isFutureDate(Date selectedDate){
		final long selectedDateInMillis = selectedDate.getTime();
		final long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
		
		if(selectedDateInMillis > currentTimeInMillis){
		    return true;	
		}
		return false;
	 }
	
	/**
	 * True when the date is more than 120 hours before now, judged on whole hours and minutes: 120
	 * h 30 min returns true, while 120 h 0 min 59 s returns false because the minutes truncate to
	 * zero.
	 */
	private static boolean isGreaterThanTwoDays(Date mStartDate){
		final Date mEndDate = Calendar.getInstance().getTime();
		long seconds =  (mEndDate.getTime() - mStartDate.getTime()) / 1000; 
		final int hours = (int) (seconds / 3600);          
		final int mins = (int)(seconds / 60) % 60;
		if(hours > 120 || hours == 120 && mins > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns 0 when either date is null. Otherwise it converts the millisecond difference as if
	 * it were minutes into timeUnit; with MINUTES, as in onCreate, the conversion is one-to-one,
	 * so the result is the raw millisecond difference.
	 */
	private static long duration(Date mStartDate, Date mEndDate, TimeUnit timeUnit){
		long durationInMillis = 0;
		if(mStartDate != null && mEndDate != null){
			try{
				long diffInMillies = mEndDate.getTime() - mStartDate.getTime();
				durationInMillis = timeUnit.convert(diffInMillies,TimeUnit.MINUTES);
			}catch(Exception e){
			}
		}
		return durationInMillis;
	}
	
	/**
	 * Parses an ISO UTC timestamp into a Date and returns null when parsing fails; callers guard
	 * against null before using it.
	 */
	private Date getDate(String date){
		Date logInDate;
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			logInDate = isoFormat.parse(date);
		} catch (Exception e) {
			logInDate = null;
			e.printStackTrace();
		}
		return logInDate;
	}
}
