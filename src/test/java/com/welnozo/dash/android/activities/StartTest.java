/*
 * Robolectric tests drive the app from the launcher intent through StartupActivity to the welcome
 * screen and beyond, against the local server that AppHost provides. Each test first changes that
 * server's settings as needed, then calls launch with wifi or mobile data. It then checks the
 * views, the latest dialog (through ShadowDialog) or the next started activity (through
 * AppHost.follow). setUp snapshots the server settings and restore writes each snapshotted key
 * back, so values a test puts into the live settings object are reset before the next test.
 */
package com.welnozo.dash.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CirclePageIndicator;
import com.welnozo.dash.android.utils.ExceptionHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch, the config, the kill switch, the carousel, the number look-up, help and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JSON text of the server settings taken before each test; restore parses it back.
	 */
	private String settings;

	@Before
	public void setUp() throws Exception {
		// Serialising to a String means later put calls on the live settings object cannot alter
		// the snapshot.
		settings = AppHost.server().settings().toString();
	}

	@After
	public void restore() throws Exception {
		JSONObject saved = new JSONObject(settings);
		for (java.util.Iterator<String> keys = saved.keys(); keys.hasNext();) {
			String key = keys.next();
			// Each key from the snapshot is written back as a string, overwriting any value a test
			// put for it.
			AppHost.server().settings().put(key, saved.getString(key));
		}
	}

	/**
	 * The cast means every caller expects StartupActivity to go on to WelcomeScreenActivity, even
	 * when an upgrade dialog or the launcher page comes next. setUp(wifi) must run before start so
	 * the chosen network applies to the launch.
	 */
	private WelcomeScreenActivity launch(boolean wifi) throws Exception {
		AppHost.setUp(wifi);
		AppHost.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return (WelcomeScreenActivity) AppHost.follow();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
	 * is not in the layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void launchLoadsTheConfigAndShowsTheWelcomeScreenWithItsTexts() throws Exception {
		WelcomeScreenActivity welcome = launch(true);
		// The welcome button texts come from the server config, which the app stores in the
		// default shared preferences.
		String login = PreferenceManager.getDefaultSharedPreferences(welcome).getString("login_btn_key", null);
		assertNotNull("config saved into the preferences", login);
		assertEquals(login, text(welcome, R.id.gotoLogin_button));
		assertEquals(PreferenceManager.getDefaultSharedPreferences(welcome).getString("sign_up_title_key", null),
				text(welcome, R.id.getDash_button));
		// The app reports 2.4; the upgrade test sets the server Version to 2.5 to exceed it.
		assertEquals("2.4", text(welcome, R.id.version));
		assertTrue("the server's base URL stays in force",
				PreferenceManager.getDefaultSharedPreferences(welcome).getString("base_url", "").startsWith("http://127.0.0.1"));
		assertTrue(AppHost.texts(welcome).contains(text(welcome, R.id.need_help)));
	}

	/**
	 * Reads whichever dialog Robolectric saw last and requires that it is still on screen.
	 */
	private Dialog upgradeDialog(WelcomeScreenActivity welcome) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void aNewerServerVersionShowsTheNormalOrTheForcedUpgrade() throws Exception {
		// With ShowUpgrade untouched, 2.5 against the app's 2.4 gives the dismissible upgrade.
		AppHost.server().settings().put("Version", "2.5");
		Dialog normal = upgradeDialog(launch(true));
		assertEquals("Update available", ((TextView) normal.findViewById(R.id.upgrade_header)).getText().toString());
		assertEquals(View.VISIBLE, normal.findViewById(R.id.ib_close_popup).getVisibility());
		normal.findViewById(R.id.upgrade_ok_button).performClick();
		// The OK button must start a view of the server's StoreLocation, checked as the intent's
		// data string.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppHost.server().settings().getString("StoreLocation"), store.getDataString());

		// Version is still 2.5 from above, because settings changes last for the whole test;
		// adding forced switches the same dialog to its required form.
		AppHost.server().settings().put("ShowUpgrade", "forced");
		Dialog forced = upgradeDialog(launch(true));
		assertEquals("Update required", ((TextView) forced.findViewById(R.id.upgrade_header)).getText().toString());
		assertTrue(((TextView) forced.findViewById(R.id.upgrade_message)).getText().toString().contains("\n"));
		assertFalse(forced.findViewById(R.id.ib_close_popup).getVisibility() == View.VISIBLE);
		// Back must leave a forced upgrade on screen.
		forced.onBackPressed();
		assertTrue("a forced upgrade can't be dismissed", forced.isShowing());
	}

	@Test
	public void maintenanceAndTheLauncherPageStopTheApp() throws Exception {
		AppHost.server().settings().put("ShowMaintenance", "true");
		// Maintenance reuses the upgrade dialog's layout and ids but hides the OK button, so there
		// is no way forward.
		Dialog maintenance = upgradeDialog(launch(true));
		assertEquals("Under maintenance", ((TextView) maintenance.findViewById(R.id.upgrade_header)).getText().toString());
		assertEquals(View.GONE, maintenance.findViewById(R.id.upgrade_ok_button).getVisibility());

		AppHost.server().settings().put("ShowMaintenance", "false");
		AppHost.server().settings().put("ShowLauncherPage", "true");
		// Maintenance is switched off first, otherwise its dialog would show instead of the
		// launcher page.
		launch(true);
		// launch still returns the welcome screen; the launcher page is the activity started after
		// it, showing the server's Message.
		Activity launcher = AppHost.follow();
		assertTrue(launcher instanceof AppLauncherActivity);
		assertTrue(AppHost.texts(launcher).contains(AppHost.server().settings().getString("Message")));
	}

	@Test
	public void upToDateGoesOnWithoutADialog() throws Exception {
		launch(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both a missing dialog and one that is no longer showing count as no upgrade prompt.
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void theCarouselShowsTheServersPicturesAndDescriptions() throws Exception {
		final WelcomeScreenActivity welcome = launch(true);
		final ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Pay your friends with a flick of a coin", text(welcome, R.id.text_sampler));
		// After the page change, idle runs the posted work so that the indicator and the sampler
		// text update.
		pager.setCurrentItem(1);
		AppHost.idle();
		assertEquals(1, ((CirclePageIndicator) welcome.findViewById(R.id.indicator)).getCurrentPage());
		assertEquals("Pay at shops and taxis by QR code", text(welcome, R.id.text_sampler));
		// The picture loads asynchronously, so waitFor polls until page 1 holds a bitmap 320 wide
		// with the expected colour at pixel (10,10).
		assertTrue("the server's picture loads", AppHost.waitFor(() -> {
			ImageView page = (ImageView) pager.getChildAt(1);
			if (!(page.getDrawable() instanceof BitmapDrawable))
				return false;
			Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
			return bitmap.getWidth() == 320 && bitmap.getPixel(10, 10) == 0xFF2E7D32;
		}));
	}

	@Test
	public void onMobileDataTheLoginIsPrefilledWithTheTelcosNumber() throws Exception {
		// false selects mobile data, where the app looks up the number from the telco before the
		// login screen opens.
		WelcomeScreenActivity welcome = launch(false);
		welcome.findViewById(R.id.gotoLogin_button).performClick();
		AppHost.idle();
		Activity login = AppHost.follow();
		assertTrue(login instanceof DashLoginActivity);
		assertEquals("81234567", ((EditText) login.findViewById(R.id.loginPhoneNumber)).getText().toString());
	}

	@Test
	public void needHelpOpensContactUsAndTheFaqShowsAnAnswer() throws Exception {
		WelcomeScreenActivity welcome = launch(true);
		welcome.findViewById(R.id.need_help).performClick();
		Activity help = AppHost.follow();
		assertTrue(help instanceof ContactUsHelpFAQActivity);
		assertTrue(help.getIntent().getBooleanExtra("needHelp", false));
		assertEquals(3, ((ListView) help.findViewById(R.id.contacts_us_details)).getAdapter().getCount());

		// Started without the needHelp extra, the same activity lists the FAQ questions instead of
		// contacts.
		Activity faq = AppHost.start(ContactUsHelpFAQActivity.class, new Intent());
		ListView questions = (ListView) faq.findViewById(R.id.contacts_us_details);
		String[] answers = faq.getResources().getStringArray(R.array.helpNfaq_answers);
		// Clicking row 2 (position 2, id 2) must show the answer string at index 2 and make the
		// details view visible.
		questions.performItemClick(questions.getAdapter().getView(2, null, questions), 2, 2);
		assertEquals(answers[2], text(faq, R.id.faq_answer));
		assertEquals(View.VISIBLE, faq.findViewById(R.id.faq_details).getVisibility());
	}

	@Test
	public void aCrashIsRecordedAndTheWelcomeScreenFindsAndClearsIt() throws Exception {
		launch(true);
		// Calling the installed default handler directly records the crash without ending the test
		// thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		WelcomeScreenActivity welcome = launch(true);
		String[] traces = ExceptionHandler.searchForStackTraces();
		assertEquals(1, traces.length);
		assertTrue(new java.io.File(ExceptionHandler.FILES_PATH, traces[0]).length() > 0);
		// The trace file stays until the welcome screen's back press, which deletes it.
		welcome.onBackPressed();
		assertEquals(0, ExceptionHandler.searchForStackTraces().length);
	}
}
