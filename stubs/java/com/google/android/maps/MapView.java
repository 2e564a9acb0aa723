// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapView: a blank view, no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View
{
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on)
	{
	}

	public void setSatellite(boolean on)
	{
	}

	public MapController getController()
	{
		return controller;
	}


}
