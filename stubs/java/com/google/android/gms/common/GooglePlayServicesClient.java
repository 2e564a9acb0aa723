// Stand-in for Google Play Services' (pre-7 API) com.google.android.gms.common.GooglePlayServicesClient callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
	interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
}
