/*
 * Activity that titles its action bar "Contacts" and places a FilteredContactsListFragment over
 * the whole content area.
 */
package com.welnozo.dash.android.activities;

import android.os.Bundle;

import com.welnozo.dash.android.fragments.FilteredContactsListFragment;

/**
 * Hosts the quick pay contacts list (FilteredContactsListFragment).
 */
public class QuickPayManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("Contacts");
		// Only on a fresh start: on recreation the fragment manager restores the fragment, and
		// adding it again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FilteredContactsListFragment()).commit();
		}
	}
}
