/*
 * Turns a JSON array of merchant objects into Merchant items that carry their distance from the
 * given point, sorted nearest first.
 */
package com.welnozo.dash.android.utils;

import android.location.Location;

import com.welnozo.dash.android.factory.Merchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoHelper {

	/** Builds a Merchant (distance in km) from each MerchantVO and returns them nearest first. */
	public static ArrayList<Merchant> getClosestPoints(double latitude, double longitude, JSONArray merchantVOs) {
		ArrayList<Merchant> merchants = new ArrayList<Merchant>();
		float[] result = new float[1];
		for (int i = 0; i < merchantVOs.length(); i++) {
			JSONObject vo = merchantVOs.optJSONObject(i);
			// Entries that are not objects, or that lack either coordinate, are skipped, so the
			// list can be shorter than the array.
			if (vo == null || !vo.has("latitude") || !vo.has("longitude")) {
				continue;
			}
			// distanceBetween writes meters into result[0], and the one array is reused on each
			// pass; dividing by 1000 gives kilometers, so 2500 m becomes 2.5.
			Location.distanceBetween(latitude, longitude, vo.optDouble("latitude"), vo.optDouble("longitude"), result);
			// A categoryCode of "3" takes name; any other code, or none, takes outletName, and
			// optString gives "" for a missing key.
			String name = vo.optString("categoryCode").equals("3") ? vo.optString("name") : vo.optString("outletName");
			merchants.add(new Merchant(name, vo.optString("outletId"), result[0] / 1000.0));
		}
		// Collections.sort is stable, so merchants at equal distance keep their array order.
		Collections.sort(merchants, new Comparator<Merchant>() {
			@Override
			public int compare(Merchant a, Merchant b) {
				return Double.compare(a.getDistanceFromCurrentPoint(), b.getDistanceFromCurrentPoint());
			}
		});
		return merchants;
	}
}
