/*
 * The deals map's marker overlay. DealsMapActivity only declares a field of this type and never
 * builds or calls it, so it is a plain map Overlay holding the items added to it.
 */
package com.welnozo.dash.android.components;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ItemizedMapOverlay extends Overlay {

	private final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	public int size() {
		return mOverlays.size();
	}
}
