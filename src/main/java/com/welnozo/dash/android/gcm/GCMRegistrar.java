/*
 * Static GCM helpers: they check the device level and the manifest permission, send the
 * registration request, and keep the registration id and an on-server flag in a private shared
 * preferences file. GCMBaseIntentService writes the id when registration results arrive, and
 * callers read it with getRegistrationId.
 */
package com.welnozo.dash.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Registration helper of the GCM client: stores the registration id and the server flag.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Below API level 8 this throws instead of returning.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	public static void checkManifest(Context context) {
		// The permission name comes from the app's package, so package a.b needs
		// a.b.permission.C2D_MESSAGE; if it is not defined, the call fails with
		// IllegalStateException.
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static void register(Context context, String... senderIds) {
		// Sender ids are joined with commas, so "1" and "2" give "1,2", and no ids give an empty
		// sender string.
		StringBuilder senders = new StringBuilder();
		for (String id : senderIds) {
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(id);
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senders.toString());
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// An empty string, not null, means that no id is stored; clearRegistrationId writes this
		// same value.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
