// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapController (records centre and zoom, no tiles).
package com.google.android.maps;

public class MapController
{
	GeoPoint center;
	int zoom = 1;

	public void animateTo(GeoPoint point)
	{
		center = point;
	}

	public int setZoom(int zoomLevel)
	{
		zoom = zoomLevel;
		return zoom;
	}
}
