/*
 * Drives the login flow under Robolectric against the backend server that AppHost provides. Each
 * test walks from the launcher through the welcome screen to the login screen, types into fields
 * and taps buttons. It then checks which screen follows, which alert shows and what the server
 * recorded. The static helpers build on each other: submit calls enter, enter calls tap, and logIn
 * adds the OTP step. The merchant and payments tests import several of them. OTP codes are read
 * from the server's outbox, never typed as constants.
 */
package com.welnozo.dash.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Accounts;
import backend.BackendServer;

/** Login by phone, PIN and OTP, by remembered token, renewing the OTP, the first login's secret question. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Replaced in every setUp, so a test only sees the server of its own run.
	 */
	static BackendServer server;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		// Read only after AppHost.setUp, so it is the server that setUp prepared.
		server = AppHost.server();
	}

	/** From the launcher through the welcome screen (which loads the config) to the login screen. */
	static DashLoginActivity loginScreen() throws Exception {
		// A MAIN/LAUNCHER intent starts the app as the home screen would; follow then answers the
		// welcome screen.
		AppHost.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The cast fails the test with a ClassCastException if the button leads anywhere but the
		// login screen.
		return (DashLoginActivity) tap(AppHost.follow(), R.id.gotoLogin_button);
	}

	static Activity tap(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// Idling before follow lets the click's queued work, including any activity start, run
		// first; callers assert a null from here when no new screen may open.
		AppHost.idle();
		return AppHost.follow();
	}

	static Activity enter(Activity screen, int field, String text, int button) throws Exception {
		((TextView) screen.findViewById(field)).setText(text);
		// The text goes in before the tap so the click handler sees it.
		return tap(screen, button);
	}

	static Activity submit(DashLoginActivity login, String phone, String pin) throws Exception {
		((TextView) login.findViewById(R.id.loginPhoneNumber)).setText(phone);
		// The phone is set first, then enter puts in the PIN and taps submit.
		return enter(login, R.id.login_accountPIN, pin, R.id.login_SubmitButton);
	}

	/** Login, then the OTP from the server's outbox; answers the screen the app goes on to. */
	static Activity logIn(DashLoginActivity login, String phone, String pin) throws Exception {
		Activity otp = submit(login, phone, pin);
		// The outbox is keyed by the full number with 65 in front, so phone 81234567 reads the
		// code sent to 6581234567.
		return enter(otp, R.id.Auth_code, AppHost.server().lastOtp("65" + phone), R.id.Auth_Submit_Button);
	}

	/** The message dialog on top (a progress dialog aside). */
	static AlertDialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back, so the topmost alert still showing wins;
		// ProgressDialog is a subclass of AlertDialog and is skipped, as are dismissed dialogs.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog) && dialogs.get(i).isShowing())
				return (AlertDialog) dialogs.get(i);
		// Null means no message alert is showing; message and ok then fail with a
		// NullPointerException.
		return null;
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok() {
		// Closes the alert through its neutral button and idles, so whatever the app does on
		// dismissal runs before the next step.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
	}

	/** Delivers the login intent the app started to the running singleTask login screen, as the system would. */
	static void bringBack(DashLoginActivity login) {
		// Takes the next started intent off the application's queue; each call consumes one, so it
		// must be the intent the login step just started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DashLoginActivity.class.getName(), next.getComponent().getClassName());
		// onNewIntent and then onResume follow the order the system uses for a singleTask activity
		// that is already running.
		login.onNewIntent(next);
		login.onResume();
		AppHost.idle();
	}

	@Test
	public void consumerLogsInWithPhonePinAndOtp() throws Exception {
		DashLoginActivity login = loginScreen();
		Activity otp = submit(login, "81234567", "192837");
		assertTrue(otp instanceof DashOtpValidationActivity);
		((TextView) otp.findViewById(R.id.Auth_code)).setText("12345");
		// Five digits leave the submit button disabled; a six-digit code is needed.
		assertFalse(otp.findViewById(R.id.Auth_Submit_Button).isEnabled());
		String code = server.lastOtp("6581234567");
		// The wrong code always differs from the real one: it is 111111, or 222222 when the real
		// code is 111111. No screen may follow.
		assertNull(enter(otp, R.id.Auth_code, code.equals("111111") ? "222222" : "111111", R.id.Auth_Submit_Button));
		assertEquals("The OTP is incorrect. Please try again.", message());
		ok();
		Activity home = enter(otp, R.id.Auth_code, code, R.id.Auth_Submit_Button);
		assertTrue(home instanceof DashHomeActivity);
		// The home screen receives the consumer's balance as the Balance extra.
		assertEquals(125.5, home.getIntent().getDoubleExtra("Balance", 0), 0);
		// The OTP screen finishes, so Back does not return to it.
		assertTrue(otp.isFinishing());
	}

	@Test
	public void merchantLogsInToTheMerchantHome() throws Exception {
		Activity home = logIn(loginScreen(), "81112222", "528491");
		assertTrue(home instanceof DashMerchantHomeActivity);
		assertEquals("Kopi Corner (Tampines)", home.getIntent().getStringExtra("name"));
		assertEquals("KOPI01", home.getIntent().getStringExtra("alias"));
		assertEquals(310.4, home.getIntent().getDoubleExtra("Balance", 0), 0.001);
	}

	@Test
	public void refusesWrongNumbersPinsAndOtps() throws Exception {
		DashLoginActivity login = loginScreen();
		// 12345678 fails the number check; 87654321 passes it but has no account.
		assertNull(submit(login, "12345678", "192837"));
		assertEquals("Invalid Mobile Number", message());
		assertNull(submit(login, "87654321", "192837"));
		assertEquals("This mobile number is not registered with Dash.", message());
		((TextView) login.findViewById(R.id.loginPhoneNumber)).setText("81234567");
		((TextView) login.findViewById(R.id.login_accountPIN)).setText("19283");
		// A five-digit PIN keeps submit disabled.
		assertFalse(login.findViewById(R.id.login_SubmitButton).isEnabled());
		// A wrong six-digit PIN still reaches the OTP screen; it is refused only once the correct
		// OTP is submitted.
		Activity otp = submit(login, "81234567", "111111");
		assertNull(tap(otp, R.id.Auth_Submit_Button));
		assertEquals("Please enter the 6-digit OTP.", message());
		assertNull(enter(otp, R.id.Auth_code, server.lastOtp("6581234567"), R.id.Auth_Submit_Button));
		assertEquals("The PIN is incorrect. Please log in again.", message());
		ok();
		// Dismissing that refusal finishes the OTP screen, leaving the login screen.
		assertTrue(otp.isFinishing());
		ForgotPasswordActivity forgot = (ForgotPasswordActivity) tap(login, R.id.forgort_Password);
		((TextView) forgot.findViewById(R.id.et_forgot_nric)).setText("S8123456A");
		// Seven digits fail the 8-digit rule on the forgotten-PIN screen.
		assertNull(enter(forgot, R.id.et_forgot_phone_num, "7123456", R.id.btn_submit_forgotpin));
		assertEquals("Please enter a valid 8-digit mobile number.", message());
	}

	@Test
	public void rememberedPhoneLogsInWithItsToken() throws Exception {
		logIn(loginScreen(), "81234567", "192837");
		// The code from the first login, kept to show that no second code is issued.
		String otp = server.lastOtp("6581234567");
		DashLoginActivity login = loginScreen();
		// The login screen prefills the phone remembered from the first login.
		assertEquals("81234567", ((TextView) login.findViewById(R.id.loginPhoneNumber)).getText().toString());
		Activity screen = enter(login, R.id.login_accountPIN, "192837", R.id.login_SubmitButton);
		assertTrue(screen instanceof DashOtpValidationActivity);
		// The OTP screen moves on to home without a code being typed, so follow is called once
		// more.
		Activity home = AppHost.follow();
		assertTrue(home instanceof DashHomeActivity);
		assertEquals(125.5, home.getIntent().getDoubleExtra("Balance", 0), 0);
		// The same code as before: the server sent no new OTP.
		assertEquals(otp, server.lastOtp("6581234567"));
	}

	@Test
	public void renewsTheOtp() throws Exception {
		Activity otp = submit(loginScreen(), "92220000", "271828");
		String first = server.lastOtp("6592220000");
		// Renewing keeps the OTP screen open and shows a confirmation alert.
		assertNull(tap(otp, R.id.renew_dash_otp));
		assertEquals("A new OTP has been sent to you.", message());
		ok();
		assertNotEquals(first, server.lastOtp("6592220000"));
		// The first code no longer works after renewal; ok then dismisses the refusal.
		assertNull(enter(otp, R.id.Auth_code, first, R.id.Auth_Submit_Button));
		ok();
		assertTrue(enter(otp, R.id.Auth_code, server.lastOtp("6592220000"), R.id.Auth_Submit_Button) instanceof DashHomeActivity);
	}

	@Test
	public void firstLoginSetsASecretQuestion() throws Exception {
		Activity question = logIn(loginScreen(), "98765432", "246813");
		// An account without a secret question is sent to set one instead of going home.
		assertTrue(question instanceof ForgotPasswordSecurity);
		assertNull(enter(question, R.id.et_forgot_answer_security, "Laksa", R.id.btn_submit_confirm));
		assertEquals("Please select a secret question.", message());
		ok();
		question.findViewById(R.id.rl_forgot_security_ques).performClick();
		// Picks the second entry of the question list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity home = enter(question, R.id.et_forgot_answer_security, "Laksa", R.id.btn_submit_confirm);
		assertTrue(home instanceof DashHomeActivity);
		// The chosen question's text is stored on the server's account under secretQuestion.
		assertEquals("What is your favourite food?", Accounts.account(server, "6598765432").getString("secretQuestion"));
	}
}
