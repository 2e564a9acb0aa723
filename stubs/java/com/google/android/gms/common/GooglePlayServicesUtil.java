// Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-in LocationClient is always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}
