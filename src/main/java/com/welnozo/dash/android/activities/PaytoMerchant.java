/*
 * Lets a user pick a merchant counter to pay in one of three ways: from a list of nearby merchants
 * built from the device location, by typing a merchant code, or by scanning a QR code. Each server
 * call runs through a JsonDownloadTask, and every reply comes back to onTaskSuccess or onTaskFail,
 * which branch on the response root node name. Nearby merchants are sorted by distance and split
 * into parallel per-merchant field lists, then loaded into ModelList and shown through an
 * ItemAdapter keyed by 1-based ids. A scanned code first fetches merchant info and then requests a
 * POS payment. The summary panel's confirm button then sends the proceed request, using the
 * counter, amount and transaction id that those earlier replies stored in fields.
 */
package com.welnozo.dash.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jwetherell.quick_response_code.CaptureActivity;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.ItemAdapter;
import com.welnozo.dash.android.components.CurrencySummaryTextView;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.fragments.PullToRefreshListFragment;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.ModelList;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytoMerchant extends BaseActivity implements  JsonDownloadTask.JsonTaskCallbackInterface,View.OnClickListener {

	/**
	 * Two-decimal amount text taken from the requestPosPaymentRs reply. It is shown in the
	 * confirmation text and sent in the proceed request.
	 */
	private String amount;
	private CurrencySummaryTextView amtText;
	private PullToRefreshListView mPullRefreshTransListView;
	private ImageButton cancelBtn;
	private CustomFontButton confrmSumpayment;
	private double longitude;
	/**
	 * Set when the user leaves for the system location settings, so that loadingListviewforNonGps
	 * knows to fetch merchants once and then clears it.
	 */
	private Boolean fromSetting = false;
	private CustomFontButton cancelSumbutton;
	private CustomFontEditText searchBox;
	private ImageButton searchBtn;
	private String merchantId;
	private JSONObject secVoJson;
	/**
	 * Result of splitting the scanned QR text on commas.
	 */
	private String[] tokens;
	private CustomFontTextView popUpAddressTextView;
	private TextView tvMerchntName;
	private ImageButton dialogCloseButton;
	private RelativeLayout paySummaryContainer;
	/**
	 * Counter id from the second QR token. The merchant-info lookup, the POS payment request and
	 * the proceed request all use it.
	 */
	private String counterID;
	Dialog dialog;
	private CustomFontTextView headLine;
	private CustomFontTextView errorMessage;
	private double radius;
	private double latitude;
	private ImageView maskListView;
	private LinearLayout layoutEnterMsg;
	/**
	 * Transaction id from a requestPosPaymentRs reply with flag 0. proceedPosPayment echoes it
	 * back to the server.
	 */
	String transactionID;
	private CustomFontTextView addressTextView;
	private RelativeLayout popup_layout;
	private JsonDownloadTask mDownloadTask;
	private ImageView transparentBgBlockTouch;
	static final String[] example = new String[] { "example1", "example11",
		"example1111"};
	private ListView listView;
	private PullToRefreshListFragment mTransactionsInstance;
	private RelativeLayout paySummaryScreen;
	/**
	 * Static, so the icon list outlives this activity instance. It is filled by the
	 * getTransactionIconRs reply, and its entries are matched to merchants by categoryCode.
	 */
	public static JSONArray iconList;
	private ImageButton refreshBtn;
	private LinearLayout btnQrCode;
	private LocationManager locationManager;
	/**
	 * Latest known fix. _getLocation seeds it and the listener overwrites it.
	 * callingNearbyMerchants and the distance sort both read it.
	 */
	Location location = null;
	/**
	 * True unless both the GPS and the network providers are enabled. Having only one of them on
	 * still counts as off.
	 */
	private boolean isGPSoff;
	LocationListener loc_listener = null;

	/**
	 * Lets only the first location update after registration trigger a merchant fetch. It is set
	 * to false after that, and nothing in this class sets it back to true.
	 */
	boolean locationUpdatedFirstTime = true;
	private String address = null;
	private String name;
	private String iconURL;

	/**
	 * Parallel lists: index i in each list describes the same merchant, in sorted order. A row
	 * click at list position p reads index p-1.
	 */
	List<String> name_list1;
	List<String> address_list1;
	List<String> distance_list1;
	List<String> categoryCode1;
	/**
	 * Each entry is that merchant's "counters" JSON array kept as text and parsed again on click.
	 */
	List<String> couter_list1;
	/**
	 * Marks that the pending merchant-info request came from a QR scan. Its reply then starts a
	 * POS payment request instead of opening CounterActivity.
	 */
	private boolean qrDl = false;
	@Override
	public void onResume() {
		super.onResume();
		if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) )
			isGPSoff = false;
		else
			isGPSoff = true;
		_getLocation();
		searchBox.setText("");
		// onCreate sets ModelList.Items to null, so this branch needs it non-null again and all
		// four cached lists present. It also skips the redraw whenever the providers are off.
		if(ModelList.Items != null && isGPSoff==false &&   address_list1!=null && distance_list1 !=null && categoryCode1!=null && name_list1 !=null){
			ModelList.LoadModel(name_list1,address_list1,distance_list1,categoryCode1);
			// Adapter ids are 1-based strings, so three items give {"1","2","3"}.
			String[] ids = new String[ModelList.Items.size()];
			for(int i= 0; i< ModelList.Items.size(); i++){
				ids[i] = Integer.toString(i+1);    		  
			}
			ItemAdapter adapter = new ItemAdapter(PaytoMerchant.this, R.layout.pay_to_merchant_code_listitem_layout, ids,false);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			mPullRefreshTransListView.onRefreshComplete();    		 
		}else if(ModelList.Items != null && isGPSoff==true  ){
			mPullRefreshTransListView.onRefreshComplete();
		}			

	}


	/**
	 * Shows a single placeholder row made of empty strings, passing true to ItemAdapter instead of
	 * the false used for real results. If the user came back from location settings, it then
	 * fetches nearby merchants once.
	 */
	private void loadingListviewforNonGps() {
		List<String> name_list1 = new ArrayList<String>();
		name_list1.add("");

		List<String> address_list1 = new ArrayList<String>();
		address_list1.add("");

		List<String> distance_list1 = new ArrayList<String>();
		distance_list1.add("");

		List<String> categoryCode1 = new ArrayList<String>();
		categoryCode1.add("");

		ModelList.LoadModel(name_list1, address_list1, distance_list1, categoryCode1);

		String[] ids = new String[ModelList.Items.size()];

		for(int i= 0; i< ModelList.Items.size(); i++){
			ids[i] = Integer.toString(i+1);    		  
		}
		ItemAdapter adapter = new ItemAdapter(this, R.layout.pay_to_merchant_code_listitem_layout, ids,true);
		listView.setAdapter(adapter);
		mTransactionsInstance.setListShown(true);
		mPullRefreshTransListView.onRefreshComplete();
		if(fromSetting){
			fromSetting = false;
			callingNearbyMerchants();
		}
	}
	/**
	 * Requests the category icon list. The reply sets iconList, which row clicks and the
	 * merchant-info branch search by categoryCode.
	 */
	public void fetchGettingTxIcons(){
		JSONObject requestOTPJSON = new JSONObject();					
		requestOTPJSON = JsonUtils.createRequestJson("getTransactionIconRq", null, null,this);
		JsonDownloadTask downloadTask = new JsonDownloadTask(this,
				Constants.REQUEST_TRANSACTION_IMAGE_HTTP_URL, "getTransactionIconRs");
		downloadTask.execute(requestOTPJSON);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared static model so onResume cannot redraw rows from an earlier screen
		// before this one loads its own.
		ModelList.Items = null;
		setContentView(R.layout.activity_pay_to_merchant);
		setActionBarTitle(Constants.getPreference("select_business"));
		paySummaryScreen = (RelativeLayout) findViewById(R.id.pay_friends_summary);
		paySummaryContainer = (RelativeLayout) findViewById(R.id.rl_pay_summary_container);
		transparentBgBlockTouch = (ImageView) findViewById(R.id.transparent_bg_block_touch);
		transparentBgBlockTouch.setClickable(false);
		transparentBgBlockTouch.setOnClickListener(null);
		layoutEnterMsg = (LinearLayout) findViewById(R.id.enter_msg);
		layoutEnterMsg.setVisibility(View.GONE);
		confrmSumpayment = (CustomFontButton) findViewById(R.id.renew_dash_otpcus);
		cancelSumbutton = (CustomFontButton) findViewById(R.id.cancel_payforfriend);
		amtText = (CurrencySummaryTextView) findViewById(R.id.text_matcher);
		addressTextView = (CustomFontTextView) findViewById(R.id.ctv_merchant_adress);
		popUpAddressTextView = (CustomFontTextView) findViewById(R.id.tv_merchant_summary_adress);
		popUpAddressTextView.setVisibility(View.VISIBLE);
		tvMerchntName = (TextView) findViewById(R.id.tv_payee_name);
		popUpAddressTextView.setVisibility(View.VISIBLE);
		// Icons are requested at once so they are usually present before the list rows or a
		// merchant-info reply need them.
		fetchGettingTxIcons();
		confrmSumpayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the [merchant], [counterId] and [amount] placeholders. name, counterID and
				// amount must already be set by the QR and payment-request replies, because
				// String.replace throws on a null replacement.
				String confirmationMessage = Constants.getPreference("you_are_paying_key").replace("[merchant]",name).replace("[counterId]",counterID) .replace("[amount]",amount);
                AlertDialog aDialog = new AlertDialog.Builder(PaytoMerchant.this)
                        .setMessage(confirmationMessage)
                        .setTitle("Confirmation")
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the summary before sending the proceed request. Its reply
                                // arrives in the proceedPosPaymentRs branch, which shows the
                                // success dialog.
                                Animation animFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
                                paySummaryContainer.setAnimation(animFadeout);
                                paySummaryScreen.setVisibility(View.GONE);
                                proceedPosPayment();

                            }
                        }).setNegativeButton("Cancel", null).create();
                aDialog.setCanceledOnTouchOutside(false);
                aDialog.show();

			}
		});
		// Cancel only hides the summary and sends nothing, so the stored transaction id simply
		// waits for the next payment request.
		cancelSumbutton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Animation animFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_bottom);
				paySummaryContainer.setAnimation(animFadeout);
				paySummaryScreen.setVisibility(View.GONE);
			}	
		});
		cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		cancelBtn.setVisibility(View.GONE);	
		searchBox = (CustomFontEditText) findViewById(R.id.cet_search_merchant_code);
		popup_layout = (RelativeLayout) findViewById(R.id.popup_layout);

		// The keyboard's search action behaves like the search button: empty text shows the
		// not-found popup and sends no request. It returns true only for that action, so other
		// editor actions keep their default handling.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchText  =searchBox.getText().toString();
					if(!searchText.equals("")){
						fetchGettingMerchantInfos(searchText);
					}else {
						initiatePopupWindow(Constants.getPreference("merchant_code_not_found_key"), Constants.getPreference("please_reenter_code_key"));
					}

					handled = true;
				}
				return handled;
			}
		});
		

		// The QR button starts out hidden. When clicked, it goes through this activity's onClick,
		// which starts the scanner with request code 1.
		btnQrCode	= (LinearLayout) findViewById(R.id.home_cancel_layout);
		btnQrCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.qr_code_btn));
		btnQrCode.setEnabled(true);
		btnQrCode.setVisibility(View.GONE);
		btnQrCode.setOnClickListener(this);
		secVoJson = UserDataManager.createSecVoJSON(this);


		// The list lives inside a PullToRefreshListFragment declared in the layout. Its
		// pull-to-refresh view and inner ListView are used for every list update below.
		mTransactionsInstance = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.merchant_fragment);


		mPullRefreshTransListView = mTransactionsInstance
				.getPullToRefreshListView();	

		mPullRefreshTransListView.setOnRefreshListener(new PullToRefreshFinishListener());	
		mPullRefreshTransListView.mHeaderLoadingView.setVisibility(View.GONE);
		mPullRefreshTransListView.mFooterLoadingView.setVisibility(View.GONE);

		listView = mPullRefreshTransListView.getRefreshableView();
		listView.setDivider(null);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Opens CounterActivity for the clicked merchant. List positions are one ahead of the
		// parallel lists, so position 1 reads index 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				JSONArray tempAry = null;
				try {
					tempAry = new JSONArray(couter_list1.get(position-1 ));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A single counter whose alias text contains "null" is treated as having no
				// counters: the popup is shown and nothing is opened.
				if(tempAry.length()==1){
					try {

						if(tempAry.getJSONObject(0).getString("alias").contains("null")){
							initiatePopupWindow(Constants.getPreference("counters_not_vabl_key"), Constants.getPreference("no_counters_found_key"));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Takes the first icon entry whose categoryCode matches the merchant's. If
				// iconList is null or nothing matches, the icon extra is left out.
				String iconString =null;
				for(int i=0;iconList!=null && i<iconList.length();i++){
					JSONObject obj;
					try {
						obj = iconList.getJSONObject(i);
						if(obj.getString("categoryCode").equals(categoryCode1.get(position-1))){
							iconString=obj.getString("iconUrl");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				String add2  = address_list1.get(position-1).toString();

				Intent intent = new Intent(getBaseContext(), CounterActivity.class);
				intent.putExtra("merchant_name", name_list1.get(position-1));
				intent.putExtra("merchant_counter", couter_list1.get(position-1).toString());
				intent.putExtra("outlet_address", add2);
				if(iconString!=null){
					intent.putExtra("iconUrlString", iconString);
				}
				startActivity(intent);	
			}
		});

		// Same provider check as onResume. The result decides whether to prompt for location
		// settings or to fetch merchants at once.
		if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) )
			isGPSoff = false;
		else
			isGPSoff = true;

		if(isGPSoff==true)
		{

			locationServicePopup();
		}
		else
		{
			callingNearbyMerchants();
		}

		// The refresh button is hidden but still wired to refetch nearby merchants.
		refreshBtn = (ImageButton) findViewById(R.id.refreshButton);
		refreshBtn.setVisibility(View.GONE);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callingNearbyMerchants();
			}
		});

		searchBtn = (ImageButton) findViewById(R.id.ib_search_merchant_code_tbn);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String searchText  =searchBox.getText().toString();
				if(!searchText.equals("")){
					fetchGettingMerchantInfos(searchText);
				}else {
					initiatePopupWindow(Constants.getPreference("merchant_code_not_found_key"), Constants.getPreference("please_reenter_code_key"));
				}
			}
		});




	}

	/**
	 * Sends the nearby-merchant request only when a fix exists. If the longitude or latitude is
	 * exactly 0.0, or the range constant is 0, nothing is sent. With no fix it stops the refresh
	 * indicator and shows the no-merchant text.
	 */
	private void callingNearbyMerchants() {
		mTransactionsInstance.setListShown(true);
		if(location!=null){
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			radius =Constants.NEARBY_MERCHANT_RANGE;
			if (longitude != 0.0 && latitude != 0.0 && radius != 0.0)
			{
				fetchGettingMerchantList(longitude, latitude, radius);

			}
		}else
		{
			mPullRefreshTransListView.onRefreshComplete();
			findViewById(R.id.ctv_no_merchant_found).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends the final payment for the counter, amount and transaction id stored by the earlier
	 * replies. The reply is handled in the proceedPosPaymentRs branch.
	 */
	public void proceedPosPayment(){
		HashMap<String, String> reuqestParams = new HashMap<String, String>();
		JSONObject requestJSON = new JSONObject();
		reuqestParams.put("counterId", counterID);

		reuqestParams.put("amount", amount);
		reuqestParams.put("transactionId", transactionID);
		JSONObject p2pJSON = JsonUtils.createRequestJson("proceedPosPaymentRq",null, reuqestParams, this);
		reuqestParams.put("brandId", "78");
		reuqestParams.put("sourceAccountPhone", UserDataManager.getLoggedInUser(getApplicationContext()));
		mDownloadTask = new JsonDownloadTask(this,Constants.P2M_HTTP_URL,"proceedPosPaymentRs");
		mDownloadTask.execute(p2pJSON);
	}

	/**
	 * Builds a new title-and-message popup on each call. The headLine and errorMessage fields
	 * always point at the latest popup's views. Touching outside does not dismiss it, so the close
	 * button is the way out.
	 */
	public void initiatePopupWindow(String tittle, String message) {
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.custom_popup);
		dialog.setCanceledOnTouchOutside(false);

		dialogCloseButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup);

		headLine = (CustomFontTextView) dialog.findViewById(R.id.counter_title);
		headLine.setText(tittle);

		errorMessage = (CustomFontTextView) dialog.findViewById(R.id.counter_errormessage);
		errorMessage.setText(message);

		dialogCloseButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asks the user to enable location, keeping the dialog in the dialog field. Yes opens the
	 * system location settings and sets fromSetting. No and close both fetch with whatever fix
	 * exists; without one, that shows the no-merchant text.
	 */
	public void locationServicePopup() {
		dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.location_enable_popup);
		dialog.setCanceledOnTouchOutside(false);
		CustomFontButton yesBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_yes);
		CustomFontButton noBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_no);

		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup_1);

		CustomFontTextView errormessage = (CustomFontTextView) dialog.findViewById(R.id.counter_errormessage);
		errormessage.setText(Constants.getPreference("location_enable_msg_key_new"));

		yesBtn.setOnClickListener(new android.view.View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				fromSetting = true;
				startActivity(i);	  

			}
		});

		noBtn.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				callingNearbyMerchants();
				dialog.dismiss();
			}
		});

		closeButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				callingNearbyMerchants();
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	/**
	 * Seeds location from the last GPS fix and falls back to the last network fix. It then
	 * registers one new listener for both providers, with updates at least 10000 ms and 100 m
	 * apart. The return value is the same as the location field.
	 */
	private Location _getLocation() {
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// A new listener replaces loc_listener on each call, and onPause removes only the one held
		// at that time.
		loc_listener = new LocationListener() {

			// Every update refreshes the fix. Only the first update, and only while both providers
			// are on, starts a merchant fetch.
			public void onLocationChanged(Location l) {
				location = l;
				if(locationUpdatedFirstTime  && isGPSoff==false) {
					callingNearbyMerchants();
					locationUpdatedFirstTime=false;
				}
			}

			public void onProviderEnabled(String p) {

			}

			public void onProviderDisabled(String p) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

		};

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 100,
				loc_listener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 100,
				loc_listener);

		return location;
	}

	/**
	 * Stops location updates while the screen is hidden. onResume registers them again through
	 * _getLocation.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (locationManager != null)
			if (loc_listener != null)
				locationManager.removeUpdates(loc_listener);

	}

	/**
	 * Wraps longitude, latitude and radius in a geoInfo object inside the getMerchantListRq body.
	 * The reply arrives in onTaskSuccess or onTaskFail under getMerchantListRs.
	 */
	public void fetchGettingMerchantList(double longitude, double latitude, double radius){
		findViewById(R.id.ctv_no_merchant_found).setVisibility(View.GONE);
		JSONObject requestOTPJSON = null;
		JSONObject geoInformation = new JSONObject();
		try {
			geoInformation.put("longitude", longitude);
			geoInformation.put("latitude", latitude);
			geoInformation.put("radius", radius);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestOTPJSON = JsonUtils.createRequestJson("getMerchantListRq", null, null,this);	
		try {
			requestOTPJSON.getJSONObject("getMerchantListRq").put("geoInfo", geoInformation);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonDownloadTask downloadTask = new JsonDownloadTask(this,
				Constants.GET_MERCHANT_LIST_HTTP_URL, "getMerchantListRs");
		downloadTask.execute(requestOTPJSON);
		downloadTask.setJsonTaskCallbackInterfact(this);
	}

	/**
	 * Looks up one merchant by the given code, sent as requestVO.alias. Typed codes and QR counter
	 * ids both go through here, and the reply is handled in the getMerchantInfoRs branch.
	 */
	public void fetchGettingMerchantInfos(String alias){
		JSONObject requestOTPJSON = null;

		JSONObject requestVo = new JSONObject();
		try {
			requestVo.put("alias", alias);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestOTPJSON = JsonUtils.createRequestJson("getMerchantInfoRq", null, null,this);	
		try {
			requestOTPJSON.getJSONObject("getMerchantInfoRq").put("requestVO", requestVo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonDownloadTask downloadTask = new JsonDownloadTask(this,
				Constants.REQUEST_MERCHANT_INFO_HTTP_URL, "getMerchantInfoRs");

		try {
			downloadTask.execute(requestOTPJSON);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Flattens nested JSON into out, keyed by leaf names only. Any value that getJSONObject
	 * rejects is stored through getString instead. For example {"a":{"b":"1"},"c":2} gives {b=1,
	 * c=2}. A leaf key that appears at two depths keeps whichever value is visited last.
	 */
	public static Map<String, String> parse(JSONObject json, Map<String, String> out) throws JSONException {
		Iterator<String> keys = json.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			String val = null;
			try {
				JSONObject value = json.getJSONObject(key);
				parse(value, out);
			} catch(Exception e) {
				val = json.getString(key);
			}

			if(val != null) {
				out.put(key, val);
			}
		}
		return out;
	}

	/**
	 * Every reply first hides the no-merchant text and stops the refresh indicator. The response
	 * root node name then chooses the branch.
	 */
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {

		findViewById(R.id.ctv_no_merchant_found).setVisibility(View.GONE);
		mPullRefreshTransListView.mHeaderLoadingView.setVisibility(View.GONE);
		mPullRefreshTransListView.mFooterLoadingView.setVisibility(View.GONE);
		mPullRefreshTransListView.onRefreshComplete();
		List<String> name_list = new ArrayList<String>();
		List<String> address_list = new ArrayList<String>();
		List<String> distance_list = new ArrayList<String>();

		List<String> categoryCode = new ArrayList<String>();
		List<String> couter_list = null;
		if(responseRootNode.equalsIgnoreCase("getMerchantListRs")){
			try {
				JSONObject jsonObject = result.getJSONObject(responseRootNode);
				JSONArray merchants = jsonObject.getJSONArray("merchants");

				// An empty merchants array shows the no-merchant text. The lists stay empty, and
				// couter_list stays null.
				if(merchants.length()!=0){
					ArrayList<JSONObject> merchantList=new ArrayList<JSONObject>();

					for(int i=0;i<merchants.length();i++){
						merchantList.add(merchants.getJSONObject(i));
					}

					// Sorts by the user's distance to each merchant, rounded to whole metres. The
					// sort needs a non-null location, and a missing coordinate counts as 0. Equal
					// distances compare by name: 120.4 m and 119.6 m both round to 120, so the
					// names decide.
					Collections.sort(merchantList, new Comparator<JSONObject>() {
						@Override
						public int compare(final JSONObject a, final JSONObject b) {
							Location userLocation = location;
							Location locationA = new Location("point A");
							Location locationB = new Location("point B");

							double latA = 0,lngA= 0,latB=0,lngB=0 ;
							try {
								latA = a.getDouble("latitude");
								lngA = a.getDouble("longitude");
								latB = b.getDouble("latitude");
								lngB = b.getDouble("longitude");
							} catch (JSONException e1) {
								e1.printStackTrace();
							} 


							locationA.setLongitude(lngA);
							locationA.setLatitude(latA);

							locationB.setLongitude(lngB);
							locationB.setLatitude(latB);

							float distanceA =userLocation.distanceTo(locationA);
							float distanceB=userLocation.distanceTo(locationB);
							int distanceA1 = Math.round(distanceA);
							int distanceB1 = Math.round(distanceB);

							int comparisonResult;
							try {
								if (distanceA1 > distanceB1)
									comparisonResult = 1;
								else if (distanceA1 < distanceB1)
									comparisonResult = -1;
								else {
									// The display name is "name" when categoryCode is "3" and
									// "outletName" otherwise. Which one is used depends only on
									// a's code.
									if (!a.optString("categoryCode").equals("3"))
										comparisonResult = a.optString("outletName").compareTo(b.optString("outletName"));
									else
										comparisonResult = a.optString("name").compareTo(b.optString("name"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								comparisonResult = 0;
							}
							return comparisonResult;
						}

					});
					name_list = new ArrayList<String>();
					address_list = new ArrayList<String>();
					distance_list = new ArrayList<String>();
					couter_list =new ArrayList<String>();

					categoryCode = new ArrayList<String>();

					for(int j =0;j<merchantList.size();j++){	

						Location locationA = location;
						Location locationB = new Location("point B");

						double latB =merchantList.get(j).getDouble("latitude");
						double lngB = merchantList.get(j).getDouble("longitude");

						locationB.setLongitude(lngB);
						locationB.setLatitude(latB);

						String distance1 = null;
						// From 1000 m up, the distance is shown in km with two decimals, so 1534 m
						// becomes "1.53 km" and 999 m stays "999 m".
						int _distance = Math.round(locationA.distanceTo(locationB));
						String unit = "m";
						if (_distance >= 1000) {
							unit = "km";
							double distance_double = (double)_distance / 1000;
							DecimalFormat f = new DecimalFormat("##.00");
							distance1= f.format(distance_double);
						} else{
							distance1 = _distance+"";
						}
						distance_list.add(distance1+" "+unit); 
						if(!(merchantList.get(j).optString("categoryCode").equals("3"))){
							name_list.add(merchantList.get(j).optString("outletName"));
						}
						else{
							name_list.add(merchantList.get(j).optString("name"));
						}
						categoryCode.add(merchantList.get(j).optString("categoryCode"));
						address_list.add(merchantList.get(j).optString("outletAddressCombined"));
						couter_list.add(merchantList.get(j).getJSONArray("counters").toString());
					}
				}else findViewById(R.id.ctv_no_merchant_found).setVisibility(View.VISIBLE);

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// The fields are replaced even after a JSONException, so a failure partway through
			// leaves only the merchants processed before it.
			couter_list1 = couter_list;
			name_list1 =name_list;
			address_list1 =address_list;
			distance_list1=distance_list;
			categoryCode1=categoryCode;

			// Rebuilds the model and the adapter from the new lists, as onResume does from its
			// cached copies.
			ModelList.LoadModel(name_list1, address_list1, distance_list1, categoryCode1);
			String[] ids = new String[ModelList.Items.size()];

			for(int i= 0; i< ModelList.Items.size(); i++){
				ids[i] = Integer.toString(i+1);        		  
			}


			ItemAdapter adapter = new ItemAdapter(this, R.layout.pay_to_merchant_code_listitem_layout, ids,false);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			mTransactionsInstance.setListShown(true);
			mPullRefreshTransListView.onRefreshComplete();

		}else if(responseRootNode.equalsIgnoreCase("getMerchantInfoRs")){
			JSONObject jsonObject;
			JSONObject json = null;
			try {
				jsonObject = result.getJSONObject(responseRootNode);
				// Status 1 means the code was not found. The popup is shown, the search box is
				// cleared, and no screen is opened.
				if(jsonObject.getJSONObject("responseVO").getInt("status")==1){
					initiatePopupWindow(Constants.getPreference("merchant_code_not_found_key"), Constants.getPreference("please_reenter_code_key"));
					searchBox.setText("");
					return;

				}


				// Stores the matching icon in the iconURL field. If nothing matches, the field
				// keeps the value from an earlier lookup.
				for(int i=0;iconList!=null && i<iconList.length();i++){
					JSONObject obj;
					try {
						obj = iconList.getJSONObject(i);
						if(obj.optString("categoryCode").equals(jsonObject.optString("categoryCode"))){
							iconURL=obj.optString("iconUrl");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if(!(jsonObject.optString("categoryCode").equals("3"))){
					name = jsonObject.optString("outletName");
				}
				else{
					name = jsonObject.optString("name");
				}

				address = jsonObject.optString("address");

				if(address == null)
					address = "";
				// CounterActivity receives a single-alias object as its merchant_counter extra
				// here. Row clicks pass the counters array text instead.
				json = new JSONObject();
				json.put("alias", jsonObject.optString("alias"));
				json.put("msisdn", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For a QR scan, the info reply only supplies name and address. The flow continues
			// with a payment request for the scanned counter, and the flag is cleared.
			if (qrDl == true) {
				fetchCounterIdfromQRcode(counterID);
				qrDl = false;
			} else if (json != null) {
				Intent intent = new Intent(getBaseContext(), CounterActivity.class);
				intent.putExtra("merchant_name", name);
				intent.putExtra("merchant_counter", json.toString());
				intent.putExtra("outlet_address", address);
				intent.putExtra("iconUrlString", iconURL);

				startActivity(intent);
			}

		}else if(responseRootNode.equalsIgnoreCase("getTransactionIconRs")){
			JSONObject jsonObject ;


			try {
				jsonObject = result.getJSONObject(responseRootNode);

				iconList = jsonObject.getJSONArray("iconList");
				// Redraws the visible rows so they can pick up icons that arrived after the list.
				listView.invalidateViews();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if (responseRootNode.equalsIgnoreCase("requestPosPaymentRs")){
			try {
				JSONObject jsonObject = result.getJSONObject("requestPosPaymentRs");
				int flag = jsonObject.getInt("flag");

				// Flag 0 carries an amount: the summary panel is filled and shown, and the confirm
				// button waits. Flag 1 passes the merchant, address and counter to
				// PayforbusinessActivity. Any other flag does nothing.
				if(flag==0){
					JSONObject jsonPayInfo =jsonObject.getJSONObject("paymentInfo");
					String merchantName = name;
					String outletAddress = address;

					transactionID= jsonObject.getString("transactionId");

					Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
					Double _amount = jsonPayInfo.getDouble("amount");

					// Locale.ENGLISH keeps '.' as the decimal separator on any device, so 12.5
					// becomes "12.50" both on screen and in the proceed request.
					String formattedAmount = String.format(Locale.ENGLISH,"%.2f",_amount);
					amount = formattedAmount;

					String amountStr = "$"+formattedAmount;
					amtText.setCurrencyAmount(amountStr);
					amtText.setTypeface(UIOperationUtils.getheroicCondencedRegular(getApplicationContext()));

					popUpAddressTextView.setText(outletAddress);
					tvMerchntName.setText(merchantName);
					paySummaryScreen.setVisibility(View.VISIBLE);
					paySummaryContainer.setAnimation(animFadeIn);
					transparentBgBlockTouch.setClickable(false);
					transparentBgBlockTouch.setOnClickListener(null);

				}else if(flag==1){
					Intent intent = new Intent(this, PayforbusinessActivity.class);

					intent.putExtra("merchantName", name);
					intent.putExtra("outletAddress", address);
					intent.putExtra("counterAlias", counterID);
					startActivity(intent);


				}

			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}else if(responseRootNode.equalsIgnoreCase("proceedPosPaymentRs")){

			// These defaults stay in place if a field is missing from the reply, and the success
			// message is built from them anyway.
			double newBal = 0;
			String timeStamp = null;
			String transAmount = null;
			String Id = null;
			try {
				newBal = result.getJSONObject("proceedPosPaymentRs").getDouble("newBalance");
				double transferredAmount = result.getJSONObject("proceedPosPaymentRs").getDouble("finalAmount");
				transAmount = String.format(Locale.ENGLISH, "%.2f", transferredAmount);
				timeStamp = result.getJSONObject("proceedPosPaymentRs").getJSONObject("responseVO").getString("currentTime");
				// The server's ISO time is converted to local time for the success message.
				timeStamp = UserDataManager.getLocalTimeFromISOString(timeStamp);
				Id = result.getJSONObject("proceedPosPaymentRs").getString("salesOrder");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String message = CommonUtilities.getTransactionSuccessMessageforP2M(transAmount,newBal,timeStamp,Id);
			UIOperationUtils.showDialogWithHomeListener(this,message,"Success",newBal);		

		}
	}

	/**
	 * Every failure stops the loading indicators. Only a failed merchant-list request also clears
	 * the list, by setting an empty adapter. Other failures leave the screen as it is.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {

		mPullRefreshTransListView.mHeaderLoadingView.setVisibility(View.GONE);
		mPullRefreshTransListView.mFooterLoadingView.setVisibility(View.GONE);
		mPullRefreshTransListView.onRefreshComplete();
		if(responseRootNode.equalsIgnoreCase("getMerchantListRs")){
			findViewById(R.id.ctv_no_merchant_found).setVisibility(View.GONE);
			ItemAdapter adapter = new ItemAdapter(this, R.layout.pay_to_merchant_code_listitem_layout, new String[0], false);
			adapter.clear();
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);

		}
	}
	/**
	 * A pull down either fetches nearby merchants again or, with the providers off, asks the user
	 * to enable location. A pull up does nothing.
	 */
	public class PullToRefreshFinishListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			findViewById(R.id.ctv_no_merchant_found).setVisibility(View.GONE);
			mPullRefreshTransListView.mHeaderLoadingView.setVisibility(View.GONE);
			mPullRefreshTransListView.mFooterLoadingView.setVisibility(View.GONE);		

			if(isGPSoff==true)
			{
				mTransactionsInstance.setListShown(true);
				locationServicePopup();
			}
			else
			{
				callingNearbyMerchants();
			}
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the QR scan started in onClick.
		if(requestCode == 1)
		{	  
			if( resultCode == RESULT_OK)
			{
				if(data != null)
				{
					// QR content: merchant id, counter id and amount, comma separated
					String content = data.getStringExtra("QR_content"); 
					tokens = content.split(",");
					// More than three tokens are ignored without any message. With fewer than two,
					// reading the counter token throws, counterID stays null, and the invalid-code
					// toast is shown.
					if((tokens.length <= 3) && (tokens != null))
					{
						merchantId = null;
						counterID = null;

						try{

							merchantId = tokens[0];	
							if(merchantId.contains("http://")){
								merchantId = merchantId.replaceAll("http://","");
							}																							
							counterID = tokens[1];
							// The amount token is only parsed as a check and never kept. A
							// non-numeric amount is ignored, because the payment request reply
							// supplies the amount.
							Double.parseDouble(tokens[2]);

						}catch(NumberFormatException nfe){

						}catch(Exception e){
							e.printStackTrace();
						}
						if(merchantId!=null && counterID!=null){
							qrDl = true;
							// The merchant lookup uses the counter id, not the merchant id. qrDl
							// makes its reply continue into the payment request.
							fetchGettingMerchantInfos(counterID);
						}
						else{
							Toast.makeText(this, Constants.getPreference("invalid_qr_code_key"), 200).show();
							return;
						}

					}
				}
			}

		}
	}

	/**
	 * Asks the server for the pending payment at the given counter. The requestPosPaymentRs branch
	 * either shows the summary or opens PayforbusinessActivity.
	 */
	public void fetchCounterIdfromQRcode(String counterId) {
		JSONObject requestOTPJSON = null;					
		requestOTPJSON = JsonUtils.createRequestJson("requestPosPaymentRq",null, null,this);	
		try {
			requestOTPJSON.getJSONObject("requestPosPaymentRq").put("counterId", counterId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonDownloadTask downloadTask = new JsonDownloadTask(this, Constants.GET_COUNTER_PAYEMNT_HTTP_URL, "requestPosPaymentRs");
		downloadTask.execute(requestOTPJSON);
	}

	/**
	 * Only the QR layout is handled. Request code 1 matches the check in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.home_cancel_layout:
			Intent qrScanIntent =new Intent(this,CaptureActivity.class);
			startActivityForResult(qrScanIntent, 1);
			overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.fade_test);
			break;

		}
	}	
}
