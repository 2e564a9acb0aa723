// Stand-in for Google Play Services' (pre-7 API) com.google.android.gms.location.LocationClient, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient
{
	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	/**
	 * The failure listener is ignored, so onConnectionFailed is never called.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener failedListener)
	{
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		for (android.location.LocationListener l : listeners.values())
		{
			manager.removeUpdates(l);
		}
		listeners.clear();
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener)
	{
		android.location.LocationListener l = new android.location.LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				listener.onLocationChanged(location);
			}
		};
		removeLocationUpdates(listener);
		listeners.put(listener, l);
		// Updates come from each enabled LocationManager provider except passive, using only the
		// interval and displacement, not the fused provider of Play Services.
		for (String provider : manager.getProviders(true))
		{
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
			{
				manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, l, Looper.getMainLooper());
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener)
	{
		android.location.LocationListener l = listeners.remove(listener);
		if (l != null)
		{
			manager.removeUpdates(l);
		}
	}
}
