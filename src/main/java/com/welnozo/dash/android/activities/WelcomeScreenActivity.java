/*
 * Runs the app's welcome screen, which gates entry on a remote config and an upgrade check before
 * sending the user on to login or sign-up. onCreate shows a blocking progress dialog while config
 * values load; their callback fills the button labels, marks the data loaded and starts the
 * kill-switch check. That check's listener shows a launcher page, an upgrade or maintenance popup,
 * or continues to executeProcessOnResumeFromUpgradeCheck. Tapping Login on mobile data starts a
 * two-request MSISDN lookup whose results arrive in onTaskSuccess or onTaskFail. Carousel JSON,
 * cached or from the kill switch, feeds the quick-tour pager.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvifen.bflysdk_android.BflyCallbackInterface;
import com.cyvifen.bflysdk_android.BflySDK;
import com.cyvifen.bflysdk_android.MatchResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.QuickTourPagerAdapter;
import com.welnozo.dash.android.components.CirclePageIndicator;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.PageIndicator;
import com.welnozo.dash.android.factory.DashVO;
import com.welnozo.dash.android.gcm.GCMRegistrar;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonDownloadTask.JsonTaskCallbackInterface;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.KillSwitchManager;
import com.welnozo.dash.android.utils.KillSwitchManager.KillSwithResponseListener;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UpgradeXmlValuesModel;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeScreenActivity extends Activity implements
		OnClickListener, JsonTaskCallbackInterface, BflyCallbackInterface {

	private static final String TAG = WelcomeScreenActivity.class
			.getSimpleName();
	private CustomFontTextView tvNeedHelp;
	private CustomFontButton getDash;
	QuickTourPagerAdapter adapter;
	ViewPager mQuickTourPager;
	private CustomFontButton gotoLogin;
	/**
	 * Set when Login starts the MSISDN lookup; the lookup callbacks then choose login over the
	 * sign-up page.
	 */
	private boolean isLoginClicked;
	/**
	 * Loaded from preferences in executeProcessOnResumeFromUpgradeCheck; when true, login opens
	 * automatically after two seconds.
	 */
	private boolean isFirstLoginSuccess = false;
	private VideoView vVideoView;
	private RelativeLayout rlVideoContainer;
	private boolean isPushUpdate;
	private ProgressDialog mProgressDialog;
	private boolean isConnectingFromWallet;
	private PageIndicator mIndicator;
	private TextView pageViewText;
	private int currentPage;
	/**
	 * Raw carousel response with a root, Carousels, Carousel structure; updateCarousel reduces it
	 * to carouselArray for the pager.
	 */
	private JSONObject carouselData;
	private JSONArray carouselArray;
	private boolean isForceUpgrade = false;
	/**
	 * When true, the next onResume skips the upgrade check once and clears the flag.
	 * onActivityResult sets it, and so does onCreate when ExceptionHandler.register returns true.
	 */
	private boolean isComingBackFromLoginScreen = false;
	/**
	 * Cleared in onPause; goToLogin returns at once while false, so a delayed or late callback
	 * cannot open login over a paused screen.
	 */
	private boolean isActivityShowing = true;
	/**
	 * Becomes true only after the config callback reports OK; checkForUpgrade does nothing until
	 * then.
	 */
	private boolean isXMLDataLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window out of screenshots and the recent-apps thumbnail.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.welcome_screen_layout);

		if (ExceptionHandler.register(this)) {
			isComingBackFromLoginScreen = true;
			if (Constants.isUAT)
				ExceptionHandler.submitStackTraces();
		}
		// The config load must come before initializeContent finishes, because its callback writes
		// into tvNeedHelp and the buttons that initializeContent finds.
		this.loadConfigXML();
		this.initializeContent();
		// Resets the serviceCallActive preference to false on every fresh creation of this screen.
		UIOperationUtils.saveBooleanPreferences(WelcomeScreenActivity.this,
				"serviceCallActive", false);

		ImageLoader imgLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = UIOperationUtils
				.getImageConfiguratorForUniversalLoader(getApplicationContext());
		// Sets up the shared ImageLoader singleton before any pager page can ask it for images.
		imgLoader.init(config);

		// Initialise the Bfly SDK
        BflySDK.initialize(this, this);
	}

	@Override
	protected void onResume() {

		isActivityShowing = true;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted when the welcome screen comes to the
		// front.
		notificationManager.cancelAll();

		if (isComingBackFromLoginScreen) {
			isComingBackFromLoginScreen = false;
		} else {
			// On the first resume after onCreate, this returns early unless the config callback
			// has already set isXMLDataLoaded. The callback then runs the check itself.
			checkForUpgrade();
		}

		/* Carousel Code */
		String strJson = UIOperationUtils.getPreferences(this,
				"carouselResponse");
		// A cached carousel response is shown at once. A parse failure is ignored, so the pager
		// keeps whatever it already had.
		if (strJson != null) {
			try {
				JSONObject json = new JSONObject(strJson);
				carouselData = json;
				updateCarousel();
			} catch (Exception e) {
			}

		}
		/* END - Carousel Code */

		super.onResume();

	}

	/**
	 * Shows a non-cancellable progress dialog, then asks Constants to load its config values. Only
	 * an OK message fills the screen texts and starts the upgrade check. Any other message is
	 * shown in a dialog, and the check is not started. The progress dialog is dismissed in both
	 * cases.
	 */
	private void loadConfigXML() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.anim.loader_hero_animation));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
		mProgressDialog.show();

		Constants.setupValuesFromXml(getApplicationContext(),
				new LoadXMLFinished() {

					@Override
					public void onLoadXMLFinished(String msg) {
						if (msg.equals("OK")) {
							((CustomFontButton) findViewById(R.id.getDash_button))
									.setText(Constants
											.getPreference("sign_up_title_key"));
							((CustomFontButton) findViewById(R.id.gotoLogin_button))
									.setText(Constants
											.getPreference("login_btn_key"));
							((TextView) findViewById(R.id.text_sampler))
									.setText("");
							String needHelpTitle = Constants
									.getPreference("need_help_key");
							// An empty help title keeps the label text that initializeContent
							// already underlined.
							if (!needHelpTitle.equals("")) {
								tvNeedHelp.setText(Html.fromHtml("<u>"
										+ needHelpTitle + "</u>"));
							}
							isXMLDataLoaded = true;
							((TextView) findViewById(R.id.version))
									.setText(Constants.versionToShow);
							// Runs the upgrade check that onResume could not run before the config
							// was loaded.
							WelcomeScreenActivity.this.checkForUpgrade();

						} else {
							UIOperationUtils.showDialog(
									WelcomeScreenActivity.this, msg, "Dash");
						}
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the progress dialog so it is not left attached to a window that is going away.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		isActivityShowing = false;
		//stopping BFLY matching service
        BflySDK.stop();
		
		// Resets isFromLoginScreen to false only when the whole app has gone to the background,
		// not when another of its own screens covers this one.
		if (CommonUtilities
				.isApplicationBroughtToBackground(this)) {
			Constants.savePreferences("isFromLoginScreen",
					"false");
		}

	}

	/**
	 * Runs after the upgrade check passes, or after the user closes a normal upgrade popup. It
	 * reads isFirstLoginSuccess, finishes a second launcher copy of this screen, and starts the
	 * public key request for a wallet connection. It then opens login automatically when
	 * isFirstLoginSuccess is set.
	 */
	private void executeProcessOnResumeFromUpgradeCheck() {

		this.isFirstLoginSuccess = UIOperationUtils.getBooleanPreferences(
				getApplicationContext(), "isFirstLoginSuccess");

		// A duplicate launcher instance that is not the task root finishes itself
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}

		// The extra is removed right after it is read, so a later pass through here does not
		// request the public key again for the same intent.
		if (getIntent().getBooleanExtra("isConnectingFromWallet", false))
			UserDataManager.getPublicKey(this);
		getIntent().removeExtra("isConnectingFromWallet");
		if (isFirstLoginSuccess) {
			// Timer runs its task on its own thread. The Handler, created on the calling thread,
			// brings goToLogin back to that thread after 2000 ms.
			final Handler handler = new Handler();
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				public void run() {
					handler.post(new Runnable() {

						public void run() {
							goToLogin();
						}
					});
				}
			}, 2000);

		}
	}

	/**
	 * Binds views and listeners, clears the stored user and encryption preferences plus several
	 * merchant flags, and builds the pager with carouselArray. It then registers the device for
	 * push messages when no registration id is stored yet.
	 */
	private void initializeContent() {
		tvNeedHelp = (CustomFontTextView) findViewById(R.id.need_help);
		tvNeedHelp.setText(Html.fromHtml("<u>" + tvNeedHelp.getText()
				+ "</u>"));
		tvNeedHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WelcomeScreenActivity.this,
						ContactUsHelpFAQActivity.class);
				i.putExtra("needHelp", true);
				i.putExtra("isContactUs", true);
				WelcomeScreenActivity.this.startActivityForResult(i, 0);
				WelcomeScreenActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		this.getDash = (CustomFontButton) findViewById(R.id.getDash_button);
		this.gotoLogin = (CustomFontButton) findViewById(R.id.gotoLogin_button);
		this.getDash.setOnClickListener(this);
		this.gotoLogin.setOnClickListener(this);
		this.vVideoView = (VideoView) findViewById(R.id.vv_video_view);
		this.rlVideoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);

		// Clearing current user and encryption preferences
		UserDataManager.clearPrefs(getSharedPreferences("CurrentUser",
				MODE_PRIVATE));
		UserDataManager.clearPrefs(getSharedPreferences("encryptionPreference",
				MODE_PRIVATE));
		UIOperationUtils.saveBooleanPreferences(this, "merchanttaxi", false);
		UIOperationUtils.saveBooleanPreferences(this, "merchantapp", false);
		UIOperationUtils.saveBooleanPreferences(this, "sta_merchant", false);
		UIOperationUtils.saveBooleanPreferences(this, "all_taxi", false);
		UIOperationUtils.saveBooleanPreferences(this, "mCashSingtelBill", false);
		this.pageViewText = (TextView) findViewById(R.id.text_sampler);
		currentPage = 0;
		if (currentPage == 0)
			pageViewText.setText("");

		/* Carousel Code */
		adapter = new QuickTourPagerAdapter(this.getApplicationContext(), this,
				carouselArray);
		mQuickTourPager = (ViewPager) findViewById(R.id.pager);
		mQuickTourPager.setAdapter(adapter);
		mQuickTourPager.setCurrentItem(0);

		this.isPushUpdate = getIntent().getBooleanExtra("isPushUpdate", false);
		this.isConnectingFromWallet = getIntent().getBooleanExtra(
				"isConnectingFromWallet", false);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mQuickTourPager);
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		// Marks the device as not registered on the server, so registration with the server is
		// redone after this screen.
		GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty registration id means the device has none yet and must register. Otherwise the
		// stored id is handed to DashVO.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM.

			DashVO.getInstance().setGCMRegId(regId);
		}
	}

	/**
	 * Shows the video container with media controls and streams Constants.WELCOME_VIDEO into it;
	 * stopVideo reverses the visibility.
	 */
	public void showVideo() {
		vVideoView.setVisibility(View.VISIBLE);
		rlVideoContainer.setVisibility(View.VISIBLE);
		MediaController mc = new MediaController(WelcomeScreenActivity.this);
		mc.setAnchorView(vVideoView);
		mc.setMediaPlayer(vVideoView);
		mc.show();
		Uri uri = Uri.parse(Constants.WELCOME_VIDEO);
		vVideoView.setVideoURI(uri);
		vVideoView.start();
	}

	public void stopVideo() {
		vVideoView.stopPlayback();
		vVideoView.setVisibility(View.GONE);
		rlVideoContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both buttons are disabled for 2000 ms on any tap, so a double tap cannot launch two
		// screens.
		getDash.setEnabled(false);
		gotoLogin.setEnabled(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDash.setEnabled(true);
				gotoLogin.setEnabled(true);
			}
		}, 2000);
		switch (v.getId()) {

		case R.id.getDash_button:
		
			String url = Constants.SIGNUP_URL;

			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "http://" + url;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivityForResult(browserIntent, 0);

			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.gotoLogin_button:

			// A known previous user, or a Wi-Fi connection, goes straight to login. Only a new
			// user on another network type triggers the MSISDN lookup, whose result pre-fills the
			// login screen.
			if (UserDataManager
					.getLastLoggedInUser(getApplicationContext()) != null) {
				goToLogin();
			} else {
				if (UserDataManager.getConnectedNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
					goToLogin();
				} else {
					fetchSingTelMsisdn();
					isLoginClicked = true;
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * First step of the two-request lookup. Its getSingtelMsisdnApi response carries TSI_ID, which
	 * onTaskSuccess uses for the getSubscriberMsisdnRq request.
	 */
	private void fetchSingTelMsisdn() {

		JsonDownloadTask js = new JsonDownloadTask(this,
				"http://www.portal.example/mobile/sso/redirectSite.jsp?dest=starTrek", "getSingtelMsisdnApi");
		js.setContentType("application/text");
		js.execute(new JSONObject[] { new JSONObject() });

	}

	/**
	 * Opens the login screen and passes on the push-update flag. It does nothing while the
	 * activity is not showing.
	 */
	private void goToLogin() {
		if(!isActivityShowing){
			return;
		}
		Intent i = new Intent(getApplicationContext(), DashLoginActivity.class);
		if (isPushUpdate)
			i.putExtra("isPushUpdate", true);

		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a screen started here skips the next onResume upgrade check, so it is
		// not repeated on every return.
		isComingBackFromLoginScreen = true;
	}

	/**
	 * Reads isFirstLogin from userList_withSecTokens and defaults to true when the key was never
	 * written.
	 */
	private boolean checkFirstLogin() {
		SharedPreferences savedUserPhoneList = this.getSharedPreferences(
				"userList_withSecTokens", MODE_PRIVATE);
		boolean isFirstLogin = savedUserPhoneList.getBoolean("isFirstLogin",
				true);
		return isFirstLogin;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		boolean isConnectingFromWallet = intent.getBooleanExtra(
				"isConnectingFromWallet", false);
		// A wallet connection logs in with the credentials in the new intent and marks the app
		// session active and in the foreground.
		if (isConnectingFromWallet) {
			this.doLoginFromWallet(intent);
			SharedPreferences appSessionPrefs=PreferenceManager.getDefaultSharedPreferences(this);
    		appSessionPrefs.edit().putBoolean("AppInBackground", false).putBoolean("AppSessionActive", true).commit();
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {

		// Handles responses by their root node name. Missing public key fields are skipped rather
		// than saved as null. Afterwards login opens for a push update, and otherwise the wallet
		// login is retried from the activity's intent.
		if (responseRootNode
				.equalsIgnoreCase("getPublicKeyRs")) {
			SharedPreferences keyData = getSharedPreferences(
					"userList_withSecTokens", MODE_PRIVATE);
			Editor keydataEditor = keyData.edit();
			String serverPulicKey = null;
			String cloudPublicKey = null;
			try {
				serverPulicKey = resultJson.getJSONObject(
						"getPublicKeyRs")
						.getString("serverPublicKey");
				cloudPublicKey = resultJson.getJSONObject(
						"getPublicKeyRs")
						.getString("cloudPublicKey");
			} catch (JSONException e) {

			}
			if (serverPulicKey != null)
				UIOperationUtils.saveValueToPreferenceName(

				this, "encryptionPreference",
						"serverPublicKey", serverPulicKey);
			if (cloudPublicKey != null)
				UIOperationUtils.saveValueToPreferenceName(

				this, "encryptionPreference",
						"cloudPublicKey", cloudPublicKey);
			keydataEditor.commit();
			if (isPushUpdate) {
				goToLogin();
			} else if (isConnectingFromWallet) {
				this.doLoginFromWallet(getIntent());
			}
		}

		else if (responseRootNode.equalsIgnoreCase("getSingtelMsisdnApi")) {
			String tsi_id = null;
			try {
				tsi_id = resultJson.getString("TSI_ID");
			} catch (JSONException e) {

			}
			if (tsi_id != null) {
				HashMap<String, String> reqVo = new HashMap<String, String>();
				// A TSI_ID without tel: is prefixed, so 12345 is sent as tel:12345. A value that
				// already contains tel: is sent as it is. When TSI_ID is missing, no second
				// request is made.
				if (!tsi_id.contains("tel:"))
					tsi_id = "tel:" + tsi_id;
				reqVo.put("tsi", tsi_id);
				JSONObject requestJson = JsonUtils.createRequestJson(
						"getSubscriberMsisdnRq", reqVo, null,
						null);
				JsonDownloadTask jd = new JsonDownloadTask(this,
						Constants.GET_SUBSCRIBER_MSISDN_HTTP_URL,
						"getSubscriberMsisdnRs");
				jd.execute(new JSONObject[] { requestJson });
			}

		}

		else if (responseRootNode
				.equalsIgnoreCase("getSubscriberMsisdnRs")) {
			// With the msisdn present, login opens pre-filled with it. If the field is missing,
			// login still opens without it. When Login was not the trigger, the sign-up page opens
			// instead.
			if (isLoginClicked) {
				try {
					Intent i = new Intent(getApplicationContext(),
							DashLoginActivity.class);
					String msisdn = resultJson.getJSONObject(
							"getSubscriberMsisdnRs").getString(
							"msisdn");
					i.putExtra("singtel_msisdn", msisdn);
					startActivityForResult(i, 0);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} catch (JSONException e) {
					Intent i = new Intent(getApplicationContext(),
							DashLoginActivity.class);
					startActivityForResult(i, 0);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					e.printStackTrace();
				}
			} else {
				startSignUPActivity();
			}
		}
	}

	/**
	 * Reads msisdn and pin from the Credentials bundle. The NullPointerException catch covers an
	 * intent without that bundle, and login runs only when both values are present.
	 */
	private void doLoginFromWallet(Intent intent) {
		try {
			String msisdn = intent.getBundleExtra("Credentials")
					.getString("msisdn");
			String encryptedPin = intent.getBundleExtra("Credentials")
					.getString("pin");
			if (msisdn != null && encryptedPin != null) {
				UserDataManager.doDashLogin(msisdn, encryptedPin, encryptedPin, true,
						this);
			}
		} catch (NullPointerException ex) {

		}
	}

	private void startSignUPActivity() {

		String url = Constants.SIGNUP_URL;

		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "http://" + url;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivityForResult(browserIntent, 0);

		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		// A failure at either step of the MSISDN lookup falls back to plain login, or to sign-up,
		// in the same way as a response without a usable msisdn.
		if (responseRootNode.equalsIgnoreCase("getSubscriberMsisdnRs")
				|| responseRootNode.equalsIgnoreCase("getSingtelMsisdnApi")) {
			if (isLoginClicked) {
				Intent i = new Intent(getApplicationContext(),
						DashLoginActivity.class);
				startActivityForResult(i, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				startSignUPActivity();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the Description of the carousel entry at this position. An index beyond the array
	 * raises JSONException, which is caught and leaves the previous text.
	 */
	public void showText(int position) {
		if (carouselArray != null && carouselArray.length() > 0)
			try {
				pageViewText.setText(carouselArray.getJSONObject(position)
						.getString("Description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Callback for the config load; OK means success, and any other message is shown as the error
	 * text.
	 */
	public interface LoadXMLFinished {
		public void onLoadXMLFinished(String msg);
	}

	/**
	 * Receives the kill-switch result. A null result means no data and shows a connection message.
	 * Otherwise it shows, in this order of priority, the launcher page, an upgrade popup when the
	 * server version is newer, or a maintenance popup. If none apply, it continues to
	 * executeProcessOnResumeFromUpgradeCheck.
	 */
	private KillSwithResponseListener killSwithResponseListener = new KillSwithResponseListener() {

		@Override
		public void KillSwitchResponseWithData(
				UpgradeXmlValuesModel responseData) {
			if (responseData != null) {
				if (responseData.getShowLauncherPage()) {
					Intent i = new Intent(WelcomeScreenActivity.this,
							AppLauncherActivity.class);
					i.putExtra("Message",
							responseData.getLauncerMessage());
					WelcomeScreenActivity.this.startActivityForResult(i, 0);
				} else {

					// Dots are removed and the digits scaled to one whole digit, so 2.3.1 gives
					// 231/100 = 2.31 and 2.4 gives 24/10 = 2.4. A server 2.4 therefore beats a
					// current 2.31. If either parse fails, both values stay 0 and no upgrade popup
					// is shown.
					String currentVersionStr = getResources().getString(
							R.string.cur_version_check_for_upgraged).replace(
							".", "");
					String newVersionStr = responseData.getVersion().replace(
							".", "");
					float currentVersion = 0;
					float serverVersion = 0;
					try {
						currentVersion = Float.parseFloat(currentVersionStr)
								/ (float) Math.pow(10,
										currentVersionStr.length() - 1);
						serverVersion = Float.parseFloat(newVersionStr)
								/ (float) Math
										.pow(10, newVersionStr.length() - 1);
					} catch (Exception ex) {
						currentVersion = 0;
					}

					if (serverVersion > currentVersion) {

						// show Upgrade Popup

						final Dialog dialog = new Dialog(
								WelcomeScreenActivity.this);
						dialog.setCanceledOnTouchOutside(false);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawableResource(
								R.drawable.transparent_hoder_bg);
						dialog.setContentView(R.layout.force_upgrade_popup);

						CustomFontTextView upgradeHeader = (CustomFontTextView) dialog
								.findViewById(R.id.upgrade_header);
						CustomFontTextView upgradeMessage = (CustomFontTextView) dialog
								.findViewById(R.id.upgrade_message);
						CustomFontButton upgradeButton = (CustomFontButton) dialog
								.findViewById(R.id.upgrade_ok_button);
						final ImageButton closeButton = (ImageButton) dialog
								.findViewById(R.id.ib_close_popup);

						// set header and message as per the upgradeType -
						// normal / forced

						try {
							// Normal upgrades can be closed and then continue the flow. Any other
							// type hides the close button and blocks cancel, leaving only the
							// store button. If the type is null, the exception is caught and
							// isForceUpgrade keeps its last value.
							if (responseData.getUpgradeType()
									.equalsIgnoreCase("normal")) {
								closeButton.setVisibility(View.VISIBLE);
								isForceUpgrade = false;
							} else {
								isForceUpgrade = true;
								dialog.setCancelable(false);
								closeButton.setVisibility(View.GONE);
							}
						} catch (Exception e) {

						}

						if (isForceUpgrade) {
							try {
								// Server texts may carry a literal backslash-n, which is turned
								// into a real line break. A null text is caught and leaves the
								// layout's default.
								upgradeHeader.setText(responseData
										.getUpgradeHeaderForced().replace(
												"\\n", "\n"));
							} catch (Exception e) {
							}
							try {
								upgradeMessage.setText(responseData
										.getUpgraderMessageForced().replace(
												"\\n", "\n"));
							} catch (Exception e) {
							}
						} else {
							try {
								upgradeHeader.setText(responseData
										.getUpgradeHeaderNormal().replace("\\n",
												"\n"));
							} catch (Exception e) {
							}
							try {
								upgradeMessage.setText(responseData
										.getUpgraderMessageNormal().replace(
												"\\n", "\n"));
							} catch (Exception e) {
							}
						}

						try {
							upgradeButton.setText(responseData
									.getUpgradeButtonText().replace("\\n", "\n"));
						} catch (Exception e) {
						}

						closeButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								executeProcessOnResumeFromUpgradeCheck();
							}
						});

						// Opens the store URL from the response. A missing or unparsable URL is
						// caught, and the dialog stays open.
						upgradeButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								try {
									String versionUrl = responseData
											.getStoreUrl();
									Uri uri = Uri.parse(versionUrl);
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivityForResult(goToMarket, 0);
								} catch (Exception e) {

								}

							}
						});

						dialog.show();

					} else if (responseData.getShowMaintenance()) {
						final Dialog dialog = new Dialog(
								WelcomeScreenActivity.this);
						dialog.setCanceledOnTouchOutside(false);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawableResource(
								R.drawable.transparent_hoder_bg);
						dialog.setContentView(R.layout.force_upgrade_popup);

						CustomFontTextView maintenanceHeader = (CustomFontTextView) dialog
								.findViewById(R.id.upgrade_header);
						CustomFontTextView maintenanceMessage = (CustomFontTextView) dialog
								.findViewById(R.id.upgrade_message);
						CustomFontButton upgradeButton = (CustomFontButton) dialog
								.findViewById(R.id.upgrade_ok_button);
						final ImageButton closeButton = (ImageButton) dialog
								.findViewById(R.id.ib_close_popup);

						// The maintenance popup cannot be cancelled and hides the upgrade button.
						// Its close button is the only way out, and it finishes this screen.
						dialog.setCancelable(false);
						closeButton.setVisibility(View.VISIBLE);
						upgradeButton.setVisibility(View.GONE);
						closeButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WelcomeScreenActivity.this.finish();
							}
						});
						try {
							maintenanceHeader.setText(responseData
									.getMaintenanceHeader().replace("\\n", "\n"));
						} catch (Exception e) {
						}
						try {
							maintenanceMessage.setText(responseData
									.getMaintenanceMessage()
									.replace("\\n", "\n"));
						} catch (Exception e) {
						}

						dialog.show();

					} else {
						executeProcessOnResumeFromUpgradeCheck();
					}
				}
			} else {

				KillSwitchManager
						.showBusyDialog("We're sorry but it looks like your data connection is currently unavailable. Please try again later.");
			}
		}

		@Override
		public void CarouselResponseWithData(JSONObject carouselResponseData) {
			// Fresh carousel data from the kill switch replaces the cached data and refreshes the
			// pager at once.
			carouselData = carouselResponseData;
			updateCarousel();
		}

	};

	private void checkForUpgrade() {
		if (isXMLDataLoaded) {
			// The listener is attached right after the kill-switch call, each time the check runs.
			KillSwitchManager.getInstance().callKillSwitch(
					WelcomeScreenActivity.this);
			KillSwitchManager.getInstance().setKillSwithResponseListener(
					killSwithResponseListener);
		}
	}

	/**
	 * Carousel may arrive as a single object or as an array. The object read is tried first, and
	 * the array read second. A single object is wrapped into a one-item array, so the adapter
	 * always gets a JSONArray. Any other failure is printed and leaves the pager as it was.
	 */
	private void updateCarousel() {
		Object jsonObject;
		try {
			try {
				jsonObject = carouselData.getJSONObject("root")
						.getJSONObject("Carousels")
						.getJSONObject("Carousel");
			} catch (JSONException e) {
				jsonObject = carouselData.getJSONObject("root")
						.getJSONObject("Carousels")
						.getJSONArray("Carousel");
			}
			if (jsonObject instanceof JSONArray) {
				carouselArray = (JSONArray) jsonObject;
			} else {
				JSONArray arr = new JSONArray();
				arr.put(jsonObject);
				carouselArray = arr;
			}

			adapter.setCarouselArray(carouselArray);
			adapter.notifyDataSetChanged();
			mQuickTourPager.invalidate();
			// Shows the text for the page the indicator is on, so the caption matches the
			// refreshed pages.
			this.showText(((CirclePageIndicator) mIndicator).getCurrentPage());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UIOperationUtils.saveBooleanPreferences(WelcomeScreenActivity.this, "mCashSingtelBill", false);
		try {
			// Leaving by Back deletes every saved stack-trace file and resets the handler's file
			// list, so old traces are not picked up later.
			String fileArray[] = ExceptionHandler.searchForStackTraces();
			if (fileArray != null && fileArray.length > 0) {
				for (int i = 0; i < fileArray.length; i++) {
					File file = new File(ExceptionHandler.FILES_PATH + "/"
							+ fileArray[i]);
					if (file.exists())
						file.delete();
				}
			}
			ExceptionHandler.resetFileList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//BflyCallbackInterface overrides
    @Override
    public void onReceiveMatches(ArrayList<MatchResponse> matchReponsesArray) {
    }

    @Override
    public void onReceiveMoreMatches(ArrayList<MatchResponse> matchReponsesArray) {
    }

    @Override
    public void onSenderConfirmation(MatchResponse matchReponse) {
    }

    @Override
    public void onReceiverEvent(MatchResponse matchReponse) {
    }

    @Override
    public void onErrorEvent(Object response) {
    }
}
