/*
 * Moves whatever was set as the content into a SlidingMenu after onCreate, where it becomes the
 * sliding "above" view, and lets subclasses set the menu view. toggle, showAbove and showBehind
 * pass through to the menu, and findViewById also searches the menu.
 */
package com.welnozo.dash.android.slidingactivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.welnozo.dash.android.activities.BaseActivity;

/**
 * A BaseActivity whose content slides aside to show a menu ("behind" view) set with setBehindContentView.
 */
public class SlidingFragmentActivity extends BaseActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so that a subclass can call setBehindContentView after
		// super.onCreate, before the menu is attached.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup contentParent = (ViewGroup) super.findViewById(android.R.id.content);
		// The parent check makes this run only once; a second pass would try to add a view that is
		// already attached.
		if (contentParent == null || mSlidingMenu.getParent() != null) {
			return;
		}
		FrameLayout above = new FrameLayout(this);
		// Always takes child 0, since each removal shifts the rest down; this moves every content
		// view and keeps their order.
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			above.addView(child);
		}
		mSlidingMenu.setContent(above);
		contentParent.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showAbove() {
		mSlidingMenu.showAbove();
	}

	@Override
	public void showBehind() {
		mSlidingMenu.showBehind();
	}
}
