// Stand-in for ActionBarSherlock's maps plugin class com.actionbarsherlock.app.SherlockMapActivity (not in the ABS 4.4.0 jar).
package com.actionbarsherlock.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.google.android.maps.MapActivity;

public abstract class SherlockMapActivity extends MapActivity
{
	private ActionBarSherlock mSherlock;

	protected final ActionBarSherlock getSherlock()
	{
		if (mSherlock == null)
		{
			mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return mSherlock;
	}

	public ActionBar getSupportActionBar()
	{
		return getSherlock().getActionBar();
	}

	/**
	 * Only this layout-id overload goes through Sherlock here, while ActionBarSherlock's class
	 * also routes the View overloads and the menu calls through it.
	 */
	@Override
	public void setContentView(int layoutResId)
	{
		getSherlock().setContentView(layoutResId);
	}
}
