package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.MultiDirectionSlidingDrawer;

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

import java.time.Duration;
import java.util.Arrays;

import backend.Accounts;
import backend.BackendServer;

/** P1-P9: paying friends and merchants, Hong Bao, proximity pay, QR pay, top-up by phone bill, the quick-pay screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	private BackendServer server;

	/** The host's contacts: the phone book the contacts provider serves, queried with the app's own SQL. */
	public static class Contacts extends ContentProvider {
		private static final Object[][] PEOPLE = { { 1, "Mei Ling", "9876 5432", 2 }, { 2, "Raj Kumar", "+65 9123 0000", 2 },
				{ 2, "Raj Kumar", "6123 4567", 1 }, { 3, "Siti Rahman", "92220000", 2 }, { 3, "Siti Rahman", "(65) 9482-7361", 3 },
				{ 4, "Uncle Tan", "6789 0123", 1 } };
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
			for (Object[] row : PEOPLE) {
				ContentValues values = new ContentValues();
				values.put("contact_id", (Integer) row[0]);
				values.put("display_name", (String) row[1]);
				values.put("data1", (String) row[2]);
				values.put("data2", (Integer) row[3]);
				db.insert("data", null, values);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPathSegments().get(0).equals("phone_lookup")) {
				String digits = uri.getLastPathSegment().replaceAll("\\D", "");
				return db.query("data", projection, "substr(replace(replace(replace(replace(replace(data1,' ',''),'-',''),'(',''),')',''),'+',''),-8) = ?",
						new String[] { digits.substring(Math.max(0, digits.length() - 8)) }, null, null, null);
			}
			return db.query("data", projection, selection, args, null, null, sort);
		}

		@Override
		public String getType(Uri uri) {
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

	private String saved;

	/** Puts the server's state back as it was, for the other tests. */
	@After
	public void settle() throws Exception {
		AppHost.settle();
		JSONObject state = new JSONObject(saved);
		for (java.util.Iterator<String> keys = state.keys(); keys.hasNext();) {
			String key = keys.next();
			server.state.put(key, state.get(key));
		}
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		server = LoginTest.server = AppHost.server();
		saved = server.state.toString();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** From the home screen's pay-friends button to the pay-a-friend screen. */
	private static PayforfriendActivity payFriend(Activity home) throws Exception {
		home.findViewById(R.id.ctv_take_pay_friends).performClick();
		AppHost.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (PayforfriendActivity) AppHost.follow();
	}

	/** Types the amount and presses Done; answers the alert it raised (closed), or null. */
	private static String amount(Activity pay, int field, String amount) {
		TextView text = (TextView) pay.findViewById(field);
		text.setText(amount);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.idle();
		if (LoginTest.dialog() == null)
			return null;
		String message = message();
		ok();
		return message;
	}

	/** Taps the list's row that shows text. */
	private static void pick(ListView list, String text) {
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
		String message = message();
		ok();
		return message;
	}

	private JSONObject lastTransaction() throws Exception {
		JSONArray all = server.state.getJSONArray("transactions");
		return all.getJSONObject(all.length() - 1);
	}

	private double balance(String msisdn) throws Exception {
		return Accounts.account(server, msisdn).getDouble("balance");
	}

	@Test
	public void paysAFriendFromContactsATypedNumberOrTheRecentList() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		PayforfriendActivity pay = payFriend(home);
		assertEquals("The amount is above the maximum allowed.", amount(pay, R.id.bfly_amountwrite, "$1000"));
		assertEquals("Please enter an amount greater than $0.00.", amount(pay, R.id.bfly_amountwrite, "$0"));
		assertNull(amount(pay, R.id.bfly_amountwrite, "$200"));
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(AppHost.texts(pay).contains("Swipe coin across both phone screens"));
		ShadowDialog.getLatestDialog().findViewById(R.id.chkbox).performClick(); // don't show it again
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_close_popup).performClick();
		((MultiDirectionSlidingDrawer) pay.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		ListView contacts = (ListView) pay.findViewById(android.R.id.list);
		assertEquals(3, contacts.getCount()); // Singapore mobile numbers only
		TextView search = (TextView) pay.findViewById(R.id.contacts_search);
		search.setText("71234567");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(pay).contains(" Pay to 71234567")));
		assertEquals("Please enter a valid Singtel mobile number.", tapForMessage(pay, R.id.ctv_pay_to_number));
		search.setText("93330000");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(pay).contains(" Pay to 93330000")));
		pay.findViewById(R.id.ctv_pay_to_number).performClick();
		assertEquals("You do not have enough mCash for this payment.", tapForMessage(pay, R.id.renew_dash_otpcus));
		pay.findViewById(R.id.cancel_payforfriend).performClick();
		pay.findViewById(R.id.dummy_home_up_layout_back).performClick(); // back to the amount
		assertNull(amount(pay, R.id.bfly_amountwrite, "$12.50"));
		((MultiDirectionSlidingDrawer) pay.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		search.setText("mei");
		assertTrue(AppHost.waitFor(() -> contacts.getCount() == 1));
		pick(contacts, "Mei Ling");
		pay.findViewById(R.id.enter_msg).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("Lunch");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		String paid = tapForMessage(pay, R.id.renew_dash_otpcus);
		assertEquals("You have paid $12.50 to Mei Ling / 98765432. Your new mCash balance is $113.00. Transaction ID: "
				+ lastTransaction().get("id"), paid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the coin flies off
		Intent back = next();
		assertEquals(DashHomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(113, back.getDoubleExtra("Balance", 0), 0);
		assertEquals(32.5, balance("6598765432"), 0);
		assertEquals("(6581234567) Lunch", lastTransaction().getString("originalMessage"));
		assertEquals("6598765432", lastTransaction().getString("destinationAccountMsisdn"));

		PayforfriendActivity again = payFriend(home);
		ListView recent = (ListView) again.findViewById(R.id.list_recent);
		assertEquals(1, recent.getCount());
		assertNull(amount(again, R.id.bfly_amountwrite, "$5"));
		((MultiDirectionSlidingDrawer) again.findViewById(R.id.pullUpbdrawers)).getHandle().performClick();
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		assertTrue(AppHost.texts(again).containsAll(Arrays.asList("Mei Ling", "$5")));
		assertTrue(tapForMessage(again, R.id.renew_dash_otpcus).startsWith("You have paid $5.00 to Mei Ling / 6598765432."));
		assertEquals(37.5, balance("6598765432"), 0);
	}
}
