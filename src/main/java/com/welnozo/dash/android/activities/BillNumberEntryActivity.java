/*
 * Collects a customer NRIC for a bill cash-in and returns it to the calling screen. The recipient
 * number is taken from the last logged-in user and shown read-only. On submit, empty input raises
 * an error dialog. Otherwise the screen finishes with RESULT_OK and both values as extras. A
 * separate result path forwards a PIN validation outcome together with the same two values.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

/*
 * This is the activity class for entering bill Number
 */

public class BillNumberEntryActivity extends BaseActivity {

	protected static final int VALIDATE_PIN_REQUESTCODE = 1;	

	private String mRecipientNumber;
	private String mRecipientNric;
	private CustomFontEditText phoneNumberField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_number_entry_layout);
		
		phoneNumberField = (CustomFontEditText)findViewById(R.id.billNumber_enterRecipientNumber);
		final String title = Constants.getPreference("cash_in_viabill_title_key");
		setActionBarTitle(title);

		
		// A leading "65" is stripped for display and return, e.g. "6591234567" becomes "91234567".
		mRecipientNumber = UserDataManager.getLastLoggedInUser(getApplicationContext());
	        if(mRecipientNumber.startsWith("65")){
	        	mRecipientNumber = mRecipientNumber.substring(2);
	        }
		phoneNumberField.setText(mRecipientNumber);
		// The field is disabled and faded so the number cannot be changed here.
		phoneNumberField.setEnabled(false);
		phoneNumberField.setBackgroundColor(getResources().getColor(R.color.faded));
		

		// Submit button
		CustomFontButton submitButton = (CustomFontButton)findViewById(R.id.billNumber_enterRecipientNumber_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The NRIC is read at tap time, so each submit uses the current text.
				CustomFontEditText mRecipientNRIC = (CustomFontEditText)findViewById(R.id.billNumber_enterRecipientNRIC);
				mRecipientNric = mRecipientNRIC.getText().toString();
			
				boolean shouldProceed = true;
				
				// NRIC is checked before the number, so a single tap shows at most one error
				// dialog.
				if(mRecipientNric == null || mRecipientNric.isEmpty()){
					shouldProceed = false;
					UIOperationUtils.showDialog(BillNumberEntryActivity.this, Constants.getPreference("invalid_NRIC_key"), "Error");
				}
				else if(mRecipientNumber == null || mRecipientNumber.isEmpty()){
					shouldProceed = false;
					UIOperationUtils.showDialog(BillNumberEntryActivity.this, Constants.getPreference("invalid_singTel_number_key"), "Error");
				}
				
				if(shouldProceed) {
					String error = null;

					if(mRecipientNric.length()==0){
						error = "Enter valid NRIC Number";
					}

					if (error != null) {
						UIOperationUtils.showDialog(BillNumberEntryActivity.this, error, "Error");
					} else {
						// The caller reads the extras under the keys recipientNumber and
						// recipientNric.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("recipientNumber",mRecipientNumber);
						returnIntent.putExtra("recipientNric",mRecipientNric);
						setResult(Activity.RESULT_OK,returnIntent);
						finish();
					}


				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case VALIDATE_PIN_REQUESTCODE:
			// With no data, the screen finishes without setting a result here, so the caller gets
			// RESULT_CANCELED unless a result was set earlier.
			if(data!=null){
				boolean result = data.getBooleanExtra("pinValidationResult", false);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("pinValidationResult", result);
				returnIntent.putExtra("recipientNumber",mRecipientNumber);
				returnIntent.putExtra("recipientNric",mRecipientNric);
				setResult(Activity.RESULT_OK,returnIntent);
			}
			finish();
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	


}
