/*
 * Lets the user pick a phone contact and then one of that contact's numbers to pay. A CursorLoader
 * started in onActivityCreated queries phone rows whose numbers start with 8 or 9, with or without
 * a 65 prefix. onLoadFinished collapses those rows to one entry per contact id and installs a
 * ContactsAdapter, which the search box filters as the text changes. Tapping a contact runs
 * PullContactDataIntoList, which swaps the contact list for a list of that contact's numbers and
 * points home-up at abHomeUplistener to swap back. Tapping a number opens EnterPaymentActivity
 * unless it is the user's own number.
 */
package com.welnozo.dash.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.EnterPaymentActivity;
import com.welnozo.dash.android.activities.QuickPayManagerActivity;
import com.welnozo.dash.android.adapters.SimpleDetailsListAdapter;
import com.welnozo.dash.android.components.IndexableListView;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.StringMatcher;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FilteredContactsListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = FilteredContactsListFragment.class
			.getSimpleName();
	// This is the Adapter being used to display the list's data.
	ContactsAdapter mAdapter;
	IndexableListView contactsList;
	/**
	 * Slid in and out as a whole when switching between the contacts and one contact's numbers;
	 * contactDetailsList takes its place.
	 */
	LinearLayout contactsListLayout;
	ListView contactDetailsList;

	// If non-null, this is the current filter the user has provided.
	String mCurFilter;
	/**
	 * Cast from the hosting activity in onActivityCreated. The click handlers and
	 * PullContactDataIntoList use it, so they rely on that call having run.
	 */
	QuickPayManagerActivity parentActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);

		parentActivity = (QuickPayManagerActivity) getSherlockActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast holds because the list's adapter is a ContactsAdapter of ContactObject items.
		ContactObject obj = (ContactObject) l.getItemAtPosition(position);

		PullContactDataIntoList(obj);
	}

	Animation animationIn, animationOut;

	private void PullContactDataIntoList(ContactObject obj) {

		ArrayList<ContactObject> detailsObjList = new ArrayList<ContactObject>();

		// Phone types are tried as the integers 0 through 19, with one content query per type, so
		// the numbers end up grouped by type in the details list.
		for (int i = 0; i < 20; i++) {
			ArrayList<String> numbersList = getContactPhoneNumberByPhoneType(
					parentActivity, Long.parseLong(obj.getContactId()), i);
			for (String value : numbersList) {
				if (value != null) {
					// The custom label argument is empty, so the label comes from the platform's
					// name for type i.
					String type = Phone.getTypeLabel(getResources(), i, "")
							.toString();
					/*
					 * What we receive from the query is formatted for display
					 * with spaces between digit groups.
					 * 
					 * Remove the spaces so the number is either in
					 * international form with the 65 prefix or an 8-digit
					 * local number before it is added to the details list.
					 */
					String number = value.replaceAll(" ", "");
					// Accepts an optional 65 or +65 prefix, then 8 or 9, then exactly seven
					// digits. For example, "+65 8ddd dddd" becomes "+658ddddddd" and passes, and
					// "8ddd dddd" passes as "8ddddddd". A number starting with 6, or of any other
					// length, is dropped.
					if (number
							.matches("^(^[\\+]?65)?[89]\\d{7}$")) {

						ContactObject detailsObj = new ContactObject();

						detailsObj.setContactId(obj.getContactId());
						detailsObj.setContactName(obj.getContactName());

						if (number.startsWith("+65")) {
							// Only the plus sign is stripped, so "+658ddddddd" is stored as
							// "658ddddddd".
							number = number.substring(1);
						}
						detailsObj.setNumber(number);
						detailsObj.setType(type);

						detailsObjList.add(detailsObj);
					}
				}
			}

			// This block sits inside the type loop, so the details adapter is rebuilt on each pass
			// from the numbers gathered so far; after type 19 it holds every accepted number.
			animationIn = AnimationUtils.loadAnimation(parentActivity,
					R.anim.push_left_in);
			animationOut = AnimationUtils.loadAnimation(parentActivity,
					R.anim.push_left_out);

			SimpleDetailsListAdapter detailsAdapter = new SimpleDetailsListAdapter(
					parentActivity, detailsObjList,
					R.layout.contact_details_layout);
			contactDetailsList.setAdapter(detailsAdapter);
			contactDetailsList.setVisibility(View.VISIBLE);
			contactDetailsList.startAnimation(animationIn);
			contactsListLayout.startAnimation(animationOut);
			contactsListLayout.setVisibility(View.GONE);
			// Home-up now returns to the contact list instead of doing what it did before.
			parentActivity.setActionBarHomeUpListener(abHomeUplistener);
			parentActivity.setActionBarTitle((obj.getContactName()));

		}

	}

	/**
	 * Reverses PullContactDataIntoList with right-push animations and restores the "Contacts"
	 * title. It then re-arms home-up so that the next press finishes the activity.
	 */
	View.OnClickListener abHomeUplistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			animationIn = AnimationUtils.loadAnimation(parentActivity,
					R.anim.push_right_in);
			animationOut = AnimationUtils.loadAnimation(parentActivity,
					R.anim.push_right_out);

			contactsListLayout.startAnimation(animationIn);
			contactDetailsList.startAnimation(animationOut);

			contactsListLayout.setVisibility(View.VISIBLE);
			contactDetailsList.setVisibility(View.GONE);
			
			parentActivity.setActionBarTitle("Contacts");

			parentActivity.setActionBarHomeUpListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentActivity.finish();
					
				}
			});
		}
	};

	/**
	 * Matches Phone rows on both contactId and phoneNumberType through bound arguments and
	 * collects their NUMBER column in cursor order. Returns an empty list when there is no cursor
	 * or no row. The cursor is closed in finally even if reading throws, for example when
	 * getColumnIndexOrThrow finds no NUMBER column.
	 */
	static public ArrayList<String> getContactPhoneNumberByPhoneType(
			Context context, long contactId, int phoneNumberType) {
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		String[] array = { String.valueOf(contactId),
				String.valueOf(phoneNumberType) };
		Cursor cursor = context.getContentResolver().query(
				Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? and "
						+ ContactsContract.CommonDataKinds.Phone.TYPE + " = ?",
				array, null);

		if (cursor != null) {
			try {
				int phoneNumberIdx = cursor.getColumnIndexOrThrow(Phone.NUMBER);
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					phoneNumbers.add(cursor.getString(phoneNumberIdx));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}

		return phoneNumbers;
	}

	// constants for Cursor
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE, };

	public FilteredContactsListFragment() {
	}

	EditText searchBox;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout params are not applied to the root.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.filtered_contacts_layout, null);

		contactsList = (IndexableListView) root.findViewById(android.R.id.list);
		contactsList.setFastScrollEnabled(true);

		contactsListLayout = (LinearLayout) root
				.findViewById(R.id.contactsListLayout);
		contactDetailsList = (ListView) root
				.findViewById(R.id.contactDetailsList);

		contactDetailsList
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ContactObject item = (ContactObject) parent
								.getItemAtPosition(position);
						// When UserDataManager.isEqualToLoggedInMsisdn accepts the chosen number,
						// an error dialog is shown instead of starting a payment to oneself.
						if (UserDataManager.isEqualToLoggedInMsisdn(
								getSherlockActivity(), item.getNumber())) {
							UIOperationUtils.showDialog(
									getSherlockActivity(),
									Constants.getPreference("p2p_to_itself"),
									"Error");
						} else {

							Intent i = new Intent(parentActivity,
									EnterPaymentActivity.class);
							// The number passed on is the normalized form built in
							// PullContactDataIntoList, with no spaces or leading plus.
							i.putExtra("number", item.getNumber());
							i.putExtra("name", item.getContactName());
							startActivity(i);
							parentActivity.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}

				});

		searchBox = (EditText) root.findViewById(R.id.contacts_search);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// mAdapter is null until the first load finishes, so typing does nothing before
				// then; afterwards ArrayAdapter's filter matches against each ContactObject's
				// toString().
				if (mAdapter != null)
					mAdapter.getFilter().filter(s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// On first creation mAdapter is still null, so the list has no data until onLoadFinished
		// installs an adapter.
		setListAdapter(mAdapter);
		return root;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. There is
		// only one Loader, so we don't care about the ID.
		// First, pick the base URI to use depending on whether we are
		// currently filtering.
		Uri baseUri;
		// With mCurFilter null the whole phone table is queried; otherwise the encoded filter text
		// goes through the provider's filter URI.
		if (mCurFilter != null) {
			baseUri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		} else {
			baseUri = Phone.CONTENT_URI;
		}

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		String select = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND ("
				+ Phone.DISPLAY_NAME + " != '' ) AND ("
				+ "(" + Phone.NUMBER + " like '+658%') OR("
				+ Phone.NUMBER + " like '658%') OR("
				+ Phone.NUMBER + " like '+659%') OR("
				+ Phone.NUMBER + " like '659%') OR ("
				+ "(length(REPLACE(" + Phone.NUMBER + ",' ','')) == 8 ) AND ("
				+ Phone.NUMBER + " like '8%' OR "
				+ Phone.NUMBER + " like '9%'))" + "))";

		// Sorting by display name keeps each contact's rows in name order, which onLoadFinished
		// and the section index depend on.
		String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// The selection keeps rows with a non-empty display name and a number that starts with
		// +658, 658, +659 or 659, or that has 8 characters once spaces are removed and starts with
		// 8 or 9. Prefixed numbers get no length check here, unlike the regex in
		// PullContactDataIntoList.
		return new CursorLoader(getActivity(), baseUri,
				CONTACTS_SUMMARY_PROJECTION, select, null, sortOrder);
	}

	public void updatedData(ArrayList<ContactObject> itemsArrayList) {

		// Needs mAdapter, which exists only after onLoadFinished. A null list leaves the adapter
		// empty, and items are appended in their given order.
		mAdapter.clear();
		if (itemsArrayList != null) {
			for (ContactObject datawithItem : itemsArrayList) {
				mAdapter.insert(datawithItem, mAdapter.getCount());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ArrayList<ContactObject> contactList = new ArrayList<ContactObject>();
		// The provider returns one row per number, so a contact with several numbers comes back
		// several times. The TreeSet keeps only the first row for each contact id, and that row's
		// name is used.
		Set<String> dupRemoval = new TreeSet<String>();
		data.moveToFirst();
		for (int i = 0; i < data.getCount(); i++) {

			// Index 0 is the contact id and index 2 the display name, following the order of
			// CONTACTS_SUMMARY_PROJECTION.
			String id = data.getString(0);
			String name = data.getString(2);
			if (dupRemoval.add(id)) {

				ContactObject obj = new ContactObject();
				obj.setContactId(id);
				obj.setContactName(name);
				contactList.add(obj);
			}
			data.moveToNext();
		}
		// Each load builds a new adapter, which replaces the earlier one along with any filter it
		// held.
		mAdapter = new ContactsAdapter(getActivity(),
				R.layout.simple_list_item_dashfont, contactList);

		// Set the list adapter for the ListView
		// using the setListAdapter method.
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		CommonUtilities.animateListviewItems(contactsList, parentActivity);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.
	}

	private class ContactsAdapter extends ArrayAdapter<ContactObject> implements
			SectionIndexer {

		public ContactsAdapter(Context context, int textViewResourceId,
				List<ContactObject> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * 27 sections: '#' for entries starting with a digit, then A to Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getPositionForSection(int section) {
			// Iterate over the named sections rather than all the contacts
			// If you have a large contact list it might be worth caching this
			// rather than generating every time
			for (int i = section; i >= 0; i--) {
				// Tries the requested section and then each earlier one, returning the first item
				// whose toString() starts with a match. For example, asking for "C" with no C
				// names tries B, then A, then the digits 0 to 9 for '#', and finally returns 0.
				// Each step scans the whole list.
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher
									.match(String.valueOf(getItem(j).toString()
											.charAt(0)), String.valueOf(k)))
								return j;
						}

					} else {
						if (StringMatcher.match(
								String.valueOf(getItem(j).toString().charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position maps to section 0.
			return 0;
		}
	}

}
