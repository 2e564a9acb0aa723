/*
 * Checks moving money between the wallet and bank accounts, the bank login through OTP or MAS
 * token, and the auto sweep settings against the backend server's JSON state. bankUsers holds the
 * bank balances, Accounts the wallet balances, transactions the records, and autosweeps the sweep
 * settings. The JSONObject handles read from that state are the server's live objects, so a
 * balance read again after a flow shows the server's change. Each test takes its starting wallet
 * and bank balances from the current state and checks only the differences, so its outcome does
 * not rest on the amounts a shared server was left with.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.AccountSecurityTest.menu;
import static com.welnozo.dash.android.activities.LoginTest.enter;
import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static com.welnozo.dash.android.activities.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.CasaLoginResponseData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import backend.Accounts;
import backend.BackendServer;

/** Moving money between the wallet and the bank (CASA) or the phone bill, the bank login with OTP or MAS token, the
 * auto sweep settings, the bank logout. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
	private BackendServer server;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		server = AppHost.server();
	}

	private JSONObject bankAccount(String user, int index) throws Exception {
		// Finds the bank user by userId and returns its account at index; the loop has no end
		// test, so an unknown user ends in a JSONException once i passes the array's end.
		JSONArray users = server.state.getJSONArray("bankUsers");
		for (int i = 0;; i++)
			if (users.getJSONObject(i).getString("userId").equals(user))
				return users.getJSONObject(i).getJSONArray("accounts").getJSONObject(index);
	}

	private double wallet(String msisdn) throws Exception {
		return Accounts.account(server, msisdn).getDouble("balance");
	}

	private JSONObject lastTransaction() throws Exception {
		JSONArray transactions = server.state.getJSONArray("transactions");
		// A transaction the flow just added is the last element, so this is read straight after
		// the flow that added it.
		return transactions.getJSONObject(transactions.length() - 1);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The bank login screen's user id and password, submitted. */
	private static Activity bankLogIn(Activity login, String user, String password) throws Exception {
		((TextView) login.findViewById(R.id.casa_login_userId)).setText(user);
		return enter(login, R.id.casa_login_userPassword, password, R.id.casa_login_submitButton);
	}

	private static String money(double amount) {
		// Locale.ENGLISH fixes the dot as the decimal separator, so 58.2 becomes "58.20" as in the
		// app's messages.
		return String.format(Locale.ENGLISH, "%.2f", amount);
	}

	@Test
	public void topsUpFromTheBankAfterTheOtpAndAPickedAccount() throws Exception {
		// This user's first bank account is the one debited later; its balance and the wallet's
		// are taken before the flow so the test can check the differences.
		JSONObject savings = bankAccount("huimin88", 0);
		double bank = savings.getDouble("balance"), wallet = wallet("6596541234");
		Activity move = menu(logIn(loginScreen(), "96541234", "730214"), "Move");
		((RadioButton) move.findViewById(R.id.casa_cash_rb_50)).setChecked(true);
		Activity login = tap(move, R.id.casa_submitButton);
		assertTrue(login instanceof CasaLoginActivity);
		// A wrong password gives no next screen, only the error message.
		assertNull(bankLogIn(login, "huimin88", "sunrise"));
		assertEquals("The user ID or password is incorrect.", message());
		ok();
		Activity otp = bankLogIn(login, "huimin88", "Sunrise#2024");
		assertTrue(otp instanceof ValidateCasaOtpActivity);
		// The first OTP is kept so that, after a renewal, the test can show it is refused.
		String first = server.lastOtp("6596541234");
		assertNull(tap(otp, R.id.validateCasaOtp_renewOtp_Button));
		assertEquals("A new OTP has been sent to you.", message());
		ok();
		assertNull(enter(otp, R.id.validateCasaOtp_code, first, R.id.validateCasaOtp_Submit_Button));
		assertEquals("The OTP is incorrect. Please try again.", message());
		ok();
		// The current OTP opens the account list.
		Activity list = enter(otp, R.id.validateCasaOtp_code, server.lastOtp("6596541234"), R.id.validateCasaOtp_Submit_Button);
		ListView accounts = (ListView) list.findViewById(R.id.cashin_account_list);
		assertEquals(2, accounts.getCount());
		// The list shows the second account's number and the first account's balance in the same
		// form money gives.
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("0123-456789-002", "Balance: $" + money(bank))));
		// Row 0 is account 0123-456789-001, which the summary then names as the source.
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		Activity summary = AppHost.follow();
		// The summary puts a space after "$", unlike the messages.
		assertEquals("$ 50.00", text(summary, R.id.casa_summary_amount_selected_text));
		assertEquals("0123-456789-001", text(summary, R.id.casa_summary_accountfrom_text));
		assertNull(tap(summary, R.id.confirmBtn));
		// The id comes from the server's newest record and has to appear in the success message.
		String id = lastTransaction().getString("id");
		assertEquals("You have topped up your mCash with $50.00. Your new mCash balance is $" + money(wallet + 50)
				+ ". Transaction ID: " + id, message());
		ok();
		// The new wallet balance travels in the Balance extra of the next intent; 0.001 absorbs
		// double rounding, as in 58.2 + 50.
		assertEquals(wallet + 50, next().getDoubleExtra("Balance", 0), 0.001);
		assertEquals(bank - 50, savings.getDouble("balance"), 0.001);
		assertEquals("Cashin4CASA", lastTransaction().getString("serviceClassName"));
		assertEquals("6596541234", lastTransaction().getString("destinationAccountMsisdn"));
	}

	@Test
	public void withdrawsToTheBankAndTopsUpFromThePhoneBillByTheAmountRules() throws Exception {
		JSONObject savings = bankAccount("leechong", 0);
		double bank = savings.getDouble("balance"), wallet = wallet("6587651234");
		Activity home = logIn(loginScreen(), "87651234", "419306");
		Activity move = menu(home, "Move");
		((RadioButton) move.findViewById(R.id.casa_cash_rb_otherAmount)).setChecked(true);
		// Checking Other amount opens a popup, which the test takes as the latest dialog.
		Dialog other = ShadowDialog.getLatestDialog();
		// Read as cents, 500 is $5.00, refused as below the minimum, and 100000 is $1000.00,
		// refused for going over $999.
		assertEquals("The amount is below the minimum top-up amount.", otherAmount(other, "500"));
		assertEquals("Your mCash balance can not go above $999.", otherAmount(other, "100000"));
		other.findViewById(R.id.ib_close_popup).performClick();
		// After switching to withdrawing, picking $100 draws the not-enough message at once, while
		// $10 is accepted.
		move.findViewById(R.id.casa_refund_radioButton).performClick();
		((RadioButton) move.findViewById(R.id.casa_cash_rb_100)).setChecked(true);
		assertEquals("Your mCash balance is not enough.", message());
		ok();
		((RadioButton) move.findViewById(R.id.casa_cash_rb_10)).setChecked(true);
		// Before submitting, the screen previews the wallet balance after the withdrawal.
		assertEquals("$" + money(wallet - 10), text(move, R.id.casa_amountTobeUpdatedText));
		assertNull(tap(move, R.id.casa_submitButton));
		String id = lastTransaction().getString("id");
		assertEquals("You have saved $10.00 to your bank account. Your new mCash balance is $" + money(wallet - 10)
				+ ". Transaction ID: " + id, message());
		ok();
		assertEquals(wallet - 10, next().getDoubleExtra("Balance", 0), 0.001);
		assertEquals(bank + 10, savings.getDouble("balance"), 0.001);
		assertEquals("Cashout2CASA", lastTransaction().getString("serviceClassName"));
		// The bank reference is "CASA-OUT-" followed by the transaction id.
		assertEquals("CASA-OUT-" + id, lastTransaction().getString("destinationReference"));

		// On a second visit the source can be changed, and spinner position 1 leads to the bill
		// screen with the login number already filled in.
		move = menu(home, "Move");
		assertEquals(View.VISIBLE, move.findViewById(R.id.casa_changeAccountSource_text).getVisibility());
		((Spinner) move.findViewById(R.id.casa_topup_sourceList)).setSelection(1);
		AppHost.idle();
		((RadioButton) move.findViewById(R.id.casa_cash_rb_10)).setChecked(true);
		Activity bill = tap(move, R.id.casa_submitButton);
		assertEquals("87651234", text(bill, R.id.billNumber_enterRecipientNumber));
		enter(bill, R.id.billNumber_enterRecipientNRIC, "S8765123J", R.id.billNumber_enterRecipientNumber_submit_button);
		// The bill screen's result is passed back to the Move screen the way the system would
		// deliver it on finish, so the Move screen goes on to complete the top-up.
		shadowOf(move).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
		AppHost.idle();
		// The $10 top-up from the bill after the earlier $10 withdrawal leaves the wallet at its
		// starting balance, and both the message and the server show that.
		assertEquals("You have saved $10.00 to your bank account. Your new mCash balance is $" + money(wallet)
				+ ". Transaction ID: " + lastTransaction().getString("id"), message());
		assertEquals(wallet, wallet("6587651234"), 0.001);
		assertEquals("Singtel Bill", lastTransaction().getString("brandName"));
	}

	/** Types digits (read as cents) into the other amount popup and confirms; answers the message shown, after closing it. */
	private static String otherAmount(Dialog popup, String digits) {
		((TextView) popup.findViewById(R.id.dialog_other_amount_edittext)).setText(digits);
		popup.findViewById(R.id.casa_ok_button).performClick();
		String message = message();
		ok();
		return message;
	}

	/**
	 * Takes the next intent the app asked to start without starting it, so its extras can be read;
	 * each call consumes one.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void topsUpWithTheMasTokenAndLogsOutOfTheBankOnCancel() throws Exception {
		JSONObject savings = bankAccount("leechong", 0);
		double bank = savings.getDouble("balance"), wallet = wallet("6587651234");
		Activity move = menu(logIn(loginScreen(), "87651234", "419306"), "Move");
		((RadioButton) move.findViewById(R.id.casa_cash_rb_20)).setChecked(true);
		Activity token = bankLogIn(tap(move, R.id.casa_submitButton), "leechong", "Harbour88");
		assertTrue(token instanceof MASTokenActicity);
		// The bank session id travels in the token screen's CasaLoginData extra, and the server
		// keeps it in bank.sessions while the user is logged in.
		String session = ((CasaLoginResponseData) token.getIntent().getSerializableExtra("CasaLoginData")).sessionId;
		assertTrue(server.bank.sessions.containsKey(session));
		token.findViewById(R.id.cancel_btn).performClick();
		// The logout is awaited with waitFor, up to 30 s, rather than with one idle, and the app
		// then asks for the Move screen again.
		assertTrue(AppHost.waitFor(() -> !server.bank.sessions.containsKey(session)));
		assertEquals(CasaCashInOutActivity.class.getName(), next().getComponent().getClassName());

		token = bankLogIn(tap(move, R.id.casa_submitButton), "leechong", "Harbour88");
		// challenge reads the seven digit views, and code is the server's latest OTP for the
		// number.
		String challenge = challenge(token), code = server.lastOtp("6587651234");
		assertEquals(7, challenge.length());
		// The wrong token is any six digits other than code: 111111, or 222222 when code is itself
		// 111111.
		assertNull(enter(token, R.id.edtPin, code.equals("111111") ? "222222" : "111111", R.id.btnSubmit));
		assertEquals("The token is incorrect. Please try again with the new challenge.", message());
		ok();
		// After a refusal the challenge or the code changes, so the joined pair differs from
		// before.
		assertNotEquals(challenge + code, challenge(token) + server.lastOtp("6587651234"));
		Activity summary = enter(token, R.id.edtPin, server.lastOtp("6587651234"), R.id.btnSubmit);
		// The summary shows the bank balance as the source amount, so 120.5 would read "$ 120.50".
		assertEquals("$ " + money(bank), text(summary, R.id.casa_summary_amountfrom_text));
		assertNull(tap(summary, R.id.confirmBtn));
		assertEquals("You have topped up your mCash with $20.00. Your new mCash balance is $" + money(wallet + 20)
				+ ". Transaction ID: " + lastTransaction().getString("id"), message());
		assertEquals(bank - 20, savings.getDouble("balance"), 0.001);
		assertEquals(wallet + 20, wallet("6587651234"), 0.001);
	}

	/** The MAS token challenge the screen shows. */
	private static String challenge(Activity token) {
		StringBuilder digits = new StringBuilder();
		// The three digit3 views come first and then the four digit4 views, making seven
		// characters.
		for (int id : new int[] { R.id.digit3_1, R.id.digit3_2, R.id.digit3_3, R.id.digit4_1, R.id.digit4_2, R.id.digit4_3, R.id.digit4_4 })
			digits.append(text(token, id));
		return digits.toString();
	}

	@Test
	public void setsAutoDepositAndAutoTopUpThroughTheBankLogin() throws Exception {
		logIn(loginScreen(), "96541234", "730214");
		// sweeps is the server's live autosweeps object, so later reads see each change.
		JSONObject sweeps = server.state.getJSONObject("autosweeps");
		// true opens the auto deposit form through isAutoSweepOut, false the auto top-up form.
		Activity deposit = sweepScreen(true);
		assertTrue(AppHost.texts(deposit).contains("Auto Deposit"));
		((RadioButton) deposit.findViewById(R.id.autoTopup_on)).performClick();
		// $900 is refused and $150 accepted, after which the server holds onoff "1" and limit 150
		// under out.
		assertEquals("Please enter a valid auto deposit amount.", sweep(deposit, "$900", null));
		assertEquals("Auto Deposit has been updated successfully", sweep(deposit, "$150", null));
		assertTrue(deposit.isFinishing());
		assertEquals("{\"onoff\":\"1\",\"limit\":150}", sweeps.getJSONObject("6596541234").getJSONObject("out").toString());

		Activity topUp = sweepScreen(false);
		assertTrue(((RadioButton) topUp.findViewById(R.id.autoTopup_off)).isChecked());
		((RadioButton) topUp.findViewById(R.id.autoTopup_on)).performClick();
		// The pair $100 and $60 is refused with the deposit-limit message, while $20 and $30 go on
		// to a bank login.
		assertEquals("The amount is above the auto deposit limit.", sweep(topUp, "$100", "$60"));
		((TextView) topUp.findViewById(R.id.autoTop_rangeBelow)).setText("$20");
		((TextView) topUp.findViewById(R.id.autoTop_topupTo)).setText("$30");
		// Valid top-up amounts lead to a bank login whose header names auto top-up, instead of a
		// message.
		Activity login = tap(topUp, R.id.autoTop_submitButton);
		assertEquals("Log in to your bank account to set up auto top-up.", text(login, R.id.casa_login_HeaderText));
		Activity otp = bankLogIn(login, "huimin88", "Sunrise#2024");
		ListView accounts = (ListView) enter(otp, R.id.validateCasaOtp_code, server.lastOtp("6596541234"),
				R.id.validateCasaOtp_Submit_Button).findViewById(R.id.cashin_account_list);
		// Picking row 1 makes account 0123-456789-002 the top-up source, which the server records
		// under in.
		accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
		AppHost.idle();
		assertEquals("Your settings have been updated.", message());
		ok();
		// The reopened form shows the saved state, with the amounts in two decimals.
		Activity shown = AppHost.follow();
		assertTrue(((RadioButton) shown.findViewById(R.id.autoTopup_on)).isChecked());
		assertEquals("$20.00", text(shown, R.id.autoTop_rangeBelow));
		assertEquals("$30.00", text(shown, R.id.autoTop_topupTo));
		JSONObject in = sweeps.getJSONObject("6596541234").getJSONObject("in");
		assertEquals("0123-456789-002", in.getString("accountNumber"));

		((RadioButton) shown.findViewById(R.id.autoTopup_off)).performClick();
		// Turning auto top-up off still takes the bank login and the OTP, but the OTP submit then
		// ends in the message with no account to pick, and in's onoff becomes "0".
		otp = bankLogIn(tap(shown, R.id.autoTop_submitButton), "huimin88", "Sunrise#2024");
		assertNull(enter(otp, R.id.validateCasaOtp_code, server.lastOtp("6596541234"), R.id.validateCasaOtp_Submit_Button));
		assertEquals("Your settings have been updated.", message());
		assertEquals("0", in.getString("onoff"));

		// The deposit form reopens switched on; once switched off it saves even with $900, the
		// amount refused while it was on.
		deposit = sweepScreen(true);
		assertTrue(((RadioButton) deposit.findViewById(R.id.autoTopup_on)).isChecked());
		((RadioButton) deposit.findViewById(R.id.autoTopup_off)).performClick();
		assertEquals("Auto Deposit has been updated successfully", sweep(deposit, "$900", null));
		assertEquals("0", sweeps.getJSONObject("6596541234").getJSONObject("out").getString("onoff"));
	}

	private static Activity sweepScreen(boolean deposit) {
		// The form starts straight from an intent, not through the menu.
		return AppHost.start(CasaAutoSweepActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CasaAutoSweepActivity.class).putExtra("isAutoSweepOut", deposit));
	}

	/** Types the limit (and the top-up amount) into the auto sweep form and submits; answers the message shown, after closing it. */
	private static String sweep(Activity screen, String limit, String amount) {
		((TextView) screen.findViewById(R.id.autoTop_rangeBelow)).setText(limit);
		// Deposit callers pass null and leave autoTop_topupTo as it is.
		if (amount != null)
			((TextView) screen.findViewById(R.id.autoTop_topupTo)).setText(amount);
		screen.findViewById(R.id.autoTop_submitButton).performClick();
		// Idling lets the server's reply and its dialog arrive before the message is read.
		AppHost.idle();
		String message = message();
		ok();
		return message;
	}
}
