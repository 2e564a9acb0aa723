package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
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

import com.SingTel.mWallet.IWalletLinkService;
import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.aidl.IStarTrekLinkService;
import com.welnozo.dash.android.aidl.RemoteStarTrekLoginService;
import com.welnozo.dash.android.gcm.GCMRegistrar;
import com.welnozo.dash.android.services.GCMIntentService;
import com.welnozo.dash.android.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** X1-X3: the link service for other apps, the wallet app and push messages. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	private Application app;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		app = AppHost.setUp(true);
		LoginTest.server = AppHost.server();
	}

	/** The other app binds the link service as the system would: onBind with its bind intent, which names its uid. */
	private IBinder bind(int uid) {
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
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
		processes.add(process);
		shadowOf(am).setProcesses(processes);
		if (permitted)
			shadowOf(app).grantPermissions(pid, uid, "com.welnozo.dash.android.StArTrEkPeRmIsSiOn");
	}

	private static void caller(int uid, int pid) {
		ShadowBinder.setCallingUid(uid);
		ShadowBinder.setCallingPid(pid);
	}

	@Test
	public void linkServiceLogsInOnlyAnAppSignedAsThisOneWithThePermission() throws Exception {
		Constants.loggedInUserMsisdn = ""; // the service starts in a new process: no user from an earlier test
		Signature ours = new Signature("0a1b2c3d4e5f"), theirs = new Signature("0f0e0d0c0b0a");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { ours };
		install("com.SingTel.mWallet", 10071, 4071, ours, true);
		install("com.example.unpermitted", 10072, 4072, ours, false);
		install("com.example.copycat", 10073, 4073, theirs, true);
		assertNull(bind(10072));
		assertNull(bind(10073));
		IStarTrekLinkService link = IStarTrekLinkService.Stub.asInterface(bind(10071));
		caller(10073, 4073);
		try {
			link.executeStarTrek("81234567", "192837");
			fail();
		} catch (SecurityException e) {
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		caller(10071, 4071);
		link.executeStarTrek("81234567", "192837");
		assertTrue(AppHost.follow() instanceof WelcomeScreenActivity);
		Activity otp = AppHost.follow();
		assertTrue(otp instanceof DashOtpValidationActivity);
		assertTrue(LoginTest.enter(otp, R.id.Auth_code, LoginTest.server.lastOtp("6581234567"), R.id.Auth_Submit_Button) instanceof DashHomeActivity);
		link.executeStarTrek("81234567", "192837");
		assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void walletMenuRowStartsTheWalletAppForTheUser() throws Exception {
		final List<String> calls = new ArrayList<String>();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.SingTel.mWallet", "com.SingTel.mWallet.LinkService"),
				new IWalletLinkService.Stub() {
					@Override
					public void executeWallet(String msisdn, String pin, String mode) {
						calls.add(msisdn + " " + pin + " " + mode);
					}
				});
		Activity home = logIn(loginScreen(), "81234567", "192837");
		AccountSecurityTest.pick(home, "NFC Payments");
		assertEquals(Arrays.asList("81234567 192837 NFC"), calls);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registersForPushAndNotifiesWhileInTheBackground() throws Exception {
		AppHost.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		app.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").setClass(app, GCMIntentService.class)
				.putExtra("registration_id", "gcm-7"));
		AppHost.idle();
		assertEquals("gcm-7", GCMRegistrar.getRegistrationId(app));
		DashHomeActivity home = (DashHomeActivity) logIn((DashLoginActivity) LoginTest.tap(welcome, R.id.gotoLogin_button), "81234567", "192837");
		home.onPause();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("id", "1").putExtra("notificationMessage", "Transaction: You have received $5.00 from /6581234567 (ID: 5319100). Your new balance is $5.00."));
		AppHost.idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Dash", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Transaction: You have received $5.00 from 6581234567 (ID: 5319100). Your new balance is $5.00.",
				shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(DashHomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPushUpdate", false));
	}
}
