/*
 * Shows a list of ContactObject entries passed in as the detailsObj extra, with FLAG_SECURE set on
 * the window. Tapping any row stores the cotactdetails preference as true and closes the screen;
 * tapping the header image acts as back. While the screen is resumed, it clears all notifications
 * and holds an in-app push receiver, registered in onResume and unregistered in onPause.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.SimpleDetailsListAdapter;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.util.ArrayList;

public class ContactDetailActivity extends Activity implements View.OnClickListener {

	private TextView tvPayeeName;
	private ImageView ivHeader;
	private ListView contactDetailsList;
	private ArrayList<ContactObject> contactObj = new ArrayList<ContactObject>();
	private BroadcastReceiver mPushNotificationsReceiver;
	private String phoneNumber;

	@Override
	protected void onResume() {
		// Cancel all pending notifications, no matter what it was for
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		// Registered again on every resume and paired with the unregister in onPause, so each
		// registration is released.
		mPushNotificationsReceiver = CommonUtilities
				.registerForInAppPushNotifications(ContactDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPushNotificationsReceiver != null) {
			unregisterReceiver(mPushNotificationsReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_detail_list);
		ExceptionHandler.register(ContactDetailActivity.this);
		contactDetailsList = (ListView) findViewById(R.id.contactDetailsList);
		ivHeader = (ImageView) findViewById(R.id.iv_header_contact_detail);
		ivHeader.setOnClickListener(this);

		// The intent must carry extras holding a serializable list of ContactObject under
		// detailsObj; the cast is unchecked.
		contactObj = (ArrayList<ContactObject>) getIntent().getExtras()
				.getSerializable("detailsObj");

		initContactDetails();

		contactDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UIOperationUtils.saveBooleanPreferences(
						ContactDetailActivity.this, "cotactdetails", true);
				finish();
			}
		});
	}

	
	public void initContactDetails() {
		SimpleDetailsListAdapter detailsAdapter = new SimpleDetailsListAdapter(
				ContactDetailActivity.this, contactObj,
				R.layout.contact_details_layout);
		contactDetailsList.setAdapter(detailsAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// super.onBackPressed already finishes the activity. This call then sets the slide
		// animation used for leaving.
		overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_contact_detail:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
