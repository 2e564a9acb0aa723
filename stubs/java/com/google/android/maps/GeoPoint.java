// Stand-in for the Google Maps v1 add-on's com.google.android.maps.GeoPoint.
package com.google.android.maps;

public class GeoPoint
{
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		latE6 = latitudeE6;
		lonE6 = longitudeE6;
	}


}
