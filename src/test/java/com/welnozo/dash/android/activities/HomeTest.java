/*
 * Robolectric tests that drive the consumer home screen against the backend that AppHost.server
 * returns after AppHost.setUp, with AppHost.settle run after each test. Each test logs in through
 * LoginTest's helpers and then acts on the real views. Touches are built by drag, and list rows
 * are read back as the visible texts that row and collect gather. The backend's state JSON is read
 * or edited directly, to check or steer what the screen fetches. Pushes go through push, which
 * makes the given activity the running task before the GCM service starts, so the app's foreground
 * check sees that activity.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.MultiDirectionSlidingDrawer;
import com.welnozo.dash.android.services.AppIdleSessionTimeoutReceiver;
import com.welnozo.dash.android.services.GCMIntentService;
import com.welnozo.dash.android.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Accounts;
import backend.BackendServer;

/** The consumer home's balance and refresh, history drawer, transaction details and reply, side menu, coin gestures,
 * and the zero balance popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Backend for the current test, read only after setUp; tests read and edit server.state and
	 * its accounts directly.
	 */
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

	/**
	 * Reads the dollars label exactly as shown, sign and two decimals included, so callers compare
	 * it with strings like $7.75.
	 */
	private static String balance(Activity home) {
		return ((TextView) home.findViewById(R.id.balance_Dollars)).getText().toString();
	}

	/** A finger pressed at (x, y) in view, moved by dy and lifted, slowly; then the screen's animations run. */
	private static void drag(View view, float x, float y, float dy) {
		// All events share t as their down time. Each MOVE comes 100 ms after the one before and
		// adds a tenth of dy, so with dy = -300 the finger passes y-30, y-60 and on to y-300
		// within one second. The UP comes a full second after the last move, at the final point.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Idles the app, moves the main looper on one second so animations the gesture started can
		// run to their end, then idles again for any work those animations posted.
		AppHost.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.idle();
	}

	static ListView openDrawer(Activity home) {
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) home.findViewById(R.id.pullUpdrawer);
		View handle = drawer.getHandle();
		// A drag of zero distance at the handle's centre acts as a tap on the handle; the
		// assertion below fails unless the drawer ends up open.
		drag(drawer, handle.getLeft() + handle.getWidth() / 2, handle.getTop() + handle.getHeight() / 2, 0);
		assertTrue(drawer.isOpened());
		return (ListView) home.findViewById(R.id.transactions_fragment);
	}

	/** The contrast ratio of two colours, as the web's accessibility guidelines reckon it. */
	private static double contrast(int a, int b) {
		// Each luminance is offset by 0.05 and the lighter is divided by the darker, so the ratio
		// runs from 1 for equal colours to 21 for black on white (1.05 / 0.05); the tests require
		// at least 4.5.
		double x = Color.luminance(a) + 0.05, y = Color.luminance(b) + 0.05;
		return Math.max(x, y) / Math.min(x, y);
	}

	/** The texts a person sees in the list's row at position (its day header, if shown, first). */
	static List<String> row(ListView list, int position) {
		List<String> texts = new ArrayList<String>();
		// Asks the adapter for a new view with no recycled one, so the texts come from the row's
		// data and not from whatever the ListView has on screen.
		collect(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden headers
		// and labels add nothing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// The walk is depth-first with parents before children, in child order; every visible
		// TextView adds its text, even an empty one.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The ids of the transactions the list shows, in order. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// Only JSONObject items count, so day headers are left out; a missing id is added as the
		// empty string that optString gives.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof JSONObject)
				ids.add(((JSONObject) list.getItemAtPosition(i)).optString("id"));
		return ids;
	}

	private JSONObject transaction(String id) throws Exception {
		// The scan starts at index 0 and has no upper bound, so an unknown id ends in the
		// JSONException that getJSONObject throws past the end, not in a null.
		for (int i = 0;; i++)
			if (server.state.getJSONArray("transactions").getJSONObject(i).optString("id").equals(id))
				return server.state.getJSONArray("transactions").getJSONObject(i);
	}

	/** The server's transaction's UTC time as this device shows it. */
	private String local(String pattern, String id) throws Exception {
		// Parses transactionTime as UTC with a literal Z, then formats it in the JVM's default
		// time zone; for example, 12:30 UTC under UTC+8 with "hh:mm aaa" gives "08:30 PM".
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new SimpleDateFormat(pattern, Locale.US).format(utc.parse(transaction(id).getString("transactionTime")));
	}

	/** The screen the app last asked for (left unstarted). */
	private static Intent next() {
		// Pops the next recorded start intent, so each call uses up one; no activity gets created.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The push the bank sends, delivered as GCM would while top is in front. */
	static void push(Activity top, String message) {
		Application app = RuntimeEnvironment.getApplication();
		// The fake task list holds only top, so whatever check the app makes of the front task
		// finds top; the RECEIVE intent then reaches GCMIntentService as a platform-delivered GCM
		// message would.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top.getClass());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("id", "1").putExtra("notificationMessage", message));
		AppHost.idle();
	}

	@Test
	public void homeShowsTheBalanceAndFetchesItAgainOnPushAndOnReturn() throws Exception {
		// Logs in step by step instead of with logIn, to keep the login and OTP screens so they
		// can be paused.
		DashLoginActivity login = loginScreen();
		BaseActivity otp = (BaseActivity) LoginTest.submit(login, "92220000", "271828");
		DashHomeActivity home = (DashHomeActivity) LoginTest.enter(otp, R.id.Auth_code, server.lastOtp("6592220000"), R.id.Auth_Submit_Button);
		login.onPause(); // the screens the home covers, as the system would
		otp.onPause();
		// The balance may arrive after the screen starts, so the test waits for it.
		assertTrue(AppHost.waitFor(() -> balance(home).equals("$7.75")));
		// the picture of the screen that the side menu shows behind it spans the screen's width
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(home.getWindow().getDecorView().getWidth(), Constants.backgroundImg.getWidth());
		// The server balance changes before the push, so any fetch that the push triggers sees the
		// new value.
		Accounts.account(server, "6592220000").put("balance", 17.75);
		push(home, "Transaction: You have received $10.00 from /6594827361 (ID: 5319001). Your new balance is $17.75.");
		assertTrue(AppHost.waitFor(() -> balance(home).equals("$17.75")));
		// Another screen covers home and home is paused, so this push arrives while home is not in
		// front.
		Activity contact = AccountSecurityTest.menu(home, "Contact Us");
		home.onPause();
		Accounts.account(server, "6592220000").put("balance", 27.75);
		push(contact, "Transaction: You have received $10.00 from /6594827361 (ID: 5319002). Your new balance is $27.75.");
		// The shown message drops the slash that the raw push puts before the sender's number.
		assertEquals("Transaction: You have received $10.00 from 6594827361 (ID: 5319002). Your new balance is $27.75.", message());
		ok();
		contact.finish();
		// Coming back to home as the system would, restart then resume, must fetch the balance
		// again.
		home.onRestart();
		home.onResume();
		AppHost.idle();
		assertTrue(AppHost.waitFor(() -> balance(home).equals("$27.75")));
	}

	@Test
	public void historyDrawerListsTheServersTransactionsByDayInPagesAndRefreshes() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		ListView list = openDrawer(home);
		// The first page holds ten transactions, newest id first; 5310002 and 5310001 only appear
		// after scrolling.
		assertEquals(Arrays.asList("5310012", "5310011", "5310010", "5310009", "5310008", "5310007", "5310006", "5310005",
				"5310004", "5310003"), ids(list));
		// the hh/HH slip: a payment at 12:30 UTC shows its afternoon time
		assertEquals(Arrays.asList(local("dd MMM", "5310012"), "mCash Received", "Mei Ling Lim", "+$8.50",
				local("hh:mm aaa", "5310012")), row(list, 0));
		assertEquals(Arrays.asList("Kopi Corner (Tampines)", "Kopi Corner", "-$4.20", local("hh:mm aaa", "5310011")), row(list, 1));
		// Row 2 begins a new day, so its first text is a date header.
		assertEquals(local("dd MMM", "5310010"), row(list, 2).get(0));
		for (int i = 0; i < 2; i++) { // the amount reads on its credit (green) and debit (red) column
			View row = list.getAdapter().getView(i, null, list);
			// 4.5 is the lowest contrast the accessibility guidelines allow for normal text.
			assertTrue(contrast(((TextView) row.findViewById(R.id.transactions_originalAmount)).getCurrentTextColor(),
					((ColorDrawable) row.findViewById(R.id.transactions_amountLayout).getBackground()).getColor()) >= 4.5);
		}
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
		// The icon loads asynchronously, so the test waits until the drawable is a bitmap with the
		// expected opaque colour at pixel (1, 1).
		assertTrue(AppHost.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF7B1FA2));
		// With the last row selected, a drag upward by a third of the list's height pulls past the
		// end, which must load the next page.
		list.setSelection(list.getCount() - 1);
		drag(list, list.getWidth() / 2, list.getHeight() / 2, -list.getHeight() / 3);
		assertEquals(Arrays.asList("5310002", "5310001"), ids(list).subList(10, 12));
		assertEquals(12, ids(list).size());
		// Copies the first transaction through its JSON text so the original stays untouched,
		// gives it a new id, an amount and the current time to the second, then appends it; the
		// refresh must list it first as the newest.
		JSONObject paid = new JSONObject(server.state.getJSONArray("transactions").getJSONObject(0).toString());
		server.state.getJSONArray("transactions").put(paid.put("id", 5319003).put("originalAmount", 3.3)
				.put("transactionTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()));
		home.findViewById(R.id.ib_refresh).performClick();
		AppHost.idle();
		assertEquals("5319003", ids(list).get(0));
	}

	@Test
	public void searchFindsAPaymentWhoseDetailsShowTheThreadAndTakeAReply() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		ListView list = openDrawer(home);
		TextView search = (TextView) home.findViewById(R.id.transaction_search);
		// An id the server lacks leaves only the empty-list message.
		search.setText("5310099");
		assertTrue(AppHost.texts(home).contains("No matching transaction found."));
		search.setText("5310012");
		assertEquals(Arrays.asList("5310012"), ids(list));
		// Tapping the row must start the details screen, which AppHost.follow then brings up.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppHost.idle();
		Activity details = AppHost.follow();
		List<String> texts = AppHost.texts(details);
		assertTrue(texts.toString(), texts.contains("mCash Received: Thanks for lunch!"));
		details.findViewById(R.id.transaction_tap_reply).performClick();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reply).getView()).setText("You're welcome!");
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		texts = AppHost.texts(details);
		assertTrue(texts.toString(), texts.contains("Me: You're welcome!"));
		assertFalse(texts.contains("Tap to reply"));
		// The server stores the reply with the sender's full number in brackets: 81234567 logs in
		// and appears as (6581234567).
		assertEquals("(6581234567) You're welcome!", transaction("5310012").getString("replyMessage"));
	}

	@Test
	public void sideMenuRowsOpenTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareActionUnbindable("com.SingTel.mWallet.WalletStartService"); // no wallet app on this phone
		DashHomeActivity home = (DashHomeActivity) logIn(loginScreen(), "81234567", "192837");
		home.findViewById(R.id.dash_nav_icon).performClick();
		// Tapping the nav icon must open the side menu behind home.
		assertTrue(home.getSlidingMenu().isBehindShowing());
		AccountSecurityTest.pick(home, "mCash");
		// Picking the mCash row closes the menu.
		assertFalse(home.getSlidingMenu().isBehindShowing());
		assertTrue(AccountSecurityTest.menu(home, "Move") instanceof CasaCashInOutActivity);
		assertTrue(AccountSecurityTest.menu(home, "Change PIN") instanceof DashUserPinManagerActivity);
		assertTrue(AccountSecurityTest.menu(home, "Contact Us") instanceof ContactUsHelpFAQActivity);
		AccountSecurityTest.pick(home, "Banking");
		assertEquals(View.VISIBLE, home.findViewById(R.id.bmw_holder).getVisibility());
		AccountSecurityTest.pick(home, "NFC Payments");
		// The wallet service cannot be bound, so NFC Payments opens the wallet's store listing
		// instead.
		assertEquals("https://play.google.com/store/apps/details?id=com.SingTel.mWallet&hl=en", next().getDataString());
		AccountSecurityTest.pick(home, "FAQ");
		assertEquals("https://faq.example/consumer", next().getDataString());
		AccountSecurityTest.pick(home, "Logout");
		assertEquals("Are you sure you want to log out?", message());
		// The negative button cancels the logout.
		LoginTest.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		// cancelling the logout keeps the idle session timeout armed
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> shadowOf(alarm.operation).getSavedIntent()
				.getComponent().getClassName().equals(AppIdleSessionTimeoutReceiver.class.getName())));
	}

	@Test
	public void coinDraggedUpPaysAFriendAndDownPaysAMerchant() throws Exception {
		Activity home = logIn(loginScreen(), "81234567", "192837");
		View coin = home.findViewById(R.id.innercoin_layout);
		// Each drag covers a full display height from (10, 10) inside the coin, first up and then
		// down.
		int height = home.getWindowManager().getDefaultDisplay().getHeight();
		drag(coin, 10, 10, -height);
		// A drag only records the start intent; next pops it, so the second check sees the screen
		// the second drag asked for.
		assertEquals(PayforfriendActivity.class.getName(), next().getComponent().getClassName());
		drag(coin, 10, 10, height);
		assertEquals(PaytoMerchant.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void zeroBalanceCoinOffersToMoveMoneyIn() throws Exception {
		// This account has a zero balance and no transactions.
		Activity home = logIn(loginScreen(), "93330000", "618033");
		assertEquals("$0.00", balance(home));
		home.findViewById(R.id.innercoin_layout).performClick();
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("You have no transactions yet.", "Move mCash in",
				"Your mCash balance is $0.00. Would you like to move mCash in now?")));
		AppHost.idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The message must sit below the title and not overlap it: its top at or below the title's
		// bottom.
		assertTrue(popup.findViewById(R.id.counter_errormessage).getTop() >= popup.findViewById(R.id.counter_title).getBottom());
		popup.findViewById(R.id.cbtn_yes).performClick();
		AppHost.idle();
		Activity move = AppHost.follow();
		assertTrue(move instanceof CasaCashInOutActivity);
		// The balance reaches the move screen as a double extra; the default of -1 makes a missing
		// extra fail, and 0 is the allowed delta.
		assertEquals(0, move.getIntent().getDoubleExtra("Balance", -1), 0);
	}
}
