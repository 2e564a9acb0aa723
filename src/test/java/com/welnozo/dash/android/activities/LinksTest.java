/*
 * Robolectric tests for the app's links outward: the bound login service other apps may call, the
 * wallet app reached through its link service, GCM registration with notifications in the
 * background, and the Cordova plugins of the banking web view. install simulates another app by
 * adding a package with a uid, pid, signing key and optional permission to the shadow package
 * manager and process list, and caller sets the binder identity that the next call appears to come
 * from. Plugin actions run through call, in place of Cordova's bridge. The Page shadow records the
 * scripts the app sends into the web view, so tests can check them.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.SingTel.mWallet.IWalletLinkService;
import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.aidl.IStarTrekLinkService;
import com.welnozo.dash.android.aidl.RemoteStarTrekLoginService;
import com.welnozo.dash.android.gcm.GCMRegistrar;
import com.welnozo.dash.android.services.GCMIntentService;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.wrapper.BMWActivity;
import com.welnozo.dash.android.wrapper.BMWWrapperPlugin;
import com.welnozo.dash.android.wrapper.DashBridge;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The link service for other apps, the wallet app, push messages and the web banking wrapper. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	/**
	 * Menu JSON as the banking page would pass it to the bridge's login action: two top-level
	 * items, the first with one sub-item; JSONArray's lenient parser accepts the single quotes and
	 * bare keys.
	 */
	private static final String MENU = "[{title:'Accounts',id:'acc',subItems:[{title:'Savings',id:'sav'}]},{title:'Pay bills',id:'bills'}]";
	/**
	 * The application that AppHost.setUp returns for the current test.
	 */
	private Application app;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		app = AppHost.setUp(true);
	}

	/** Calls a web page's plugin action as Cordova's bridge would; answers the result, or the error. */
	private static String call(CordovaPlugin plugin, CordovaInterface page, String action, String args) throws Exception {
		// The plugin reaches the page through its cordova field, so that field is set before
		// execute runs.
		plugin.cordova = page;
		// The context has no web view, so its outcome is read back from it here rather than sent
		// to a page.
		CallbackContext cb = new CallbackContext("1", null);
		boolean known = plugin.execute(action, new JSONArray(args), cb);
		AppHost.idle();
		// A false return from execute marks the action as unknown and the error is returned;
		// otherwise the result is, for example "1.0" for wrapperVersion.
		return known ? cb.getResult() : cb.getError();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((MenuListAdapter.ListItem) list.getAdapter().getView(i, null, list).getTag()).getTitle());
		return titles;
	}

	/** The other app binds the link service as the system would: onBind with its bind intent, which names its uid. */
	private IBinder bind(int uid) {
		// The uid travels in the bind intent's extras, and a new service is created for each bind;
		// a null from onBind means the caller was refused.
		Intent intent = new Intent().setClassName(app, RemoteStarTrekLoginService.class.getName()).putExtra("uid", uid);
		return Robolectric.buildService(RemoteStarTrekLoginService.class, intent).create().get().onBind(intent);
	}

	/** Installs another app: its package, uid, running process, signing key and, if permitted, the link permission. */
	private void install(String name, int uid, int pid, Signature key, boolean permitted) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.signatures = new Signature[] { key };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.uid = uid;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setPackagesForUid(uid, name);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The process list is copied and extended, not replaced, so apps installed earlier in the
		// same test stay listed.
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
		processes.add(process);
		shadowOf(am).setProcesses(processes);
		// Without this grant, the pid and uid hold no link permission.
		if (permitted)
			shadowOf(app).grantPermissions(pid, uid, "com.welnozo.dash.android.StArTrEkPeRmIsSiOn");
	}

	private static void caller(int uid, int pid) {
		// The identity stays set until the next call to caller.
		ShadowBinder.setCallingUid(uid);
		ShadowBinder.setCallingPid(pid);
	}

	@Test
	public void linkServiceLogsInOnlyAnAppSignedAsThisOneWithThePermission() throws Exception {
		Constants.loggedInUserMsisdn = ""; // the service starts in a new process: no user from an earlier test
		Signature ours = new Signature("0a1b2c3d4e5f"), theirs = new Signature("0f0e0d0c0b0a");
		// This app's own signing key is set to ours, so the first two installed apps share it and
		// the third does not.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { ours };
		install("com.SingTel.mWallet", 10071, 4071, ours, true);
		install("com.example.unpermitted", 10072, 4072, ours, false);
		install("com.example.copycat", 10073, 4073, theirs, true);
		// Binding is refused both to an app without the permission and to one signed with another
		// key.
		assertNull(bind(10072));
		assertNull(bind(10073));
		IStarTrekLinkService link = IStarTrekLinkService.Stub.asInterface(bind(10071));
		// A caller whose identity fails the check must be refused even through a binder handed to
		// another app: the call throws and nothing starts.
		caller(10073, 4073);
		try {
			link.executeStarTrek("81234567", "192837");
			fail();
		} catch (SecurityException e) {
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		caller(10071, 4071);
		link.executeStarTrek("81234567", "192837");
		// A successful call starts the welcome screen, which then leads on to OTP entry.
		assertTrue(AppHost.follow() instanceof WelcomeScreenActivity);
		Activity otp = AppHost.follow();
		assertTrue(otp instanceof DashOtpValidationActivity);
		assertTrue(LoginTest.enter(otp, R.id.Auth_code, AppHost.server().lastOtp("6581234567"), R.id.Auth_Submit_Button) instanceof DashHomeActivity);
		// Called again while a user is logged in, the service starts StartupActivity instead.
		link.executeStarTrek("81234567", "192837");
		assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void walletMenuRowStartsTheWalletAppForTheUser() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// Any bind to the wallet's link component gets this stub, which records each call's
		// number, PIN and mode.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.SingTel.mWallet", "com.SingTel.mWallet.LinkService"),
				new IWalletLinkService.Stub() {
					@Override
					public void executeWallet(String msisdn, String pin, String mode) {
						calls.add(msisdn + " " + pin + " " + mode);
					}
				});
		Activity home = logIn(loginScreen(), "81234567", "192837");
		AccountSecurityTest.pick(home, "NFC Payments");
		// The wallet is reached through its service with the login number, PIN and mode NFC, so no
		// store page opens.
		assertEquals(Arrays.asList("81234567 192837 NFC"), calls);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registersForPushAndNotifiesWhileInTheBackground() throws Exception {
		// Launching the startup screen records a start of the welcome screen, which the test then
		// builds itself.
		AppHost.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The welcome flow asks GCM for registration with a service intent aimed at the Google
		// services package.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		// GCM can't be reached yet: the app asks again
		app.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").setClass(app, GCMIntentService.class)
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		AppHost.idle();
		// The retry is an intent to another app, which AppHost.toOtherApps holds; one entry means
		// exactly one retry.
		assertEquals(1, AppHost.toOtherApps.size());
		assertEquals("YOUR_GCM_SENDER_ID", AppHost.toOtherApps.get(0).getStringExtra("sender"));
		app.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").setClass(app, GCMIntentService.class)
				.putExtra("registration_id", "gcm-7"));
		AppHost.idle();
		// The id from the REGISTRATION intent is stored and read back through GCMRegistrar.
		assertEquals("gcm-7", GCMRegistrar.getRegistrationId(app));
		DashHomeActivity home = (DashHomeActivity) logIn((DashLoginActivity) LoginTest.tap(welcome, R.id.gotoLogin_button), "81234567", "192837");
		// Pausing home and making the launcher the top task puts the app in the background for
		// this push.
		home.onPause();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("id", "1").putExtra("notificationMessage", "Transaction: You have received $5.00 from /6581234567 (ID: 5319100). Your new balance is $5.00."));
		AppHost.idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification is titled Dash, and its text drops the slash before the number.
		assertEquals("Dash", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Transaction: You have received $5.00 from 6581234567 (ID: 5319100). Your new balance is $5.00.",
				shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens home flagged as a push update.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(DashHomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPushUpdate", false));
		// with no task of the app's own (as current platforms list only the caller's tasks) the push is posted too
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("id", "2").putExtra("notificationMessage", "Your mCash balance is $5.00."));
		AppHost.idle();
		// A second notification is posted alongside the first.
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	/** The banking page's side of the web view: no JS runs here, so it keeps the scripts the app sends it. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * Static so the test can read it; it is shared across tests and instances, which is why
		 * the test clears it first.
		 */
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Only javascript: URLs are kept, scheme stripped; super still runs, so the shadow
			// records the last loaded URL as usual.
			if (url.startsWith("javascript:"))
				scripts.add(url.substring("javascript:".length()));
			super.loadUrl(url);
		}
	}

	private static void click(ListView list, int row) {
		// The row's position also serves as its id, and the app's work runs before returning.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppHost.idle();
	}

	@Test
	@Config(shadows = Page.class)
	public void bankingWrapperRunsItsMenuThroughTheBridgeHereAndOnTheHomeMenu() throws Exception {
		Page.scripts.clear();
		DashLoginActivity login = loginScreen();
		// The banking button opens the wrapper activity, whose web view loads the bundled index
		// page.
		BMWActivity bmw = (BMWActivity) LoginTest.tap(login, R.id.login_banking_button);
		assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) bmw.findViewById(R.id.bmw_webview)).getLastLoadedUrl());
		assertEquals("1.0", call(new BMWWrapperPlugin(), bmw, "wrapperVersion", "[]"));
		assertEquals("2.4", call(new BMWWrapperPlugin(), bmw, "appVersion", "[]"));
		// The plugin does not know update, so call returns the error text.
		assertEquals("Invalid action", call(new BMWWrapperPlugin(), bmw, "update", "[]"));
		DashBridge bridge = new DashBridge();
		call(bridge, bmw, "login", MENU);
		ListView menu = (ListView) bmw.findViewById(R.id.menu_list);
		// After login the menu reads Banking, then the page's items with one leading space for
		// top-level items and four for sub-items, then Logout.
		assertEquals(Arrays.asList("Banking", " Accounts", "    Savings", " Pay bills", "Logout"), titles(menu));
		call(bridge, bmw, "showMenu", "[]");
		assertTrue(bmw.getSlidingMenu().isBehindShowing());
		// Row 2 is Savings; picking it closes the menu and sends the page one script that selects
		// sav and another that hides its menu.
		click(menu, 2);
		assertFalse(bmw.getSlidingMenu().isBehindShowing());
		assertEquals(Arrays.asList("(function(){DashBridge.isMenuShowing=true;DashBridge.selectItem('sav')})();",
				"DashBridge.hideMenu()"), Page.scripts);
		// Row 4 is Logout; once confirmed, the page is asked to select logout.
		click(menu, 4);
		assertEquals("Are you sure you want to log out?", LoginTest.message());
		LoginTest.ok();
		assertTrue(Page.scripts.contains("DashBridge.selectItem('logout')"));
		call(bridge, bmw, "logout", "[]");
		// The page's logout cuts the menu back to Banking and Logout.
		assertEquals(Arrays.asList("Banking", "Logout"), titles(menu));
		call(bridge, bmw, "showDashLogin", "[]");
		assertTrue(bmw.isFinishing());

		DashHomeActivity home = (DashHomeActivity) logIn(login, "81234567", "192837");
		// The same login call made on home adds the page's items to home's side menu.
		call(bridge, home, "login", MENU);
		Page.scripts.clear();
		// Picking a page item on home shows the embedded banking holder and selects that item in
		// the page.
		AccountSecurityTest.pick(home, " Pay bills");
		assertEquals(View.VISIBLE, home.findViewById(R.id.bmw_holder).getVisibility());
		assertTrue(Page.scripts.contains("(function(){DashBridge.isMenuShowing=true;DashBridge.selectItem('bills')})();"));
		AccountSecurityTest.pick(home, "Logout");
		LoginTest.ok();
		assertTrue(Page.scripts.contains("DashBridge.selectItem('logout')"));
		// Logging out of the page leaves home open until the page asks for the Dash login.
		assertFalse(home.isFinishing());
		call(bridge, home, "showDashLogin", "[]");
		assertTrue(home.isFinishing());
	}
}
