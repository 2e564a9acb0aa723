/*
 * Exercises the merchant side after logging in with the merchant's number and PIN. It covers the
 * home screen's name, alias and transaction drawer with search, refresh and push alerts. It also
 * covers the Total Sales window picked through date and time popups, ending a shift (which logs
 * out), voiding a sale with a supervisor's ID and PIN, and the QR generator, whose bitmap is
 * decoded back with ZXing. New sales are written straight into the server's JSON state by copying
 * an existing transaction, so the app sees them on its next fetch. Drawer reading comes from
 * HomeTest and menu navigation from AccountSecurityTest.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.UIOperationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Accounts;
import backend.BackendServer;

/** The merchant home and its counter's history, total sales and end of shift, voiding a sale, the payment QR code. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/**
	 * Set in setUp; pay and the balance checks read and change its state directly.
	 */
	private BackendServer server;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the day, for the framework's dates too
		server = AppHost.server();
	}

	private static Activity home() throws Exception {
		// Logs in with the merchant account, which lands on the merchant home.
		return logIn(loginScreen(), "81112222", "528491");
	}

	/** A customer pays counter KOPI01 amount, seconds ago. */
	private JSONObject pay(long id, double amount, long seconds) throws Exception {
		// The live transactions array; anything appended is served on the app's next fetch.
		JSONArray transactions = server.state.getJSONArray("transactions");
		JSONObject sale = null;
		// Sale 5310015 is the template, so the new sale carries every field the app reads. The
		// loop has no bound, so a missing template ends in a JSONException once the index passes
		// the end.
		for (int i = 0; sale == null; i++)
			if (transactions.getJSONObject(i).optString("id").equals("5310015"))
				sale = new JSONObject(transactions.getJSONObject(i).toString());
		// The copy gets its own id, amounts, counter KOPI01, payer and time, and is appended to
		// the live array. The time is now minus seconds, cut to whole seconds, in Instant's
		// ISO-8601 form ending in Z.
		transactions.put(sale.put("id", id).put("originalAmount", amount).put("debitAmount", amount)
				.put("destinationCounterAlias", "KOPI01").put("sourceAccountMsisdn", "6591230000").put("sourceAccountName", "Raj Kumar").put("sourceAccountId", 1003)
				.put("transactionTime", Instant.now().minusSeconds(seconds).truncatedTo(ChronoUnit.SECONDS).toString()));
		// The returned object is the one stored in state, so later server changes to it, such as
		// isRefunded, are visible to the caller.
		return sale;
	}

	private static String text(Activity screen, int id) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheCountersSalesWithSearchAndRefresh() throws Exception {
		Activity home = home();
		// On the merchant home, the balance_text view holds the outlet's name and mcash_topup
		// holds the counter alias.
		assertEquals("Kopi Corner (Tampines)", text(home, R.id.balance_text));
		assertEquals("KOPI01", text(home, R.id.mcash_topup));
		ListView list = HomeTest.openDrawer(home);
		// counter KOPI02's sale 5310014 and the declined 5310018 are left out; 5310015 was paid to the outlet
		List<String> ids = HomeTest.ids(list);
		// Only the last six ids are compared, so rows added at the top do not matter; their order
		// is the app's.
		assertEquals(Arrays.asList("5310011", "5310015", "5310017", "5310016", "5310013", "5310008"), ids.subList(ids.size() - 6, ids.size()));
		assertFalse(ids.contains("5310014") || ids.contains("5310018"));
		// A voided sale shows " - VOID" after its id and a negative amount, while the sale it
		// voided shows a positive one.
		assertTrue(HomeTest.row(list, HomeTest.ids(list).indexOf("5310017")).containsAll(Arrays.asList("5310017 - VOID", "Mobile: ****5432", "-$7.20")));
		assertTrue(HomeTest.row(list, HomeTest.ids(list).indexOf("5310016")).containsAll(Arrays.asList("5310016", "Mobile: ****5432", "+$7.20")));
		TextView search = (TextView) home.findViewById(R.id.transaction_search);
		// The filter runs as the text changes, with no search button pressed.
		search.setText("0000000");
		assertTrue(AppHost.texts(home).contains("No matching transaction found."));
		search.setText("5310016");
		assertEquals(Arrays.asList("5310016"), HomeTest.ids(list));
		home.findViewById(R.id.ib_search_field_clear).performClick();
		// Clearing the search restores the full list in its former order.
		assertEquals(ids, HomeTest.ids(list));
		// A sale added after login shows, at the top, only after the refresh button and an idle.
		pay(5319201, 2.5, 0);
		home.findViewById(R.id.ib_refresh).performClick();
		AppHost.idle();
		assertEquals("5319201", HomeTest.ids(list).get(0));
		// A push message is raised as an alert with the same text.
		HomeTest.push(home, "Transaction: $7.20 has been refunded to /6598765432 (ID: 5310017).");
		assertEquals("Transaction: $7.20 has been refunded to /6598765432 (ID: 5310017).", message());
	}

	/** Opens the date and time popup of field and picks at. */
	private static void pick(Activity sales, int field, Calendar at) {
		// The popup is read as the latest dialog, so the click must open it first.
		sales.findViewById(field).performClick();
		AppHost.idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		((DatePicker) popup.findViewById(R.id.date_pikcer)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		// Calendar and DatePicker both count months from zero, so MONTH passes straight through.
		TimePicker time = (TimePicker) popup.findViewById(R.id.time_pikcer);
		time.setHour(at.get(Calendar.HOUR_OF_DAY));
		time.setMinute(at.get(Calendar.MINUTE));
		// OK applies the picked value and runs the screen's checks, whose alerts the callers read.
		popup.findViewById(R.id.date_ok_button).performClick();
		AppHost.idle();
	}

	private static Calendar hoursAgo(int hours) {
		Calendar at = Calendar.getInstance();
		// A negative argument moves forward: hoursAgo(-48) is two days ahead.
		at.add(Calendar.HOUR_OF_DAY, -hours);
		return at;
	}

	@Test
	public void totalSalesOfAWindowAndEndOfShift() throws Exception {
		Activity home = home();
		Activity sales = AccountSecurityTest.menu(home, "Total Sales");
		// A fresh screen shows zero duration and zero sales before any window is picked.
		assertTrue(AppHost.texts(sales).containsAll(Arrays.asList("Total Sales", "0 hour 0 min")));
		assertEquals("0", text(sales, R.id.tv_total_trans_count));
		// A start two days ahead is refused.
		pick(sales, R.id.start_on_date_value, hoursAgo(-48));
		assertEquals("The date can not be in the future.", message());
		ok();
		// Six days back, 144 hours, lies outside the allowed start range.
		pick(sales, R.id.start_on_date_value, hoursAgo(6 * 24));
		assertEquals("Please select a start date within the allowed range.", message());
		ok();
		// Start 110 hours ago, then end 12 hours ago.
		pick(sales, R.id.start_on_date_value, hoursAgo(110));
		pick(sales, R.id.end_on_date_value, hoursAgo(12));
		// A start 11 hours ago lies after the end and is refused. The start stays at 110 hours
		// ago, as the 98-hour duration below shows.
		pick(sales, R.id.start_on_date_value, hoursAgo(11));
		assertEquals("The start time must be before the end time.", message());
		ok();
		// the sales of counter KOPI01 and the outlet from 110 to 12 hours ago, less the void; 98 hours must not show as 2 hours
		assertTrue(text(sales, R.id.duration_value).matches("98 hours 0 min|97 hours 59 mins"));
		// Worked totals: 5 sales worth +$23.60 and 1 void of -$7.20 give a net of 4 sales worth
		// +$16.40, since 5 - 1 = 4 and 23.60 - 7.20 = 16.40.
		assertEquals(Arrays.asList("5", "+$23.60", "1", "-$7.20", "4", "+$16.40"), Arrays.asList(text(sales, R.id.tv_total_trans_count),
				text(sales, R.id.total_transactions_amount), text(sales, R.id.tv_total_void_trans_count),
				text(sales, R.id.void_transactions_amount), text(sales, R.id.summary_trans_count), text(sales, R.id.summary_trans_amount)));
		Activity summary = AccountSecurityTest.menu(home, "End Shift");
		assertTrue(AppHost.texts(summary).contains("Shift Summary"));
		summary.findViewById(R.id.btn_end_shift).performClick();
		// No closes the confirmation and the shift goes on.
		ShadowDialog.getLatestDialog().findViewById(R.id.end_shift_no).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		summary.findViewById(R.id.btn_end_shift).performClick();
		// Yes ends the shift: the screen finishes, the merchantapp preference turns false and the
		// login screen follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.end_shift_yes).performClick();
		AppHost.idle();
		assertTrue(summary.isFinishing());
		assertFalse(UIOperationUtils.getBooleanPreferences(summary, "merchantapp"));
		assertTrue(AppHost.follow() instanceof DashLoginActivity);
	}

	@Test
	public void aSupervisorVoidsTodaysSaleAndTheMoneyGoesBack() throws Exception {
		// Paid a minute ago and before login, so the merchant home loads it. Both balances are
		// read first to compare after the void.
		JSONObject sale = pay(5319202, 5.5, 60);
		double raj = Accounts.account(server, "6591230000").getDouble("balance");
		double merchant = Accounts.account(server, "6581112222").getDouble("balance");
		Activity home = home();
		ListView list = HomeTest.openDrawer(home);
		int at = HomeTest.ids(list).indexOf("5319202");
		// Clicks the row with a view built by the adapter, as a touch would deliver it.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		AppHost.idle();
		Activity details = AppHost.follow();
		List<String> texts = AppHost.texts(details);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("5319202", "+$5.50", "Success", "****0000")));
		// The first pass uses a wrong PIN and expects the refusal alert. The second uses the
		// supervisor ID in its +65 form with the right PIN.
		for (String pin : new String[] { "111111", "864200" }) {
			details.findViewById(R.id.btn_void).performClick();
			AppHost.idle();
			Dialog supervisor = ShadowDialog.getLatestDialog();
			((TextView) supervisor.findViewById(R.id.dialog_void_id)).setText(pin.equals("111111") ? "81113333" : "+6581113333");
			((TextView) supervisor.findViewById(R.id.dialog_void_password)).setText(pin);
			supervisor.findViewById(R.id.void_ok_button).performClick();
			AppHost.idle();
			if (pin.equals("111111")) {
				assertEquals("The supervisor ID or PIN is incorrect.", message());
				ok();
			}
		}
		// The details screen now shows the void's result with the payer's masked number and the
		// sale id.
		assertTrue(AppHost.texts(details).containsAll(Arrays.asList("Void successful", "-$5.50", " 0000", " 5319202")));
		// The money goes back: the payer is up 5.50 and the merchant down 5.50.
		assertEquals(raj + 5.5, Accounts.account(server, "6591230000").getDouble("balance"), 0.001);
		assertEquals(merchant - 5.5, Accounts.account(server, "6581112222").getDouble("balance"), 0.001);
		// sale is the live object from pay, so the server's refund flag shows here.
		assertTrue(sale.getBoolean("isRefunded"));
		// Closing the result dialog finishes the details screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.void_ok_button).performClick();
		assertTrue(details.isFinishing());
		((DashMerchantHomeActivity) home).onResume();
		AppHost.idle();
		String refund = HomeTest.ids(list).get(0);
		assertTrue(HomeTest.row(list, HomeTest.ids(list).indexOf(refund)).containsAll(Arrays.asList(refund + " - VOID", "Mobile: ****0000", "-$5.50")));
	}

	@Test
	public void merchantGeneratesAPaymentQrCode() throws Exception {
		// Started directly with an explicit intent; this screen needs no login.
		Activity qr = AppHost.start(QrCodeGenerationActivity.class, new Intent(RuntimeEnvironment.getApplication(), QrCodeGenerationActivity.class));
		((TextView) qr.findViewById(R.id.QrGeneration_merchentID)).setText("6581112222");
		((TextView) qr.findViewById(R.id.QrGeneration_counterID)).setText("KOPI01");
		qr.findViewById(R.id.QrGeneration_submit).performClick();
		AppHost.idle();
		// With the amount empty, the screen refuses to generate a code.
		assertEquals("Fill all fields", message());
		ok();
		((TextView) qr.findViewById(R.id.QrGeneration_amount)).setText("12.50");
		qr.findViewById(R.id.QrGeneration_submit).performClick();
		AppHost.idle();
		ImageView image = (ImageView) qr.findViewById(R.id.qr_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The input form is hidden while the code shows.
		assertEquals(View.INVISIBLE, qr.findViewById(R.id.QrGeneration_inputForm).getVisibility());
		Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// The ARGB pixels feed ZXing's luminance source. Decoding must give the merchant number,
		// counter and amount joined by commas, with the amount as typed.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("6581112222,KOPI01,12.50", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		// The first up press returns to the form; the second finishes the screen.
		qr.findViewById(R.id.home_up_layout).performClick();
		assertEquals(View.VISIBLE, qr.findViewById(R.id.QrGeneration_inputForm).getVisibility());
		assertEquals(View.INVISIBLE, image.getVisibility());
		qr.findViewById(R.id.home_up_layout).performClick();
		assertTrue(qr.isFinishing());
	}
}
