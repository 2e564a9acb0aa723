// Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval;
	float smallestDisplacement;

	public LocationRequest setInterval(long millis)
	{
		interval = millis;
		return this;
	}

	/**
	 * The fastest interval and the priority are dropped, unlike in Play Services.
	 */
	public LocationRequest setFastestInterval(long millis)
	{
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters)
	{
		smallestDisplacement = meters;
		return this;
	}

	public LocationRequest setPriority(int priority)
	{
		return this;
	}
}
