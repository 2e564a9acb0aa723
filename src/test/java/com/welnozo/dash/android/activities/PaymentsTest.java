/*
 * Covers the customer's payment screens end to end against the backend server. These are paying
 * friends by amount and then a contact, typed number or recent entry; the festive free Hong Bao;
 * and pairing with a nearby phone through the server's matching service. They also include finding
 * merchants by place or code and paying a counter, QR and typed counter codes, phone-bill top-up,
 * and screens that other programs start. Contacts serves a fixed phone book from an in-memory
 * SQLite table. setUp snapshots the server's state as JSON, settle writes its keys back, and moved
 * compares balances with that snapshot, so each test measures only its own payments.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jwetherell.quick_response_code.CaptureActivity;
import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.MultiDirectionSlidingDrawer;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.fragments.ManualPaymentFragment;
import com.welnozo.dash.android.fragments.PullToRefreshListFragment;
import com.welnozo.dash.android.fragments.QrCodeProcessorFragment;
import com.welnozo.dash.android.utils.UIOperationUtils;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import backend.Accounts;
import backend.BackendServer;

/** Paying friends and merchants, Hong Bao, proximity pay, QR pay, top-up by phone bill, the quick-pay screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * The consumer account that pays in every test, in its 65-prefixed form.
	 */
	private static final String PAYER = "6581234567";
	private BackendServer server;

	/** The host's contacts: the phone book the contacts provider serves, queried with the app's own SQL. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds contact id, display name, number and type code. Ids repeat for people
		 * with several numbers, and the number formats differ (spaces, +65, parentheses, dashes).
		 * Type codes follow ContactsContract: 1 home, 2 mobile, 3 work.
		 */
		private static final Object[][] PEOPLE = { { 1, "Mei Ling", "9876 5432", 2 }, { 2, "Raj Kumar", "+65 9123 0000", 2 },
				{ 2, "Raj Kumar", "6123 4567", 1 }, { 3, "Siti Rahman", "92220000", 2 }, { 3, "Siti Rahman", "(65) 9482-7361", 3 },
				{ 4, "Uncle Tan", "6789 0123", 1 } };
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that lives only as long as this provider.
			db = SQLiteDatabase.create(null);
			// Column names follow ContactsContract's data1 and data2, so the app's projections and
			// selections find them.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
			for (Object[] row : PEOPLE) {
				ContentValues values = new ContentValues();
				values.put("contact_id", (Integer) row[0]);
				values.put("display_name", (String) row[1]);
				values.put("data1", (String) row[2]);
				values.put("data2", (Integer) row[3]);
				db.insert("data", null, values);
			}
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone lookups keep only the digits of the last path segment. They match the last 8
			// digits of each stored number after removing spaces, dashes, parentheses and plus
			// signs. For "+65 9482 7361" the digits are 6594827361 and the key is 94827361, which
			// matches the stored "(65) 9482-7361". A key shorter than 8 digits is used whole.
			if (uri.getPathSegments().get(0).equals("phone_lookup")) {
				String digits = uri.getLastPathSegment().replaceAll("\\D", "");
				return db.query("data", projection, "substr(replace(replace(replace(replace(replace(data1,' ',''),'-',''),'(',''),')',''),'+',''),-8) = ?",
						new String[] { digits.substring(Math.max(0, digits.length() - 8)) }, null, null, null);
			}
			// For any other URI the path is ignored, and the app's own selection, arguments and
			// sort run against the one table.
			return db.query("data", projection, selection, args, null, null, sort);
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: type and the write methods answer null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The server's state as JSON text, taken in setUp before any payment.
	 */
	private String saved;

	/** Puts the server's state back as it was, for the other tests. */
	@After
	public void settle() throws Exception {
		AppHost.settle();
		// Only keys present at setUp are written back; a key added during the test stays.
		JSONObject state = new JSONObject(saved);
		for (Iterator<String> keys = state.keys(); keys.hasNext();) {
			String key = keys.next();
			server.state.put(key, state.get(key));
		}
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		server = AppHost.server();
		// Taken after AppHost.setUp and before login, so moved counts every payment in the test.
		saved = server.state.toString();
		// Registers Contacts under the contacts authority, so queries on ContactsContract URIs
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// ShadowMediaPlayer looks up media info for each data source; this supplies an empty one
		// for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled so the app's location requests are accepted and later receive
		// the fixes that here simulates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static Intent next() {
		// Each call takes one started intent off the queue, so tests call it once per expected
		// start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** From the home screen's pay-friends button to the pay-a-friend screen. */
	private static PayforfriendActivity payFriend(Activity home) throws Exception {
		home.findViewById(R.id.ctv_take_pay_friends).performClick();
		AppHost.idle();
		// Advancing the main looper by a second runs delayed posts before follow is asked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (PayforfriendActivity) AppHost.follow();
	}

	/** Types the amount and presses Done; answers the alert it raised (closed), or null. */
	private static String amount(Activity pay, int field, String amount) {
		TextView text = (TextView) pay.findViewById(field);
		// A null amount leaves the prefilled text as it is.
		if (amount != null)
			text.setText(amount);
		// The Done action runs the screen's amount check; a second of looper time and the idle let
		// its outcome show.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.idle();
		// No alert means the amount was accepted; otherwise the alert's text is read and the alert
		// closed.
		if (LoginTest.dialog() == null)
			return null;
		String message = message();
		ok();
		return message;
	}

	/** Types text into the field one key at a time, as a person does. */
	private static void type(TextView field, String text) {
		// Appending one character at a time fires text watchers once per key, as typing would.
		field.setText("");
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
		AppHost.idle();
	}

	/** Taps the list's row that shows text. */
	private static void pick(ListView list, String text) {
		// Rows are matched by the item's string form, and the position doubles as the id. With no
		// match, the AssertionError reports the row count.
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).equals(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppHost.idle();
				return;
			}
		throw new AssertionError(text + " not in " + list.getCount() + " rows");
	}

	private static String tapForMessage(Activity screen, int button) {
		screen.findViewById(button).performClick();
		AppHost.idle();
		// Requires an alert to be showing; message throws otherwise.
		String message = message();
		ok();
		return message;
	}

	private JSONObject lastTransaction() throws Exception {
		JSONArray all = server.state.getJSONArray("transactions");
		// Payments append to the array, so the last element is the newest.
		return all.getJSONObject(all.length() - 1);
	}

	/** How much the account's balance moved since the test began (other tests may have moved it before). */
	private double moved(String msisdn) throws Exception {
		JSONArray accounts = new JSONObject(saved).getJSONArray("accounts");
		// The loop has no bound: a number absent from the snapshot ends in a JSONException. The
		// result is rounded to cents to drop floating-point noise, so a balance going from 100.00
		// to 87.50 gives -12.5.
		for (int i = 0;; i++)
			if (accounts.getJSONObject(i).getString("msisdn").equals(msisdn))
				return Math.round((now(msisdn) - accounts.getJSONObject(i).getDouble("balance")) * 100) / 100.0;
	}

	private double now(String msisdn) throws Exception {
		return Accounts.account(server, msisdn).getDouble("balance");
	}

	/** The account's balance as the app shows it. */
	private String shown(String msisdn) throws Exception {
		// Locale.ENGLISH keeps the decimal point a dot, so 87.5 shows as "$87.50".
		return String.format(Locale.ENGLISH, "$%.2f", now(msisdn));
	}

	@Test
	public void paysAFriendFromContactsATypedNumberOrTheRecentList() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		PayforfriendActivity pay = payFriend(home);
		// $1000 exceeds the limit and $0 is refused; $200 is accepted with no alert.
		assertEquals("The amount is above the maximum allowed.", amount(pay, R.id.bfly_amountwrite, "$1000"));
		assertEquals("Please enter an amount greater than $0.00.", amount(pay, R.id.bfly_amountwrite, "$0"));
		assertNull(amount(pay, R.id.bfly_amountwrite, "$200"));
		// An accepted amount raises the swipe tip dialog after a delay, so the test waits for it.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(AppHost.texts(pay).contains("Swipe coin across both phone screens"));
		ShadowDialog.getLatestDialog().findViewById(R.id.chkbox).performClick(); // don't show it again
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_close_popup).performClick();
		((MultiDirectionSlidingDrawer) pay.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		ListView contacts = (ListView) pay.findViewById(android.R.id.list);
		assertEquals(3, contacts.getCount()); // Singapore mobile numbers only
		TextView search = (TextView) pay.findViewById(R.id.contacts_search);
		// A typed number offers a "Pay to" row once the filter has run.
		type(search, "71234567");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(pay).contains(" Pay to 71234567")));
		// This number is offered but refused on tapping.
		assertEquals("Please enter a valid Singtel mobile number.", tapForMessage(pay, R.id.ctv_pay_to_number));
		type(search, "93330000");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(pay).contains(" Pay to 93330000")));
		pay.findViewById(R.id.ctv_pay_to_number).performClick();
		// 93330000 is accepted as a recipient, but the payer's balance cannot cover $200.
		assertEquals("You do not have enough mCash for this payment.", tapForMessage(pay, R.id.renew_dash_otpcus));
		pay.findViewById(R.id.cancel_payforfriend).performClick();
		pay.findViewById(R.id.dummy_home_up_layout_back).performClick(); // back to the amount
		// After cancelling and going back, a smaller amount is entered.
		assertNull(amount(pay, R.id.bfly_amountwrite, "$12.50"));
		((MultiDirectionSlidingDrawer) pay.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		type(search, "mei");
		// The name search is case-insensitive and leaves one contact.
		assertTrue(AppHost.waitFor(() -> contacts.getCount() == 1));
		pick(contacts, "Mei Ling");
		pay.findViewById(R.id.enter_msg).performClick();
		// The note dialog's custom view is an EditText; its positive button saves the note.
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("Lunch");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		String paid = tapForMessage(pay, R.id.renew_dash_otpcus);
		// The success message names the contact and the contact's 8-digit number, the balance as
		// the server now holds it, and the id of the newest transaction.
		assertEquals("You have paid $12.50 to Mei Ling / 98765432. Your new mCash balance is " + shown(PAYER) + ". Transaction ID: "
				+ lastTransaction().get("id"), paid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the coin flies off
		Intent back = next();
		assertEquals(DashHomeActivity.class.getName(), back.getComponent().getClassName());
		// The home screen receives the new balance as the Balance extra.
		assertEquals(now(PAYER), back.getDoubleExtra("Balance", 0), 0);
		// The payer is down 12.50 and the payee up 12.50.
		assertEquals(-12.5, moved(PAYER), 0);
		assertEquals(12.5, moved("6598765432"), 0);
		// The server stores the note prefixed with the payer's number in parentheses.
		assertEquals("(6581234567) Lunch", lastTransaction().getString("originalMessage"));
		assertEquals("6598765432", lastTransaction().getString("destinationAccountMsisdn"));

		PayforfriendActivity again = payFriend(home);
		ListView recent = (ListView) again.findViewById(R.id.list_recent);
		// The friend just paid appears once in the recent list.
		assertEquals(1, recent.getCount());
		assertNull(amount(again, R.id.bfly_amountwrite, "$5"));
		((MultiDirectionSlidingDrawer) again.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		// Picking the recent entry fills in the recipient without a search.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		assertTrue(AppHost.texts(again).containsAll(Arrays.asList("Mei Ling", "$5")));
		again.findViewById(R.id.enter_msg).performClick();
		note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("Kopi 咖啡");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Paid from the recent list, the message shows the 65-prefixed number.
		assertTrue(tapForMessage(again, R.id.renew_dash_otpcus).startsWith("You have paid $5.00 to Mei Ling / 6598765432."));
		// Cumulative for the payee: 12.50 + 5.00 = 17.50.
		assertEquals(17.5, moved("6598765432"), 0);
		// A note with non-ASCII characters reaches the server unchanged.
		assertEquals("(6581234567) Kopi 咖啡", lastTransaction().getString("originalMessage"));
	}

	@Test
	public void sendsAFreeHongBaoToAContactInTheFestiveWindow() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
		// The free-payment window runs from yesterday to tomorrow in dd/MM/yy, with 86400000 ms
		// being one day, so today falls inside. The flag is the string "true".
		server.state.getJSONObject("freePayment").put("ShowFreePaymentButton", "true")
				.put("FromDate", day.format(new Date(System.currentTimeMillis() - 86400000L)))
				.put("ToDate", day.format(new Date(System.currentTimeMillis() + 86400000L)));
		DashHomeActivity home = (DashHomeActivity) logIn(loginScreen(), "81234567", "192837");
		home.findViewById(R.id.ang_bao_container).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.chkbox).performClick(); // don't show it again
		ShadowDialog.getLatestDialog().findViewById(R.id.select_friend_button).performClick();
		Activity contacts = AppHost.follow();
		TextView search = (TextView) contacts.findViewById(R.id.contacts_search);
		type(search, "81234567");
		// The payer's own number is refused.
		assertEquals("You can not pay yourself.", tapForMessage(contacts, R.id.ctv_pay_to_number));
		hongBaoToSiti(contacts, "siti");
		assertTrue(contacts.isFinishing());
		// A free Hong Bao moves a fixed 1.88 to the chosen work number.
		assertEquals(1.88, moved("6594827361"), 0);
		assertEquals("A free Hong Bao from Ah Kow Tan", lastTransaction().getString("originalMessage"));
		// onResume by hand, then two seconds of looper time, reloads the home screen's Hong Bao
		// section.
		home.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.containsAll(Arrays.asList("Free Hong Bao", "Siti Rahman", "Free")));
		assertTrue(texts.toString().contains("You have sent a free Hong Bao to Siti Rahman."));
		home.findViewById(R.id.ang_bao_container).performClick();
		// A second attempt for the same friend, searched by full name, is refused and moves
		// nothing.
		hongBaoToSiti(AppHost.follow(), "siti rahman");
		assertEquals("You have already sent this friend a free Hong Bao.", message());
		assertEquals(1.88, moved("6594827361"), 0);
	}

	/** Picks Siti Rahman, searched by name, in the Hong Bao contacts and her second (work) number. */
	private static void hongBaoToSiti(Activity contacts, String name) {
		// The search runs first, so the filtered list holds the row that pick looks for.
		type((TextView) contacts.findViewById(R.id.contacts_search), name);
		pick((ListView) contacts.findViewById(android.R.id.list), "Siti Rahman");
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_numer_listview);
		// The contact has two numbers; position 1, the second, is clicked with a null view.
		assertEquals(2, numbers.getCount());
		numbers.performItemClick(null, 1, 1);
		AppHost.idle();
	}

	/** The device is at Tampines Mall, as its location providers report. */
	private static void here() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(1.35252);
		location.setLongitude(103.94476);
		location.setAccuracy(10);
		// The fix carries the current time.
		location.setTime(System.currentTimeMillis());
		// Idling before and after lets pending location requests register and then handle the fix.
		AppHost.idle();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		AppHost.idle();
	}

	/** Another phone, with msisdn's wallet at the same place, calls the pairing service. */
	private JSONObject phone(String msisdn, String query) throws Exception {
		// The server listens on the local port. udid is the msisdn in Base64, and the coordinates
		// equal those that here reports, so both phones stand at one place.
		URL url = new URL("http://127.0.0.1:" + server.port + "/MatchingService/default.aspx?ver=ST0&x=103.94476&y=1.35252&udid="
				+ Base64.getEncoder().encodeToString(msisdn.getBytes()) + "&" + query);
		String reply = new String(url.openStream().readAllBytes(), "UTF-8");
		// The service replies with either a JSON array, whose first element is used, or a single
		// object.
		return reply.startsWith("[") ? new JSONArray(reply).getJSONObject(0) : new JSONObject(reply);
	}

	/** A finger pressed on view at (x, y), moved to (toX, toY) and lifted. */
	private static void swipe(View view, float x, float y, float toX, float toY) {
		// Events share the down time t. Five moves at 20 ms steps cover equal fifths of the path,
		// and the lift comes at t + 120. From x 100 to 300, the moves fall at 140, 180, 220, 260
		// and 300.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
		AppHost.idle();
	}

	@Test
	public void flingsTheCoinToANearbyPhoneAndReceivesBySwipe() throws Exception {
		DashHomeActivity home = (DashHomeActivity) logIn(loginScreen(), "81234567", "192837");
		PayforfriendActivity pay = payFriend(home);
		here();
		// The other phone registers to receive under request B1 first; its Receiverid is needed to
		// confirm later.
		String receiver = phone("6591230000", "action=receive&reqid=B1").getString("Receiverid");
		assertNull(amount(pay, R.id.bfly_amountwrite, "$3"));
		int width = pay.getWindowManager().getDefaultDisplay().getWidth();
		// A swipe from the middle to 20 px short of the right edge flings the coin.
		swipe(pay.findViewById(R.id.drag_layout), width / 2, 300, width - 20, 300); // to the right edge
		assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("Raj Kumar", "$3"))); // the phone found nearby
		pay.findViewById(R.id.renew_dash_otpcus).performClick();
		AppHost.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the coin flies off
		// Paying returns the app to home.
		assertEquals(DashHomeActivity.class.getName(), next().getComponent().getClassName());
		// The receiver's balance has moved before it confirms.
		assertEquals(3, moved("6591230000"), 0);
		// Confirming answers SUCCESS with the amount as "3" and the sender in Base64, read with
		// the MIME decoder.
		JSONObject received = phone("6591230000", "action=rconfirm&reqid=B1&receiverid=" + receiver);
		assertEquals("SUCCESS", received.getString("Msg"));
		assertEquals("3", received.getString("Amount"));
		assertEquals("6581234567", new String(Base64.getMimeDecoder().decode(received.getString("Userid"))));

		// Pausing the pay screen and resuming home makes home the screen that listens for a swipe.
		pay.onPause(); // back on the home screen, a swipe gets ready to receive
		home.onResume();
		here();
		// A swipe on the decor view readies this phone to receive.
		swipe(home.getWindow().getDecorView(), 100, 400, 300, 400);
		// The other phone sends under B2 and is matched with this one.
		JSONObject match = phone("6598765432", "action=send&reqid=B2");
		assertEquals("6581234567", new String(Base64.getMimeDecoder().decode(match.getString("Userid"))));
		// Confirming with amount 4.5 and the match id completes the transfer; after a second, home
		// shows $4.50.
		assertEquals("MATCH_CONFIRMED", phone("6598765432", "action=sconfirm&reqid=B2&amount=4.5&msg=0&matchid="
				+ match.getString("Matchid")).getString("Msg"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.idle();
		assertEquals("$4.50", ((TextView) home.findViewById(R.id.received_noti_amount)).getText().toString());
	}

	/** The texts a person sees in the list's row at position. */
	private static List<String> row(ListView list, int position) {
		// Builds the row from the adapter and keeps the texts of whichever of the four views
		// exist, in this fixed order.
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.tv_merchantName, R.id.ctv_merchant_adress, R.id.ctv_distance_txt, R.id.ctv_merchant_counter })
			if (row.findViewById(id) != null)
				texts.add(((TextView) row.findViewById(id)).getText().toString());
		return texts;
	}

	/** From the home screen's pay-a-business button to the merchant finder, at Tampines Mall. */
	private static PaytoMerchant payBusiness(Activity home) throws Exception {
		home.findViewById(R.id.ctv_take_pay_business).performClick();
		AppHost.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PaytoMerchant merchants = (PaytoMerchant) AppHost.follow();
		// Location is simulated after the screen opens, so its request receives the fix.
		here();
		return merchants;
	}

	private static void tapRow(ListView list, int position) {
		// The position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}

	@Test
	public void findsNearbyMerchantsAndPaysACountersPendingBill() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		PaytoMerchant merchants = payBusiness(home);
		// The list sits inside the pull-to-refresh fragment.
		ListView list = ((PullToRefreshListFragment) merchants.getSupportFragmentManager().findFragmentById(R.id.merchant_fragment))
				.getPullToRefreshListView().getRefreshableView();
		// Rows 1 and 2 are compared: the merchant at the device's own spot is 0 m away, the next
		// 312 m.
		assertEquals(Arrays.asList("Kopi Corner (Tampines)", "4 Tampines Central 5, #01-23 Tampines Mall", "0 m"), row(list, 1));
		assertEquals(Arrays.asList("Kaya Toast House (Tampines Hub)", "1 Tampines Walk, #01-05 Our Tampines Hub", "312 m"), row(list, 2));
		tapRow(list, 1);
		Activity counters = AppHost.follow();
		ListView counterList = (ListView) counters.findViewById(R.id.lv_merchant_counter);
		// The first counter's row shows only its alias.
		assertEquals(Arrays.asList("KOPI01"), row(counterList, 0));
		tapRow(counterList, 1);
		// Tapping the second counter shows its pending bill of $6.40.
		assertTrue(AppHost.texts(counters).containsAll(Arrays.asList("KOPI02 - Kopi Corner (Tampines)", "$6.40")));
		// A confirm alert comes first; after ok, the payment's own message follows.
		assertEquals("You are paying Kopi Corner (Tampines) (counter KOPI02) $6.40. Proceed?", tapForMessage(counters, R.id.renew_dash_otpcus));
		assertEquals("You have paid $6.40. Your new mCash balance is " + shown(PAYER) + ". Transaction ID: " + lastTransaction().get("id"), message());
		ok();
		assertEquals(now(PAYER), next().getDoubleExtra("Balance", 0), 0);
		// The bill's money reaches account 6581113333.
		assertEquals(6.4, moved("6581113333"), 0);
		assertEquals("KOPI02", lastTransaction().getString("destinationCounterAlias"));
		tapRow(counterList, 1); // paid: no bill waits at the counter any more, so its amount is entered
		// The intent that tapping the paid counter started.
		Intent amount = next();
		assertEquals(PayforbusinessActivity.class.getName(), amount.getComponent().getClassName());
		assertEquals("KOPI02", amount.getStringExtra("counterAlias"));
	}

	@Test
	public void paysACounterAnEnteredAmountFoundByItsCode() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		PaytoMerchant merchants = payBusiness(home);
		TextView code = (TextView) merchants.findViewById(R.id.cet_search_merchant_code);
		code.setText("NOPE99");
		// The search IME action looks the code up; an unknown code raises a popup with its own
		// close button.
		code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.idle();
		assertTrue(AppHost.texts(merchants).containsAll(Arrays.asList("Merchant code not found.", "Please enter the code again.")));
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_close_popup).performClick();
		code.setText("KAYA01");
		// A known code searched with the button opens that merchant's counters.
		merchants.findViewById(R.id.ib_search_merchant_code_tbn).performClick();
		AppHost.idle();
		Activity counters = AppHost.follow();
		assertTrue(AppHost.texts(counters).containsAll(Arrays.asList("Kaya Toast House (Tampines Hub)", "KAYA01")));
		tapRow((ListView) counters.findViewById(R.id.lv_merchant_counter), 0);
		Activity pay = AppHost.follow();
		// Business payments apply their own amount checks.
		assertEquals("The amount is above the maximum allowed.", amount(pay, R.id.bfly_bus_amountwrite, "$999"));
		assertEquals("Please enter an amount greater than $0.00.", amount(pay, R.id.bfly_bus_amountwrite, "$0"));
		assertNull(amount(pay, R.id.bfly_bus_amountwrite, "$8.80"));
		assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("KAYA01 - Kaya Toast House (Tampines Hub)",
				"1 Tampines Walk, #01-05 Our Tampines Hub", "$8.80")));
		String paid = tapForMessage(pay, R.id.renew_dash_otpcus);
		assertEquals("You have paid $8.80. Your new mCash balance is " + shown(PAYER) + ". Transaction ID: " + lastTransaction().get("id"), paid);
		assertEquals(now(PAYER), next().getDoubleExtra("Balance", 0), 0);
		assertEquals(8.8, moved("6581114444"), 0);
		assertEquals("KAYA01", lastTransaction().getString("destinationCounterAlias"));
	}

	/** The fragment on its own in a plain (Sherlock) fragment activity. */
	private static Fragment host(Fragment fragment) {
		// setup() takes the host through create, start and resume.
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running pending transactions now makes getView non-null for the caller.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void paysByScanningACountersQrCodeOrTypingItsCode() throws Exception {
		logIn(loginScreen(), "81234567", "192837");
		Fragment qr = host(new QrCodeProcessorFragment());
		qr.getView().findViewById(R.id.qr_scan).performClick();
		// The scan button starts a camera intent, which is taken off the queue here.
		Intent scan = next();
		// The capture screen starts with that request plus a QR_content extra, and its result is
		// handed to the fragment's host as the system would.
		Activity camera = AppHost.start(CaptureActivity.class, new Intent(scan).putExtra("QR_content", "http://KOPI,KOPI01,4.20"));
		shadowOf(qr.getActivity()).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		AppHost.idle();
		Activity pay = AppHost.follow();
		// With null, the amount the code carried is confirmed.
		assertNull(amount(pay, R.id.bfly_bus_amountwrite, null)); // the code's amount
		assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("KOPI01 - KOPI", "$4.2")));
		assertTrue(tapForMessage(pay, R.id.renew_dash_otpcus).startsWith("You have paid $4.20. Your new mCash balance is " + shown(PAYER)));
		assertEquals(4.2, moved("6581112222"), 0);

		Fragment manual = host(new ManualPaymentFragment());
		// An empty counter code is refused, and then the payer's own number.
		assertEquals("Please enter a valid counter ID.", tapForMessage(manual.getActivity(), R.id.merchent_Submit_Button));
		((TextView) manual.getView().findViewById(R.id.merchent_code)).setText("81234567");
		assertEquals("You can not pay yourself.", tapForMessage(manual.getActivity(), R.id.merchent_Submit_Button));
		((TextView) manual.getView().findViewById(R.id.merchent_code)).setText("KOPI02");
		// KOPI02 opens the amount screen directly.
		manual.getView().findViewById(R.id.merchent_Submit_Button).performClick();
		pay = AppHost.follow();
		assertNull(amount(pay, R.id.bfly_bus_amountwrite, "$2"));
		assertTrue(tapForMessage(pay, R.id.renew_dash_otpcus).startsWith("You have paid $2.00. Your new mCash balance is " + shown(PAYER)));
		assertEquals(2, moved("6581113333"), 0);

		// the pay-a-number form takes a counter code too, with the amount a code gave
		Activity form = AppHost.start(EnterPaymentActivity.class, new Intent().putExtra("number", "KOPI01").putExtra("name", "Kopi Corner")
				.putExtra("qr_amount", 3.0));
		// Submitting shows the confirmation with payer, counter and amount.
		form.findViewById(R.id.p2p_submitButton).performClick();
		assertTrue(AppHost.texts(form).containsAll(Arrays.asList("6581234567", "KOPI01", "3.0", "$0.00", "Confirm Payment")));
		String paid = tapForMessage(form, R.id.payment_confirm_submit);
		assertEquals("You have paid $3.00 to Kopi Corner. Your new mCash balance is " + shown(PAYER) + ". Transaction ID: " + lastTransaction().get("id"), paid);
		// Worked: the first merchant got 4.20 by QR and 3.00 by form, 7.20 in all; the payer paid
		// 4.20 + 2.00 + 3.00 = 9.20.
		assertEquals(7.2, moved("6581112222"), 0);
		assertEquals(-9.2, moved(PAYER), 0);
	}

	/** Submits the move-money screen, enters nric on the bill number screen it opens and hands its result back. */
	private static Activity billTopUp(Activity move, String nric) {
		move.findViewById(R.id.casa_submitButton).performClick();
		AppHost.idle();
		// The move screen starts the bill number screen for a result; the test starts it with that
		// same intent.
		Intent request = next();
		Activity bill = AppHost.start(BillNumberEntryActivity.class, request);
		assertTrue(AppHost.texts(bill).containsAll(Arrays.asList("81234567", "Top Up via Phone Bill")));
		// The recipient field holds the payer's number and cannot be edited.
		assertFalse(bill.findViewById(R.id.billNumber_enterRecipientNumber).isEnabled());
		((TextView) bill.findViewById(R.id.billNumber_enterRecipientNRIC)).setText(nric);
		bill.findViewById(R.id.billNumber_enterRecipientNumber_submit_button).performClick();
		AppHost.idle();
		// Only a finished bill screen has a result to hand back; a refusal keeps it open with an
		// alert.
		if (bill.isFinishing()) {
			shadowOf(move).receiveResult(request, shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
			AppHost.idle();
		}
		return bill;
	}

	@Test
	public void topsUpByPhoneBillWithTheNumberAndNric() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		Activity move = AccountSecurityTest.menu(home, "Move");
		((Spinner) move.findViewById(R.id.casa_topup_sourceList)).setSelection(1); // from the phone bill
		AppHost.idle();
		// Chooses the $10 amount.
		move.findViewById(R.id.casa_cash_rb_10).performClick();
		// First an empty NRIC, then one that does not match the number, then a lower-case matching
		// NRIC, which is accepted.
		billTopUp(move, "");
		assertEquals("Please enter a valid NRIC.", message());
		ok();
		billTopUp(move, "S9876543B");
		assertEquals("The mobile number and NRIC do not match our records.", message());
		ok();
		billTopUp(move, "s8123456a");
		assertTrue(message().endsWith("Your new mCash balance is " + shown(PAYER) + ". Transaction ID: " + lastTransaction().get("id")));
		// The top-up is recorded as a bill transaction and adds 10 to the payer.
		assertEquals("Singtel Bill", lastTransaction().getString("brandName"));
		assertEquals(10, moved(PAYER), 0);
	}

	/** Enters the amount on the pay-a-number form, confirms and answers the payment's message. */
	private static String payByForm(Activity form, String amount) {
		((TextView) form.findViewById(R.id.p2p_enterAmount)).setText(amount);
		// Submitting opens the confirmation, whose button pays.
		form.findViewById(R.id.p2p_submitButton).performClick();
		AppHost.idle();
		return tapForMessage(form, R.id.payment_confirm_submit);
	}

	@Test
	public void quickPayAndTheScreensOtherProgramsStart() throws Exception {
		logIn(loginScreen(), "81234567", "192837");
		// Started with an empty intent after login.
		Activity quick = AppHost.start(QuickPayManagerActivity.class, new Intent());
		ListView contacts = (ListView) quick.findViewById(android.R.id.list);
		assertEquals(2, contacts.getCount()); // its own filter leaves out numbers spaced after +65
		pick(contacts, "Siti Rahman");
		ListView numbers = (ListView) quick.findViewById(R.id.contactDetailsList);
		assertEquals(1, numbers.getCount()); // nor does it take (65) 9482-7361
		assertTrue(AppHost.texts(quick).containsAll(Arrays.asList("Mobile", "92220000")));
		// Tapping the number opens the pay-a-number form.
		tapRow(numbers, 0);
		Activity form = AppHost.follow();
		assertTrue(payByForm(form, "2.5").startsWith("You have paid $2.50 to Siti Rahman. Your new mCash balance is " + shown(PAYER)));
		assertEquals(2.5, moved("6592220000"), 0);

		// person_details carries the contact id as a string, then the name.
		Activity person = AppHost.start(ContactPersonNumberListActivity.class,
				new Intent().putExtra("person_details", new String[] { "2", "Raj Kumar" }));
		ListView list = (ListView) person.findViewById(R.id.person_phoneNumber_List);
		// Row 0 is the contact's spaced +65 number, listed as 6591230000.
		assertEquals(Arrays.asList("6591230000"), Arrays.asList(list.getItemAtPosition(0)));
		tapRow(list, 0);
		assertTrue(payByForm(AppHost.follow(), "1").startsWith("You have paid $1.00 to Raj Kumar."));
		assertEquals(1, moved("6591230000"), 0);

		ContactObject number = new ContactObject();
		number.setContactName("Mei Ling");
		number.setNumber("98765432");
		number.setType("Mobile");
		Activity detail = AppHost.start(ContactDetailActivity.class, new Intent().putExtra("detailsObj", new ArrayList<ContactObject>(Arrays.asList(number))));
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Mobile", "98765432")));
		tapRow((ListView) detail.findViewById(R.id.contactDetailsList), 0);
		// Picking a number finishes the screen and sets the cotactdetails preference.
		assertTrue(detail.isFinishing());
		assertTrue(UIOperationUtils.getBooleanPreferences(detail, "cotactdetails"));

		// Started as a push would start it, with the message and the isInHomePage flag.
		Activity dialog = AppHost.start(DilaogActivity.class, new Intent().putExtra("dialog_content", "You have received $5.00.")
				.putExtra("isInHomePage", true));
		assertTrue(AppHost.texts(dialog).contains("You have received $5.00."));
		dialog.findViewById(R.id.dialog_ok_button).performClick();
		// With isInHomePage true, OK starts home with isPushUpdate set.
		Intent home = next();
		assertEquals(DashHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isPushUpdate", false));
		assertTrue(dialog.isFinishing());
	}
}
