/*
 * Drives the PIN and session screens as a person would and checks both what they show and what the
 * backend server records. Each test points the app at the server and afterwards waits out a
 * reached home screen's balance count. PIN changes are confirmed through Accounts in the server's
 * state. The number typed at login carries no 65 prefix, while the server keys the same account
 * with it.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.bringBack;
import static com.welnozo.dash.android.activities.LoginTest.enter;
import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static com.welnozo.dash.android.activities.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.services.AppIdleSessionTimeoutReceiver;
import com.welnozo.dash.android.services.AppSessionTimeoutReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Accounts;
import backend.BackendServer;

/** Forgot PIN, change PIN and its rules, the session timeouts, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
	private BackendServer server;

	/**
	 * This runs after every test, even one that never reached a home screen, in which case it
	 * returns after a single idle pass.
	 */
	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		// server() hands back the same BackendServer once it has been created, so state one test
		// changes is what a later test reads.
		server = AppHost.server();
	}

	/** Types the old, new and confirmed PIN and submits; answers the message shown, after closing it. */
	private static String pins(Activity screen, String old, String pin, String confirm) throws Exception {
		((TextView) screen.findViewById(R.id.createPin_oldPIN)).setText(old);
		((TextView) screen.findViewById(R.id.createPin_PIN)).setText(pin);
		enter(screen, R.id.createPin_confirmPIN, confirm, R.id.createPin_SubmitButton);
		String message = message();
		// Closing the dialog leaves the change screen ready for another try, which the PIN rules
		// test uses to try every case on one screen.
		ok();
		return message;
	}

	static Activity menu(Activity home, String title) throws Exception {
		// This returns null when the row starts no activity; Logout, for one, shows a confirmation
		// instead.
		pick(home, title);
		return AppHost.follow();
	}

	/** Taps the side menu's row titled title. */
	static void pick(Activity home, String title) {
		ListView list = (ListView) home.findViewById(R.id.dashBoardList);
		// getView with a null convertView builds each row fresh, so its tag carries the ListItem
		// and its title even for rows not laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((MenuListAdapter.ListItem) row.getTag()).getTitle())) {
				list.performItemClick(row, i, i);
				AppHost.idle();
				return;
			}
		}
		// No row with that title fails the test with the title as the message.
		throw new AssertionError(title);
	}

	/** Delivers the broadcast of the alarm armed for receiver, as the system would when it is due. */
	private static void fire(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Matches each scheduled alarm by the class of its saved intent's component, and fires
		// only the first match.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				// Idling afterwards runs the work the receiver queued on the main looper and in
				// services.
				alarms.fireAlarm(alarm);
				AppHost.idle();
				return;
			}
		fail("no alarm for " + receiver);
	}

	@Test
	public void forgotPinEndsInReplacingTheTemporaryPin() throws Exception {
		DashLoginActivity login = loginScreen();
		Activity forgot = tap(login, R.id.forgort_Password);
		((TextView) forgot.findViewById(R.id.et_forgot_nric)).setText("S9123000C");
		Activity otp = enter(forgot, R.id.et_forgot_phone_num, "91230000", R.id.btn_submit_forgotpin);
		Activity question = enter(otp, R.id.Auth_code, server.lastOtp("6591230000"), R.id.Auth_Submit_Button);
		assertTrue(AppHost.texts(question).contains("What is your favourite food?"));
		Activity done = enter(question, R.id.et_forgot_answer_security, "chicken rice", R.id.btn_submit_confirm);
		// Once the answer is accepted, the server's latest OTP for the number is the temporary
		// PIN.
		String temporary = server.lastOtp("6591230000");
		done.findViewById(R.id.cbtn_forgot_pin_flow_done).performClick();
		bringBack(login);
		// Logging in with a temporary PIN opens the PIN manager instead of home, and changing the
		// PIN there then leads home.
		Activity change = logIn(login, "91230000", temporary);
		assertTrue(change instanceof DashUserPinManagerActivity);
		assertTrue(AppHost.texts(change).contains("Temporary PIN"));
		assertEquals("Your PIN has been changed.", pins(change, temporary, "364819", "364819"));
		Activity home = AppHost.follow();
		// The delta of 0 demands exactly 58.2 in the Balance extra of the home intent.
		assertEquals(58.2, home.getIntent().getDoubleExtra("Balance", 0), 0);
		assertEquals("364819", Accounts.account(server, "6591230000").getString("pin"));
		assertFalse(Accounts.account(server, "6591230000").getBoolean("temporaryPin"));
	}

	@Test
	public void changesPinFromTheHomeMenuByThePinRules() throws Exception {
		Activity home = logIn(loginScreen(), "94827361", "505162");
		Activity change = menu(home, "Change PIN");
		// Each refused try leaves the screen open, so one screen takes every case in turn.
		assertEquals("The PINs do not match.", pins(change, "505162", "264813", "264818"));
		assertEquals("The new PIN must be different from the old PIN.", pins(change, "505162", "505162", "505162"));
		String weak = "PIN should not be consecutive or repeating numbers (like 111111 or 123456).";
		// 268883 repeats 8 three times, while 913456 and 276549 hold the runs 3456 and 7654; the
		// test expects all three to be refused as weak.
		assertEquals(weak, pins(change, "505162", "268883", "268883"));
		assertEquals(weak, pins(change, "505162", "913456", "913456"));
		assertEquals(weak, pins(change, "505162", "276549", "276549"));
		// 948273 is the first six digits of the login number 94827361.
		assertEquals("PIN can not be part of your mobile number.", pins(change, "505162", "948273", "948273"));
		// 505163 differs from the real PIN only in its last digit, so only the current-PIN check
		// can fail.
		assertEquals("The current PIN is incorrect.", pins(change, "505163", "264813", "264813"));
		assertEquals("Your PIN has been changed.", pins(change, "505162", "264813", "264813"));
		// A successful change finishes the screen and stores the new PIN on the server.
		assertTrue(change.isFinishing());
		assertEquals("264813", Accounts.account(server, "6594827361").getString("pin"));
		// Logout asks first, and ok confirms it.
		menu(home, "Logout");
		ok();
		assertTrue(home.isFinishing());
	}

	@Test
	public void timeoutsReturnToLoginWithTheirMessage() throws Exception {
		DashLoginActivity login = loginScreen();
		DashHomeActivity home = (DashHomeActivity) logIn(login, "81234567", "192837");
		// Pausing home before firing the session alarm and resuming it afterwards makes the
		// timeout happen while the app is in the background, which picks the background wording.
		home.onPause();
		fire(AppSessionTimeoutReceiver.class);
		home.onResume();
		AppHost.idle();
		bringBack(login);
		assertEquals("Your session has timed out while the app was in the background. Please log in again.", message());
		ok();
		// After a timeout the login keeps the number filled in and disabled, so only the PIN is
		// typed again.
		TextView phone = (TextView) login.findViewById(R.id.loginPhoneNumber);
		assertEquals("81234567", phone.getText().toString());
		assertFalse(phone.isEnabled());
		enter(login, R.id.login_accountPIN, "192837", R.id.login_SubmitButton);
		assertTrue(AppHost.follow() instanceof DashHomeActivity);
		// The idle alarm fires while home is in front, which gives the shorter message.
		fire(AppIdleSessionTimeoutReceiver.class);
		bringBack(login);
		assertEquals("Your session has timed out. Please log in again.", message());
	}

	@Test
	public void logsOutFromTheHomeMenu() throws Exception {
		DashLoginActivity login = loginScreen();
		Activity home = logIn(login, "81234567", "192837");
		menu(home, "Logout");
		assertEquals("Are you sure you want to log out?", message());
		ok();
		assertTrue(home.isFinishing());
		assertFalse(login.isFinishing());
		// Logging out clears loggedInUser in the CurrentUser preferences and leaves the login
		// screen alive under home.
		assertEquals("", login.getSharedPreferences("CurrentUser", 0).getString("loggedInUser", ""));
	}
}
