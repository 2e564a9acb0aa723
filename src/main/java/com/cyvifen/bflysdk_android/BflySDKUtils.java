/*
 * Reads the device's Settings.Secure.ANDROID_ID through the given context's content resolver.
 */
package com.cyvifen.bflysdk_android;

import android.content.Context;
import android.provider.Settings;

class BflySDKUtils {

	static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
