package com.welnozo.dash.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The host's part: the replacement server, the device's state, and driving the app's screens as the system would. */
public final class AppHost {
	private static BackendServer server;
	private static PausedExecutorService background;
	/** The intents the app sent to other apps' services (the GCM registration), oldest first. */
	public static final List<Intent> toOtherApps = new ArrayList<Intent>();

	public static BackendServer server() throws Exception {
		if (server == null)
			server = new BackendServer(0, new File("stubs/server/data.json"));
		return server;
	}

	/** Points the app at the server through its own settings and gives the device a network. */
	public static Application setUp(boolean wifi) throws Exception {
		String base = System.getProperty("backend.url");
		if (base == null)
			base = server().baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", base)
				.putString("upgrade_url", base + "update/android").putString("soap_base_url", base + "soap").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		background = new PausedExecutorService();
		toOtherApps.clear();
		ShadowPausedAsyncTask.overrideExecutor(background);
		return app;
	}

	/** Runs the background tasks, the services the app started and the main looper until none has work left. */
	public static void idle() {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (background.runAll() == 0 && !services() && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}

	/** Runs the app's started services as the system would: an IntentService's work, here on this thread. Intents addressed
	 * to other apps go nowhere but toOtherApps. */
	@SuppressWarnings("unchecked")
	private static boolean services() {
		Application app = RuntimeEnvironment.getApplication();
		boolean ran = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ran = true) {
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				toOtherApps.add(intent);
				continue;
			}
			try {
				Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
				Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				work.setAccessible(true);
				work.invoke(Robolectric.buildIntentService(type, intent).create().get(), intent);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return ran;
	}

	/** For work on the app's own threads (the image loader's): idles the main looper until the condition holds, 30 s at most. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call())
				return true;
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		if (type.getSimpleName().endsWith("HomeActivity"))
			homeAt = System.currentTimeMillis();
		idle();
		return activity;
	}

	private static long homeAt;

	/** A home screen counts its balance up on the app's own timer thread (about 1.4 s); a test that reached one waits for
	 * the count to end, so that none of its steps lands in the next test. */
	public static void settle() throws Exception {
		final long end = homeAt + 1600;
		homeAt = 0;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Starts the activity that the app last asked for, as the system would, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity follow() throws ClassNotFoundException {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** The texts a person sees: the screen's visible text views, then the dialog on top, if any. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	public static void screenshot(View view, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
