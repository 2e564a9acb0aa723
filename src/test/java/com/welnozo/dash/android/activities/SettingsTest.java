/*
 * Robolectric tests that drive the app's settings, profile, deals, nearby-merchant, Hong Bao,
 * sign-up, PIN and registration screens against the backend server that AppHost provides. setUp
 * builds a fresh application before each test and settle runs after it. The helpers here start
 * screens, click list rows, read view texts and pop the next started intent, while LoginTest's
 * statics log in, type into fields, tap buttons and read or dismiss message dialogs. The Hong Bao
 * test changes the server's shared state and puts it back in a finally block.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.enter;
import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static com.welnozo.dash.android.activities.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.Merchant;
import com.welnozo.dash.android.fragments.DashDealsFragment;
import com.welnozo.dash.android.fragments.NearByMerchantListFragment;
import com.welnozo.dash.android.services.RequestExecutorService;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Accounts;
import backend.BackendServer;

/** Settings, profile, deals and nearby merchants, the Hong Bao, sign-up, the PIN screens, registration. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The backend the app talks to, read from AppHost only after setUp has built the application;
	 * tests read accounts and OTPs from it.
	 */
	private BackendServer server;
	private Application app;

	/**
	 * Runs after every test so work the app left pending finishes before the next setUp builds a
	 * new application.
	 */
	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		app = AppHost.setUp(true);
		// Read after AppHost.setUp, which has to run first.
		server = AppHost.server();
	}

	/** The screen the app last asked for (left unstarted). */
	private static Intent next() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next one,
		// and a second call for a single click does not return the same intent again.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(ListView list, int position) {
		// Builds the row view from the adapter and passes the position as both position and id,
		// then idles so the click handler and anything it posts run before the caller checks the
		// result.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}

	private static String text(Activity screen, int id) {
		// Casts the view to TextView, so the id must name a TextView that exists on that screen.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The app's start up to the welcome screen, which loads the config (texts, and the server's URLs). */
	private static Activity welcome() throws Exception {
		AppHost.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Returns the activity that startup went on to, which is the welcome screen.
		return AppHost.follow();
	}

	private DashBoardSettingsActivity settings() {
		return AppHost.start(DashBoardSettingsActivity.class, new Intent(app, DashBoardSettingsActivity.class).putExtra("KEYSettings", "0"));
	}

	private SherlockFragmentActivity host(android.support.v4.app.Fragment fragment) {
		// A bare activity is enough to host the fragment, so the fragment runs without any app
		// screen around it.
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once, so the fragment's view exists before idling and before the
		// caller uses it.
		host.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle();
		return host;
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		DashBoardSettingsActivity settings = settings();
		ListView list = settings.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add((String) list.getItemAtPosition(i));
		// The clicks below rely on this order: 1 is Change PIN, 2 is Auto Top-up, 3 is Help & FAQ
		// and 4 is Contact Us.
		assertEquals(Arrays.asList("Profile", "Change PIN", "Auto Top-up", "Help & FAQ", "Contact Us"), rows);
		click(list, 1);
		Intent intent = next();
		assertEquals(DashUserPinManagerActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isChangePin", false));
		click(list, 2);
		intent = next();
		assertEquals(CasaAutoSweepActivity.class.getName(), intent.getComponent().getClassName());
		// The default is true, so assertFalse proves that the extra was sent and set to false.
		assertFalse(intent.getBooleanExtra("isAutoSweepOut", true));
		click(list, 3);
		// Help & FAQ starts an intent without isContactUs, which is what tells it apart from the
		// Contact Us row.
		assertFalse(next().hasExtra("isContactUs"));
		click(list, 4);
		intent = next();
		assertEquals(ContactUsHelpFAQActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isContactUs", false));
		settings.findViewById(R.id.home_up_layout).performClick();
		intent = next();
		assertEquals(DashHomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isPushUpdate", false));
	}

	@Test
	public void profileShowsTheDetailsAndChangesTheSecretQuestion() throws Exception {
		// Logs in first, so the profile screen shows this account's name and ID number.
		logIn(loginScreen(), "92220000", "271828");
		DashBoardSettingsActivity settings = settings();
		click(settings.getListView(), 0);
		Activity profile = AppHost.follow();
		assertTrue(profile instanceof PersonalInfoActivity);
		assertEquals("Siti Rahman", text(profile, R.id.name));
		assertEquals("S9222000D", text(profile, R.id.idNumber));
		assertFalse(profile.findViewById(R.id.email).isEnabled());
		assertEquals("In which city were you born?", text(profile, R.id.secretQuestion));
		profile.findViewById(R.id.secretQuestion).performClick();
		AppHost.idle();
		// Picks the second question, which the server is later shown to hold as "What is your
		// favourite food?".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(enter(profile, R.id.secretAnswer, "Laksa", R.id.PersonalInfo_SubmitButton));
		assertEquals("Your profile has been updated.", message());
		ok();
		assertTrue(profile.isFinishing());
		// The server keys the account by the number with 65 in front: 92220000 becomes 6592220000.
		assertEquals("What is your favourite food?", Accounts.account(server, "6592220000").getString("secretQuestion"));
		assertEquals("Laksa", Accounts.account(server, "6592220000").getString("secretAnswer"));
	}

	@Test
	public void aDealOpensTheDealMap() throws Exception {
		DashDealsFragment deals = new DashDealsFragment();
		host(deals);
		// Fills the adapter directly, so the row comes from this one deal and no request is made.
		deals.dealsAdapter.setDealItems(new JSONArray().put(new JSONObject().put("name", "1-for-1 kopi at Kopi Corner")));
		View row = deals.innerList.getAdapter().getView(0, null, deals.innerList);
		assertEquals("1-for-1 kopi at Kopi Corner", ((TextView) row.findViewById(R.id.firstLine)).getText().toString());
		deals.innerList.performItemClick(row, 0, 0);
		Activity map = AppHost.follow();
		assertTrue(map instanceof DealsMapActivity);
		assertTrue(AppHost.texts(map).contains("Deal Details"));
		map.findViewById(R.id.home_up_layout).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void nearbyMerchantsAreListedNearestFirst() throws Exception {
		welcome();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Puts the same Tampines fix on every provider, so whichever provider the fragment reads,
		// it sees that point.
		for (String provider : locations.getAllProviders()) {
			Location tampines = new Location(provider);
			tampines.setLatitude(1.3540);
			tampines.setLongitude(103.9430);
			shadowOf(locations).setLastKnownLocation(provider, tampines);
		}
		NearByMerchantListFragment nearby = new NearByMerchantListFragment();
		host(nearby);
		// Before any merchants arrive, the list shows its empty view.
		assertEquals("No Merchants found near by", ((TextView) nearby.getView().findViewById(android.R.id.empty)).getText().toString());
		// nothing in the app asks for the merchants: the request the fragment waits for, through the app's service
		app.startService(new Intent(app, RequestExecutorService.class).putExtra("url", Constants.GET_MERCHANTS_HTTP_URL)
				.putExtra("requestJson", "{\"" + Constants.JSON_GET_MERCHANTS_REQUEST + "\":{}}").putExtra("broadcast", true));
		AppHost.idle();
		ListView list = nearby.getListView();
		// Three merchants are listed, ordered by distance from the Tampines fix, so the Tampines
		// outlet comes first.
		assertEquals(3, list.getCount());
		assertEquals("Kopi Corner (Tampines)", list.getItemAtPosition(0).toString());
		assertEquals("Kopi Corner (Bedok)", list.getItemAtPosition(1).toString());
		assertEquals("Prime Taxi SHA7788K", list.getItemAtPosition(2).toString());
		assertTrue(((Merchant) list.getItemAtPosition(0)).getDistanceFromCurrentPoint() < 0.5);
		click(list, 0);
		Intent pay = next();
		assertEquals(PayforbusinessActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives the merchant's code in the "number" extra.
		assertEquals("KOPI01", pay.getStringExtra("number"));
	}

	@Test
	public void hongBaoShowsInsideItsWindowAndOffersTheShare() throws Exception {
		JSONObject free = server.state.getJSONObject("freePayment");
		// Keeps a string snapshot because the puts below change the server's object in place, and
		// the finally block rebuilds it from this snapshot.
		String saved = free.toString();
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
		// 86400000 ms is one day, so the window runs from yesterday to tomorrow in dd/MM/yy and
		// today always falls inside it.
		free.put("ShowFreePaymentButton", "true").put("FromDate", day.format(new Date(System.currentTimeMillis() - 86400000L)))
				.put("ToDate", day.format(new Date(System.currentTimeMillis() + 86400000L)));
		try {
			DashHomeActivity home = (DashHomeActivity) logIn(loginScreen(), "81234567", "192837");
			View hongBao = home.findViewById(R.id.ang_bao_container);
			assertEquals(View.VISIBLE, hongBao.getVisibility());
			hongBao.performClick();
			// Polls until the latest dialog is showing and contains the select-friend button,
			// since the dialog appears after the click rather than during it.
			assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.select_friend_button) != null));
			ShadowDialog.getLatestDialog().findViewById(R.id.select_friend_button).performClick();
			assertEquals(ContactsActivity.class.getName(), next().getComponent().getClassName());
			// what ContactsActivity leaves when the bank has sent the Hong Bao (newYearEvent), as it finishes
			Constants.dataForHongBaoToast = new JSONObject().put("destinationAccountMsisdn", "6598765432").put("status", "POSTED")
					.put("transactionTime", UserDataManager.now()).put("CNYHONGBAO", "CNYHONGBAO");
			// The flag and the data together make the home screen show the share dialog on its
			// next resume.
			Constants.shouldShowHongBaoToast = true;
			home.onResume();
			// Advances the main looper by one second, so work that the resume posted with a delay
			// runs before the dialog is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Dialog share = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) share.findViewById(R.id.share_messgae)).getText().toString()
					.startsWith("You have sent a free Hong Bao to 6598765432."));
			share.findViewById(R.id.share_button).performClick();
			AppHost.idle();
			assertFalse(share.isShowing());
			// The share dialog is still the latest one, so tapping share opened no other dialog.
			assertEquals("no Facebook session, so no feed dialog", share, ShadowDialog.getLatestDialog());
		} finally {
			// Restores the saved copy even when an assertion fails, so later tests see the
			// original free-payment settings.
			server.state.put("freePayment", new JSONObject(saved));
		}
	}

	@Test
	public void getOpensTheSignUpPageAndSignUpShowsTheWebForm() throws Exception {
		welcome().findViewById(R.id.getDash_button).performClick();
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The sign-up URL comes from the config that the welcome screen loaded.
		assertEquals("https://signup.example/registration", browser.getDataString());
		Activity signUp = AppHost.start(SignUpActivity.class, new Intent(app, SignUpActivity.class));
		WebView form = (WebView) signUp.findViewById(R.id.wv_signup);
		assertEquals("https://signup.example/registration", shadowOf(form).getLastLoadedUrl());
		WebViewClient client = shadowOf(form).getWebViewClient();
		// A terms link outside the registration pages leaves the WebView as a started intent,
		// while a path under the registration URL loads inside the form.
		client.shouldOverrideUrlLoading(form, "http://www.wallet.example/terms.html");
		assertEquals("http://www.wallet.example/terms.html", next().getDataString());
		client.shouldOverrideUrlLoading(form, "https://signup.example/registration/details");
		assertEquals("https://signup.example/registration/details", shadowOf(form).getLastLoadedUrl());
	}

	@Test
	public void createPinHandsTheNewPinOnAndValidatePinReturnsIt() throws Exception {
		welcome();
		Activity create = AppHost.start(CreatePinActivity.class, new Intent(app, CreatePinActivity.class).putExtra("msisdn", "6582223333"));
		((TextView) create.findViewById(R.id.createPin_PIN)).setText("135790");
		// With mismatched PINs, enter returns null because no screen follows, and a message dialog
		// explains why.
		assertNull(enter(create, R.id.createPin_confirmPIN, "135791", R.id.createPin_SubmitButton));
		assertEquals("The PINs do not match.", message());
		ok();
		((TextView) create.findViewById(R.id.createPin_PIN)).setText("135790");
		Activity tnc = enter(create, R.id.createPin_confirmPIN, "135790", R.id.createPin_SubmitButton);
		assertTrue(tnc instanceof TnCActivity);
		// The terms screen receives both the chosen PIN and the number from the PIN screen's
		// intent.
		assertEquals("135790", tnc.getIntent().getStringExtra("preferredPin"));
		assertEquals("6582223333", tnc.getIntent().getStringExtra("msisdn"));

		Activity validate = AppHost.start(ValidateUserPinActivity.class, new Intent(app, ValidateUserPinActivity.class));
		((TextView) validate.findViewById(R.id.validatePin_pin)).setText("246810");
		// Setting the text alone, with no submit tap, finishes the screen and returns the PIN in
		// the result.
		assertTrue(validate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
		assertEquals("246810", shadowOf(validate).getResultIntent().getStringExtra("pin"));
	}

	@Test
	public void inAppRegistrationOpensAWalletThatLogsIn() throws Exception {
		// the number signed up on the web starts at the OTP screen, on an app that has fetched no keys
		welcome();
		// No server key is stored yet, so the flow below has to work for an app that has fetched
		// no keys.
		assertNull(app.getSharedPreferences("encryptionPreference", 0).getString("serverPublicKey", null));
		Activity verify = AppHost.start(DashOtpValidationActivity.class, new Intent(app, DashOtpValidationActivity.class)
				.putExtra("signup_details", new String[] { "6582223333", "S8222333H" }));
		// Asking for a new OTP opens no screen, so tap returns null and a message confirms the
		// resend.
		assertNull(tap(verify, R.id.renew_dash_otp));
		assertEquals("A new OTP has been sent to you.", message());
		ok();
		// Types the OTP the server last recorded for this number.
		Activity form = enter(verify, R.id.Auth_code, server.lastOtp("6582223333"), R.id.Auth_Submit_Button);
		assertTrue(form instanceof PersonalInfoActivity);
		assertEquals("Lee Hui Min", text(form, R.id.name));
		// The profile form arrives filled with the details the server holds for the new number.
		assertEquals("14/07/1990", text(form, R.id.dateOfBirth));
		Activity pin = tap(form, R.id.PersonalInfo_SubmitButton);
		((TextView) pin.findViewById(R.id.createPin_PIN)).setText("135790");
		((TextView) pin.findViewById(R.id.createPin_confirmPIN)).setText("135790");
		// Once both PIN fields hold the same six digits, the submit button is enabled.
		assertTrue(pin.findViewById(R.id.createPin_SubmitButton).isEnabled());
		Activity tnc = tap(pin, R.id.createPin_SubmitButton);
		Activity success = tap(tnc, R.id.tnc_Submit_Button);
		assertTrue(success instanceof SuccessInfoActivity);
		JSONObject account = Accounts.account(server, "6582223333");
		// The server account now holds the PIN chosen in the app and the email from the profile
		// form.
		assertEquals("135790", account.getString("pin"));
		assertEquals(3, account.getInt("registrationLevel"));
		assertEquals("huimin.lee@mail.example", account.getJSONObject("profile").getString("email"));
		Activity home = tap(success, R.id.successInfo_Submit_Button);
		assertTrue(home instanceof DashHomeActivity);
		// The default is -1, so a result of 0 proves that the home screen was given a balance of
		// zero; the delta of 0 asks for an exact match.
		assertEquals(0, home.getIntent().getDoubleExtra("Balance", -1), 0);
	}
}
