package com.welnozo.dash.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * An abstract {@link LocalActivityManagerFragment} that can be added to a parent activity to present a "hosted" activity of the given type.
 * 
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

	/**
	 * Identifier for the hosted activity.
	 */
	private static final String ACTIVITY_TAG = "hosted";

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Start the hosted activity (if not already started).
		final Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, new Intent(getActivity(), getActivityClass()));

		// Get the decor for the hosted activity.
		final View decor = window == null ? null : window.getDecorView();

		// Detach decor from window, if necessary.
		if (decor != null) {
			final ViewParent parent = decor.getParent();
			if (parent != null) {
				((ViewGroup)parent).removeView(decor);
			}
			decor.setVisibility(View.VISIBLE);
			decor.setFocusableInTouchMode(true);
			if (decor instanceof ViewGroup) {
				((ViewGroup)decor).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}
		return decor;
	}

	/**
	 * Subclasses implement this method to identify the activity to be hosted.
	 * @return the activity class to be hosted.
	 */
	protected abstract Class<? extends Activity> getActivityClass();

	/**
	 * Obtains the hosted activity that is serving this fragment.
	 * @return the single hosted activity; or <code>null</code> if there is none.
	 */
	public Activity getHostedActivity() {
		return getLocalActivityManager().getActivity(ACTIVITY_TAG);
	}
}
