/*
 * Contract for activities hosting a SlidingMenu: set the behind view, show either layer, or
 * toggle.
 */
package com.welnozo.dash.android.slidingactivity;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void showAbove();

	void showBehind();

	SlidingMenu getSlidingMenu();

	void toggle();
}
