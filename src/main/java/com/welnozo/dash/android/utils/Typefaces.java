/*
 * Loads each asset typeface once and reuses it; the lock stops two threads from loading the same
 * name together.
 */
package com.welnozo.dash.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String name) {
		synchronized (cache) {
			Typeface t = cache.get(name);
			if (t == null) {
				t = Typeface.createFromAsset(c.getAssets(), name);
				cache.put(name, t);
			}
			return t;
		}
	}
}
