/*
 * Contract for a page indicator that follows a ViewPager's page changes, can be bound at a start
 * position, and forwards events to another listener.
 */
package com.welnozo.dash.android.components;

import android.support.v4.view.ViewPager;

/**
 * 
 * Class to set page indicator
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
