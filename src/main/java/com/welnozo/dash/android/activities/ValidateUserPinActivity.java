/*
 * Collects a six-digit PIN and hands it back to the activity that started this screen. A
 * PasswordTextWatcher subclass tracks the typing against the dot layout. On the sixth character it
 * hides the keyboard, returns the text under "pin" with RESULT_OK and finishes.
 */
package com.welnozo.dash.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.PasswordTextWatcher;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;

public class ValidateUserPinActivity extends BaseActivity {

	Bundle data;
	EditText pwd1;
	LinearLayout dotLayout1;
	private PasswordTextWatcher pwdWatcher;
	 Intent passedIntent;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validatepin_layout);
		passedIntent= getIntent();
		
		setActionBarTitle(Constants.getPreference("validatePin_title"));
		data  = getIntent().getExtras();
		LinearLayout dotLayout1 = (LinearLayout)findViewById(R.id.validatePin_dottedLayout);
		this.pwd1 = (EditText) findViewById(R.id.validatePin_pin);
		
		this.pwd1.setFocusableInTouchMode(true);
		this.pwd1.requestFocus();
		// Each dot view gets an id equal to its position before the watcher is built on the
		// layout.
		for (int i = 0; i < dotLayout1.getChildCount(); i++) {
			dotLayout1.getChildAt(i).setId(i);
		}
		this.pwdWatcher = new PasswordTextWatcher(pwd1, dotLayout1, this){
			@Override
			public void afterTextChanged(Editable s) {
				// The parent's handling runs before the length check, so it still sees the sixth
				// character.
				super.afterTextChanged(s);
				if(s.length()==6){

					UIOperationUtils.hideSoftKeyboard(ValidateUserPinActivity.this);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("pin",ValidateUserPinActivity.this.pwd1.getText().toString());
					setResult(RESULT_OK,returnIntent);
					finish();
				}
			}	
		};

		this.pwd1.addTextChangedListener(this.pwdWatcher);


	}
	
	
	
}
