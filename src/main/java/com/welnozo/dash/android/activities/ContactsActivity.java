/*
 * Shows the device's phone contacts whose numbers fit a local mobile pattern, lets the user search
 * them by name or by digits, and sends a request for one chosen number. A CursorLoader queries
 * phone rows, and onLoadFinished merges them by contact id into ContactObject entries. Those
 * entries feed a filterable, section-indexed adapter. Tapping a contact re-reads its numbers per
 * phone type and keeps the valid ones, then either shows a dialog to pick one or uses the only
 * one; typing a valid number offers paying it directly. triggerHongBao posts the request through
 * JsonDownloadTask, and onTaskSuccess stores a JSON record in Constants and closes the activity,
 * with phoneNumber as the state each selection path writes first.
 */
package com.welnozo.dash.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.SimpleDetailsListAdapter;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.IndexableListView;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonDownloadTask.JsonTaskCallbackInterface;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.StringMatcher;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the contact cursor through the loader callbacks, list taps through onItemClick, and
 * request results through the JsonDownloadTask callback interface; other clicks go to anonymous
 * listeners.
 */
public class ContactsActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener,
		OnClickListener, JsonTaskCallbackInterface {

	/**
	 * Read only in onCreateLoader: when non-null, the query goes to the phone filter URI with this
	 * text encoded as a path segment instead of the plain phone URI.
	 */
	private String mCurFilter;
	/**
	 * Created in onLoadFinished only when the load returned at least one contact, and replaced on
	 * every such load; the search watcher checks it for null before filtering.
	 */
	private ContactsAdapter mAdapter;
	/**
	 * Target number for the request, written by the typed-number listeners, onItemClick and the
	 * number dialog; triggerHongBao prefixes it with 65 when that prefix is missing.
	 */
	private String phoneNumber;
	/**
	 * Number list of the contact currently being built in onLoadFinished; a fresh list is made for
	 * each new contact id, so no two contacts share one list.
	 */
	private ArrayList<String> multiNumbersList;
	private Button backBtn;
	private ProgressDialog mProgressDialog;

	private ContactObject detailsObj;
	/**
	 * Latest search text, set in afterTextChanged; it stays null until the user first types, which
	 * onItemClick treats as "no search".
	 */
	private String mEditText;
	private CustomFontTextView noContacts, payTonumber, noContactsInListTxt;
	private String newNum = "";

	// These are the Contacts rows that we will retrieve.
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Phone.CONTACT_ID,
			Phone._ID, 
			Contacts.DISPLAY_NAME,
			Phone.NUMBER, 
			Phone.TYPE, 
			};
	private IndexableListView contactsList;
	private EditText searchBox;
	private String nameFriend;
	private int isChecking = 0;
	private LinearLayout noMatchPayToLayout;
	/**
	 * Set by the filter whenever a digit search matches a number: true when the typed digits are
	 * exactly 8 long, false otherwise, and null before any such match.
	 */
	private Boolean isNotEight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_layout);
		contactsList = (IndexableListView) findViewById(android.R.id.list);
		noContactsInListTxt =(CustomFontTextView)findViewById(R.id.no_contacts_empty_txt);
		
		noContacts = (CustomFontTextView) findViewById(R.id.listChange);
		payTonumber = (CustomFontTextView) findViewById(R.id.ctv_pay_to_number);
		noMatchPayToLayout = (LinearLayout) findViewById(R.id.ll_no_match_pay_to);
		// Initialize the loader, and create a loader identified by ID 0
		getSupportLoaderManager().initLoader(0, null, this);
		// The list is pointed at a new adapter in onLoadFinished each time results arrive.
		contactsList.setAdapter(mAdapter);
		// The fast-scroll index comes from the adapter's SectionIndexer, which labels '#' and A to
		// Z.
		contactsList.setFastScrollEnabled(true);
		contactsList.setOnItemClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		// Uses the same slide-right exit animation as onBackPressed.
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		searchBox = (EditText) findViewById(R.id.contacts_search);
		// Each edit runs the adapter filter first; afterTextChanged then decides whether to offer
		// paying the typed digits directly.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Filtering is asynchronous, so publishResults runs later and may override the
				// pay-to visibility that afterTextChanged sets below.
				if (mAdapter != null) {
					mAdapter.getFilter().filter(s);
				}

				if (s.length() >= 1) {
					noContactsInListTxt.setVisibility(View.GONE);
				} else {
					noContactsInListTxt.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mEditText = s.toString();
				// Empty text hides the whole pay-to area and its views.
				if (s.length() <= 0) {
					noMatchPayToLayout.setVisibility(View.GONE);
					noContacts.setVisibility(View.GONE);
					payTonumber.setVisibility(View.GONE);
				} else {
					if (mAdapter != null) {						
						noMatchPayToLayout.setVisibility(View.VISIBLE);
					}
				}

				// Any digits-only text, such as "9123", shows the "Pay to" row. Only a full mobile
				// number gets a listener that sends the request; any other digit string gets a
				// listener that shows an alert.
				if (mEditText.matches("[0-9]+")) {
					noMatchPayToLayout.setVisibility(View.VISIBLE);
					noContacts.setVisibility(View.VISIBLE);
					payTonumber.setVisibility(View.VISIBLE);
					payTonumber.setText(" Pay to " + mEditText);
					// Pattern: an optional "65" or "+65", then 8 or 9, then exactly seven digits.
					// "91234567" and "6591234567" match, while "81234" and "7123456" do not. The
					// digits-only test above means the "+" form never gets here.
					if (mEditText
							.matches("^(^[\\+]?"+ "65"+")?[89]\\d{7}$")) {
						payTonumber.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// mEditText is read when the row is clicked, so the text current
								// at that moment is sent.
								phoneNumber = mEditText;
								triggerHongBao();
							}
						});
					} else {
						payTonumber.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								UIOperationUtils.showDialog(ContactsActivity.this,
										Constants.getPreference("invalid_singTel_number_key"),
										"Alert");
							}
						});
					}
				}

			}
		});
		// The dialog can't be cancelled by touch or back, so whatever shows it must dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		Drawable drawable = getResources().getDrawable(
				R.anim.loader_hero_animation);
		mProgressDialog.setIndeterminateDrawable(drawable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the slide-right exit animation when back is pressed.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		if (mEditText != null) {
			if (mEditText.length() >= 8 && Boolean.FALSE.equals(isNotEight)) {
				if (mEditText.matches("^(^[\\+]?"+ "65"+")?[89]\\d{7}$")) {
					phoneNumber = mEditText;
					triggerHongBao();
				}
			} else {
				ContactObject obj = (ContactObject) l
						.getItemAtPosition(position);
				nameFriend = obj.getContactName();
				isChecking = 1;
				PullContactDataIntoList(obj);
			}
		} else {
			ContactObject obj = (ContactObject) l.getItemAtPosition(position);
			nameFriend = obj.getContactName();
			isChecking = 1;
			PullContactDataIntoList(obj);
		}

	}

	/**
	 * Runs after a successful response. It stores a JSON record of the posted transfer in the
	 * static Constants field, raises the flag beside it, and closes the activity. A JSONException
	 * only prints a trace; the partly filled object is still stored.
	 */
	private void navigateToHome() {
		//New Year Hong Bao
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("destinationAccountMsisdn", phoneNumber);
			dataObj.put("status", "POSTED");
			dataObj.put("transactionTime", UserDataManager.now());
			dataObj.put("CNYHONGBAO", "CNYHONGBAO");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Constants.dataForHongBaoToast = dataObj;
		Constants.shouldShowHongBaoToast = true;
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Refuses to send to the logged-in user's own number, normalises the number to a 65 prefix,
	 * and starts the request asynchronously. The response arrives in onTaskSuccess tagged
	 * "newYearEventRs". Any exception thrown here, including a null phoneNumber, is caught and
	 * nothing is shown.
	 */
	private void triggerHongBao() {
		try {
			// comparing equal number
			if (UserDataManager.getLoggedInUser(this).toLowerCase()
					.contains(phoneNumber.toLowerCase())) {
				// The check is a substring test, so a logged-in id of "6591234567" blocks
				// "91234567" as well as the full number.
				UIOperationUtils.showDialog(this, Constants.getPreference("p2p_to_itself"), "Alert");
				return;
			}

			HashMap<String, String> params = new HashMap<String, String>();

			// "91234567" becomes "6591234567", while "6591234567" is left as is. Callers have
			// already removed any leading "+".
			if (phoneNumber.startsWith("65")) {
				// Its already in required format
			} else {
				// Lets put it in required format before we send
				phoneNumber = "65" + phoneNumber;
			}

			params.put("recipientMsisdn", phoneNumber);

			JSONObject requestNewYearJSON = JsonUtils.createRequestJson(
					"newYearEventRq", null, params, null);
			// The activity receives the callback, and the "newYearEventRs" tag lets onTaskSuccess
			// tell this response apart.
			JsonDownloadTask dTask = new JsonDownloadTask(ContactsActivity.this,
					Constants.REQUEST_NEW_YEAR_EVENT_HTTP_URL, "newYearEventRs");
			dTask.execute(requestNewYearJSON);
		} catch (Exception e) {

		}

	}

	/**
	 * Queries the contact's numbers separately for phone type codes 0 to 19. It strips spaces,
	 * parentheses and hyphens from each, keeps only those matching the mobile pattern, and drops a
	 * leading "+". The resulting list goes to initiatePopupWindow.
	 */
	private void PullContactDataIntoList(ContactObject obj) {

		// All contacts data

		ArrayList<ContactObject> detailsObjList = new ArrayList<ContactObject>();
		// Using a for loop, loop for max 20 times
		for (int i = 0; i < 20; i++) {
			// grab all numbers by type i
			ArrayList<String> numbers_list = getContactPhoneNumberByPhoneType(
					this, Long.parseLong(obj.getContactId()), i);

			// Reset for each type, and it holds only the last number kept, so a repeat is skipped
			// only against that number; the same number under two types is listed twice.
			String prevNum = "";

			for (String str : numbers_list) {
				if (str != null) {
					// Get name by type
					String type = Phone.getTypeLabel(getResources(), i, "")
							.toString();
					// Process each number
					str = str.replaceAll(" ", "");
					// For example, "(+65) 9123-4567" becomes "+6591234567", which matches the
					// pattern and is stored as "6591234567".
					str = str.replace("(", "");
					str = str.replace(")", "");
					str = str.replace("-", "");

					if (str.matches("^(^[\\+]?"+ "65"+")?[89]\\d{7}$")) {
						// Add details in to a details object
						detailsObj = new ContactObject();
						detailsObj.setContactId(obj.getContactId());
						detailsObj.setContactName(obj.getContactName());

						newNum = str;

						// The "+"-less form is used for the duplicate test, so "+6591234567" and
						// "6591234567" count as the same.
						if (str.startsWith("+65")) {
							newNum = str.substring(1);
						}

						// Lets skip duplicate numbers
						if (!prevNum.contains(newNum)) {
							// Store all numbers fetched
							if (str.startsWith("+65")) {
								prevNum = str.substring(1);
							} else {
								prevNum = str;
							}
							if (str.startsWith("+65")) {
								str = str.substring(1);
							}

							detailsObj.setNumber(str);
							// Set the type
							detailsObj.setType(type);
							// Save this object to list made of objects
							detailsObjList.add(detailsObj);
						}
					}
				}
			}

		}

		// Lets show the dialog
		initiatePopupWindow(obj.getContactName(), detailsObjList);
	}

	/**
	 * A list of exactly one number is sent straight away. Any other size, including an empty list,
	 * opens a dialog listing the numbers, and a tapped row becomes phoneNumber and triggers the
	 * request. The loop below leaves phoneNumber set to the last number until a row is tapped.
	 */
	public void initiatePopupWindow(String title,
			final ArrayList<ContactObject> _contact) {
		if (!(_contact.size() == 1)) {
			for (int i = 0; i < _contact.size(); i++) {
				phoneNumber = _contact.get(i).getNumber().toString();
			}

			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.transparent_hoder_bg);
			dialog.setContentView(R.layout.multi_contacts_user_layout);
			dialog.setCanceledOnTouchOutside(false);
			final ImageButton dialogcloseBtn = (ImageButton) dialog
					.findViewById(R.id.close_popup_phonenumber);

			final CustomFontTextView title_bill = (CustomFontTextView) dialog
					.findViewById(R.id.phonenumber_title);

			title_bill.setText(title);
			final ListView phoneNumNer_list = (ListView) dialog
					.findViewById(R.id.phone_numer_listview);
			phoneNumNer_list.setVisibility(View.VISIBLE);

			ArrayList<String> numbers = new ArrayList<String>();

			for (int i = 0; i < _contact.size(); i++) {
				numbers.add(_contact.get(i).getNumber());
			}

			SimpleDetailsListAdapter adapterData = new SimpleDetailsListAdapter(
					ContactsActivity.this, _contact,
					R.layout.contact_details_layout);
			phoneNumNer_list.setAdapter(adapterData);
			phoneNumNer_list
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
							// arg2 is the tapped row position; it indexes _contact because the
							// adapter was built from that same list.
							phoneNumber = _contact.get(arg2).getNumber()
									.toString();
							// The preference is written just before initialtePopUp reads it, so
							// its check passes on this path.
							UIOperationUtils.saveBooleanPreferences(ContactsActivity.this,
									"cotactdetails", true);
							initialtePopUp();
							dialog.dismiss();
						}
					});

			dialogcloseBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		} else {
			// Single-number path: the preference is set the same way and the request goes out
			// without a dialog.
			phoneNumber = _contact.get(0).getNumber().toString();
			UIOperationUtils.saveBooleanPreferences(this, "cotactdetails", true);
			initialtePopUp();
		}

	}

	/**
	 * Sends the request only when the stored boolean preference "cotactdetails" is true; both
	 * callers write true just before calling.
	 */
	private void initialtePopUp() {
		if (UIOperationUtils.getBooleanPreferences(ContactsActivity.this, "cotactdetails")) {
			triggerHongBao();
		}

	}

	/**
	 * Returns the raw NUMBER strings of Phone rows for one contact id and one type code, in
	 * provider order, or an empty list when none match. The ? placeholders bind the id and type as
	 * arguments rather than splicing them into the SQL.
	 */
	public static ArrayList<String> getContactPhoneNumberByPhoneType(
			Context context, long contactId, int type) {
		ArrayList<String> phones = new ArrayList<String>();

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ? and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE
				+ " = ?";

		String[] selectionArgs = { String.valueOf(contactId),
				String.valueOf(type) };

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				selection, selectionArgs, null);

		int indexDataColumn = cursor
				.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);

		if (cursor != null) {
			try {

				cursor.moveToFirst();

				// Loops by row count, so a cursor with zero rows adds nothing; the finally block
				// closes the cursor either way.
				for (int i = 0; i < cursor.getCount(); ++i) {

					phones.add(cursor.getString(indexDataColumn));
					cursor.moveToNext();
				}

			} finally {
				cursor.close();
			}
		}

		return phones;
	}

	/**
	 * Builds the phone-row query. It keeps non-empty display names whose number starts with one of
	 * several local prefixes (such as "+65", "65", "(65", "(8" or "(9"). It also keeps numbers
	 * that are exactly eight characters starting with 8 or 9 once spaces, parentheses and hyphens
	 * are removed. For example, "9123 4567" passes as "91234567" and "+65 9123 4567" passes
	 * through "+65%". The loader returns one row per phone number, and onLoadFinished merges rows
	 * by contact id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. This
		// sample only has one Loader, so we don't care about the ID.
		// First, pick the base URI to use depending on whether we are
		// currently filtering.
		Uri baseUri;
		// The filter URI path is used only when a filter string is set; otherwise the plain phone
		// content URI is queried.
		if (mCurFilter != null) {
			baseUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		} else {
			baseUri = Phone.CONTENT_URI;
		}

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		String select = "(("
				+ ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ ContactsContract.Contacts.DISPLAY_NAME + " != '' ) AND ("
				+ "("+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '+658%'"
				+ ") "
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '(658%'"
				+ ") "
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '(659%'"
				+ ") "
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '(8%'"
				+ ") "
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '(9%'"
                + ") "
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '658%'"
                + ")"
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '+659%'"
				+ ")"
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '+65%'"
				+ ")"
				+ " OR ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '65%'"
                + ")"
				+ " OR("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '659%'"
				+ ")"
				+ " OR "
				+ "("
				+ "("
				+ "length(REPLACE(REPLACE(REPLACE(REPLACE("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER
				+ ",' ',''),')',''),'(',''),'-',''))"
				+ " == " + "8 )"
				+ " AND "
				+ "("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '8%'"
				+ " OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like '9%'"
				+ ")" + ")" + ")" + ")";
		// LOCALIZED collation orders names for the device locale, which is what the '#' and A–Z
		// section index walks through.
		String sort = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";
		return new CursorLoader(this, baseUri, CONTACTS_SUMMARY_PROJECTION,
				select, null, sort);
		
		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
		final ArrayList<ContactObject> arraylist = new ArrayList<ContactObject>();
		multiNumbersList = new ArrayList<String>();
		final Set<String> uniqueData = new TreeSet<String>();
		final HashMap<String, ContactObject> contactsById = new HashMap<String, ContactObject>();
		final HashMap<String, ArrayList<String>> numbersById = new HashMap<String, ArrayList<String>>();
		
		// Repositions the cursor first, since a reloaded cursor may not start at the first row. An
		// empty cursor skips the loop, leaves cObj null and shows the empty-list text.
		data.moveToFirst();
		ContactObject cObj = null;
		int i = 0;
		while (i < data.getCount()) {
			String id = data.getString(0);
			String name = data.getString(2);
			// Column 3 is NUMBER in the projection; parentheses, hyphens and spaces are removed so
			// later matching works on bare digits.
			String number = data.getString(3).replace("(", "");
			number = number.replace(")", "").replace("-", "");
			number = number.replace(" ", "");
			
			// grabs unique ids
			if (uniqueData.add(id)) {
				// grab new object in list
				if (i != 0) {
					// Start editing on new arraylist
					multiNumbersList = new ArrayList<String>();
					// Prev obj should be filled with all numbers of prev id
					arraylist.add(cObj);
				}
				// Here we are creating a unique object for unique user
				cObj = new ContactObject();
				cObj.setContactId(id);
				cObj.setContactName(name);
				multiNumbersList.add(number);
				// Here we are setting up numbers for this particular number.
				// It will replace last done
				cObj.setNumberList(multiNumbersList);
				contactsById.put(id, cObj);
				numbersById.put(id, multiNumbersList);
			} else {
				// Here we know this object already has some numbers of same
				// particular user. We get these numbers and append current to
				// the existing
				// and save it
				ArrayList<String> idNumbers = numbersById.get(id);
				idNumbers.add(number);
				// Here we are setting up numbers for this particular number.
				// It will replace last done
				contactsById.get(id).setNumberList(idNumbers);
			}
			data.moveToNext();
			i++;
		}
		// Here we save final contact obj into array
		if(cObj != null){
			arraylist.add(cObj);
		}
		if(arraylist.size() > 0){	
			noContactsInListTxt.setVisibility(View.GONE);
			mAdapter = new ContactsAdapter(this,
					R.layout.simple_list_item_dashfont, arraylist);
			contactsList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}else{
			noContactsInListTxt.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.
	}

	/**
	 * Keeps two lists: items, a copy of the full load used as the filter source, and conatctItem,
	 * the last filter result. Rows come from ArrayAdapter's own backing list, which publishResults
	 * clears and refills. The section index labels are '#' followed by A to Z.
	 */
	private class ContactsAdapter extends ArrayAdapter<ContactObject>
			implements SectionIndexer {

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContactsAdapter(Context context, int textViewResourceId,
				List<ContactObject> objects) {
			super(context, textViewResourceId, objects);
			this.conatctItem = (ArrayList<ContactObject>) objects;
			// ArrayAdapter keeps the list it is given, so clear() empties that list; this separate
			// copy (same ContactObject instances) keeps the full set available for later
			// filtering.
			this.items = (ArrayList<ContactObject>) this.conatctItem.clone();
			
		}
		private ArrayList<ContactObject> conatctItem;

		private ArrayList<ContactObject> items;

		@Override
		public int getPositionForSection(int section) {
			// Iterate over the named sections, walking back from the requested
			// one. If the section matches, get the first contact of that section.

			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher
									.match(
											String.valueOf(getItem(j).toString()
													.charAt(0)), String
													.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).toString().charAt(0)), String
								.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));

			return sections;
		}

		private Filter filter;
		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new ContactsFilter();
			return filter;
		}
		private class ContactsFilter extends Filter {

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList<ContactObject> contactFil = new ArrayList<ContactObject>();
					ArrayList<ContactObject> contactItems = new ArrayList<ContactObject>();
					
					
					synchronized (this) {
						contactItems.addAll(items);
					}
					for (int i = 0; i < contactItems.size(); i++) {
						if (constraint.toString().matches("[0-9]+")) {
							if (contactItems.get(i).getNumberList() != null) {
								ContactObject ctObj = contactItems.get(i);
								boolean isFound = false;
								
								for (int j = 0; j < ctObj.getNumberList()
										.size(); j++) {
									
									String temp = ctObj.getNumberList().get(j);
									
									temp.replaceAll("^\\s+|\\s+$", "");
									temp.trim();
									String a="",b="";
									// A 9-character number has its fifth character dropped before
									// matching, so "9123x4567" is compared as "91234567".
									if(temp.length()==9){
										 a = temp.substring(0,4);
										 b = temp.substring(5,9);
										 temp = a.concat(b);
									}
									
									if (temp.indexOf(constraint.toString()) != -1) {
										// Side effect read later by onItemClick, written from the
										// filter thread: exactly 8 typed digits sets true, any
										// other length sets false.
										if(constraint.length()==8){
											isNotEight = true;
										}else{
											isNotEight = false;
										}
									
										isFound = true;
										break;
									}
								}
								// This is where exact match of number comes
								if (ctObj.getNumberList().toString()
										.equalsIgnoreCase(
												constraint.toString())) {
									isFound = true;
								}
								if (isFound) {
									contactFil.add(ctObj);
								}
							}
						} else if (contactItems.get(i).getContactName()
								.toLowerCase().contains(constraint)) {
							contactFil.add(contactItems.get(i));
						}
						
						// Updated on each pass, so after the loop the result reflects every
						// contact checked; with no contacts at all, count stays 0.
						result.count = contactFil.size();
						result.values = contactFil;
					}
				} else {
					synchronized (this) {
			
						result.count = items.size();
						result.values = items;
					}
				}
				return result;

			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				
				
				if(results.count != 0){
					
					// conatctItem must point at the result before clear(), because clear() empties
					// the adapter's own backing list, which is a different list.
					conatctItem = (ArrayList<ContactObject>) results.values;
					notifyDataSetChanged();
					clear();				
					
					noContacts.setVisibility(View.GONE);
					payTonumber.setVisibility(View.GONE);
					int l = conatctItem.size();
					for (int i = 0; i < l; i++) {					
						add(conatctItem.get(i));
						notifyDataSetChanged();
					}			
				}else{
					
					notifyDataSetChanged();
					clear();
					
					if(mEditText.matches("[0-9]+")){
						noContacts.setVisibility(View.VISIBLE);
					payTonumber.setVisibility(View.VISIBLE);
					payTonumber.setText(" Pay to " + mEditText);
					if (mEditText
							.matches("^(^[\\+]?"+ "65"+")?[89]\\d{7}$")) {
						
						payTonumber.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneNumber = mEditText;
								triggerHongBao();
							}
						});
					} else {
						payTonumber.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								UIOperationUtils.showDialog(ContactsActivity.this,
										Constants.getPreference("invalid_singTel_number_key"),
										"Alert");
							}
						});
					}
				} else {
					
					
					//Showing IF layout
					notifyDataSetChanged();
					// Non-digit text with no matches: the no-match layout shows only when the
					// adapter has no rows left.
					if(mAdapter.getCount()<=0){
						noMatchPayToLayout.setVisibility(View.VISIBLE);
						noContacts.setVisibility(View.VISIBLE);
					}else if (mAdapter.getCount() >= 1) {						
						noMatchPayToLayout.setVisibility(View.GONE);
						noContacts.setVisibility(View.GONE);
					}
					
				}
					
				}

			}
		}
	}

	@Override
	public void onTaskSuccess(JSONObject response, String tag) {
		// Only the new-year response tag closes the activity; other tags are ignored.
		if(tag.equalsIgnoreCase("newYearEventRs")){
			navigateToHome();
		}
	}

	@Override
	public void onTaskFail(JSONObject response, String tag) {

	}

}
