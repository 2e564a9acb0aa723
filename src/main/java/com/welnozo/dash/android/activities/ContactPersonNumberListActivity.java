/*
 * Lists the mobile numbers of one contact passed as person_details, with the contact id at index 0
 * and the name at index 1. It queries the contacts provider once per phone type, then normalizes
 * and filters each number. Picking a number opens EnterPaymentActivity with that number and the
 * contact name.
 */
package com.welnozo.dash.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.welnozo.dash.android.R;

import java.util.ArrayList;

public class ContactPersonNumberListActivity extends BaseActivity {
	private ListView phoneNumberList;
	String[] extras;
	private static final String TAG = ContactPersonNumberListActivity.class
			.getName();
	private ActionBar ab;
	ArrayList<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_number_list);
		phoneNumberList = (ListView) findViewById(R.id.person_phoneNumber_List);
		extras = getIntent().getStringArrayExtra("person_details");

		String value;
		numbers = new ArrayList<String>();
		// Phone types 0 through 19 are each queried once. Only the first number found per type is
		// kept, so two numbers of the same type show as one.
		for (int i = 0; i < 20; i++) {
			value = getContactPhoneNumberByPhoneType(this,
					Long.parseLong(extras[0]), i);
			String label = Phone.getTypeLabel(getResources(), i, "").toString();
			if (value != null) {
				// Strips spaces, parentheses and hyphens, so "+65 9000-0000" becomes
				// "+6590000000".
				value = value.replaceAll("[ ()-]", "");
				// Accept only Singapore mobile numbers, optionally prefixed with 65 or +65
				if (value.matches("^(^[\\+]?65)?[89]\\d{7}$")) {
					// Only a leading plus is dropped, so "+6590000000" is stored as "6590000000",
					// while "90000000" is kept as is.
					numbers.add(value.startsWith("+65") ? value.substring(1)
							: value);

				}

			}

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, numbers);
		phoneNumberList.setAdapter(adapter);

		phoneNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getApplicationContext(),
						EnterPaymentActivity.class);
				intent.putExtra("number", numbers.get(position));
				intent.putExtra("name", extras[1]);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});

		setActionBarTitle(extras[1]);
	}

	/**
	 * Returns the number from the first row matching both contact id and type, or null when no row
	 * matches or the query returns no cursor. The finally block closes the cursor even if the
	 * column lookup throws.
	 */
	public static String getContactPhoneNumberByPhoneType(Context ctx,
			long contactId, int phoneType) {
		Cursor cursor;
		int phoneNumberIndex;
		String phoneNumber = null;
		String strContactId = String.valueOf(contactId);
		String strPhoneType = String.valueOf(phoneType);
		String[] whereArgs = { strContactId, strPhoneType };
		cursor = ctx.getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = ? and " + Phone.TYPE + " = ?",
				whereArgs, null);
		if (cursor != null) { /* Ensure the query was successful */
			try {
				phoneNumberIndex = cursor.getColumnIndexOrThrow(Phone.NUMBER);
				if (cursor.moveToNext()) {
					phoneNumber = cursor.getString(phoneNumberIndex);
				}
			} finally {
				cursor.close();
			}
		}
		return phoneNumber;
	}
}
