/*
 * An Android screen that shows a personal-profile form and either records a new user's details or,
 * in edit mode, updates the secret question. onCreate builds the spinner adapters and then
 * prefills the form from a "userInfo" map extra. When the "editUserProfile" extra is true, it also
 * disables the fields not named in the editable list and loads the secret-question choices through
 * JsonDownloadTask. On submit, edit mode posts a setSecretQuestionRq. Otherwise the form is
 * written to the "userProfileInfo" preferences and DashUserPinManagerActivity is started. The date
 * of birth is picked through the managed-dialog calls showDialog, onCreateDialog and
 * onPrepareDialog, which share the Calendar field c.
 */
package com.welnozo.dash.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.factory.ISO3166CountryName;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements JsonDownloadTask.JsonTaskCallbackInterface {
	
	private static final String TAG = PersonalInfoActivity.class.getSimpleName();
	private Spinner mIdTypeSpinner, mNationalitySpinner;
	private EditText mDateOfBirth;
	/**
	 * Names from R.array.editable_userFields, compared against view tags; it is only built in edit
	 * mode, and disableEditUneligibleFields and extractEditableFields read it.
	 */
	private ArrayList<String> editableFields;
	private RadioGroup mGenderButtonGroup;
	private TextView headerText;
	private CustomFontButton mSubmitButton;
	/**
	 * Reset to the current time in onCreateDialog; parseDateText falls back to its year, month and
	 * day when the field holds no usable date, so it must be set before any parse.
	 */
	private Calendar c;
	/**
	 * Id of the view that opened the date dialog; onDateSet switches on it to choose which field
	 * receives the picked date.
	 */
	private int mdatePickerID;
	ArrayAdapter<String> idTypeAdapter;
	ArrayAdapter<ISO3166CountryName> countriesAdapter;
	ArrayAdapter<String> areOfInterestApdater;
	/**
	 * Maps each area-of-interest label to its 1-based position as a string, so with three labels
	 * the first maps to "1" and the third to "3".
	 */
	HashMap<String, String> interestMap;
	/**
	 * Replaced in onCreate by the "userInfo" extra, so it can become null when that extra is
	 * absent.
	 */
	private HashMap<String, String> mUserInfo = new HashMap<String, String>();
	private boolean isEditProfile = false;
	private Intent mIntent;
	private RelativeLayout rlSameAddress;
	private CheckBox cbSameAddress;
	private CustomFontTextView labelUserBillingPostalCode,
			labelUserbillHousenNumber, labelUserBillingUnit,
			labelUserBillingAdress, labelUserBillingCondoName;

	private CustomFontEditText edtBillingPostalCode, edtBillingHouseNumber,
			edtBillingUnitNumber, edtBillingStreetAddress, edtBillingCondoName;

	private static final int DATE_DIALOG_ID = 0;
	private static final int EXPIRY_DATE_DIALOG_ID = 1;
	private List<ISO3166CountryName> countriesList;
	private String mSecurityQuestion;
	/**
	 * Registered in onCreate and unregistered in onDestroy, and the null check there covers a
	 * failed registration.
	 */
	private BroadcastReceiver mFinishActionReceiver;
	/**
	 * Taken from the prefilled map and copied back into the map that extractMapFromForm builds, so
	 * a known customer keeps its id.
	 */
	private String mCustomerId;
	/**
	 * Filled from the question-list response; its indexes match the rows of the picker dialog, so
	 * the click position picks the question directly.
	 */
	private ArrayList<String> questList;
	private ArrayAdapter<String> adapter;
	/**
	 * Extras of the starting intent, forwarded unchanged to the PIN screen on submit.
	 */
	private Bundle mdata;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo_activity_layout);

		setActionBarTitle(Constants
				.getPreference("edit_profile_key"));

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mFinishActionReceiver = CommonUtilities.registerForFinishBroadcast(this);
		mIdTypeSpinner = (Spinner) findViewById(R.id.idType);
		mNationalitySpinner = (Spinner) findViewById(R.id.nationality);
		mGenderButtonGroup = (RadioGroup) findViewById(R.id.genderToggleGroup);
		headerText = (TextView) findViewById(R.id.personalInfoHeaderText);
		rlSameAddress = (RelativeLayout) findViewById(R.id.rl_same_address);

		labelUserBillingPostalCode = (CustomFontTextView) findViewById(R.id.userBillingPostalCode_Text);
		labelUserbillHousenNumber = (CustomFontTextView) findViewById(R.id.userbillHousenNumber);
		labelUserBillingUnit = (CustomFontTextView) findViewById(R.id.userBillingUnit);
		labelUserBillingAdress = (CustomFontTextView) findViewById(R.id.userBillingAdress);
		labelUserBillingCondoName = (CustomFontTextView) findViewById(R.id.userBillingCondoName_Text);

		edtBillingPostalCode = (CustomFontEditText) findViewById(R.id.billingPostalCode);
		edtBillingHouseNumber = (CustomFontEditText) findViewById(R.id.billingHouseNumber);
		edtBillingUnitNumber = (CustomFontEditText) findViewById(R.id.billingUnitNumber);
		edtBillingStreetAddress = (CustomFontEditText) findViewById(R.id.billingStreetAddress);
		edtBillingCondoName = (CustomFontEditText) findViewById(R.id.billingCondoName);

		cbSameAddress = (CheckBox) findViewById(R.id.cb_same_address);


		String[] items = getResources().getStringArray(R.array.idType);
		idTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, R.id.spinnerItem, items);
		mIdTypeSpinner.setAdapter(idTypeAdapter);
		mIdTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				String selectedItem = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}

		});
		items = getResources().getStringArray(R.array.nationality);
		// getCountryCodes also fills countriesList, so this must run before getCountryNameByCode,
		// which searches that list.
		countriesAdapter = new ArrayAdapter<ISO3166CountryName>(this,
				R.layout.spinner_item_layout, R.id.spinnerItem,
				getCountryCodes());
		mNationalitySpinner.setAdapter(countriesAdapter);
		// Setting default selected to singapore
		ISO3166CountryName defaultCountryName = getCountryNameByCode("SGP");
		// No entry has the code "SGP" on a platform without that locale, and the lookup then
		// returns null; the spinner keeps its first entry.
		if (defaultCountryName != null) {
			mNationalitySpinner.setSelection(countriesAdapter
					.getPosition(defaultCountryName));
		}

		items = getResources().getStringArray(
				R.array.areaOfInterest);
		interestMap = new HashMap<String, String>();
		// Runs 1 to length and reads index i - 1, so a label repeated in the array keeps the
		// position of its last occurrence. The adapter takes the keySet order of the HashMap, not
		// the array order.
		for (int i = 1; i <= items.length; i++) {
			interestMap.put(items[i - 1], String.valueOf(i));
		}
		areOfInterestApdater = new ArrayAdapter<String>(this,
				R.layout.spinner_item_layout, R.id.spinnerItem, new ArrayList<String>(
						interestMap.keySet()));

		mIntent = getIntent();
		mdata = getIntent().getExtras();
		if (mIntent != null) {
			// The extra is cast without a type check; a missing extra yields null, which skips the
			// prefill below.
			mUserInfo = (HashMap<String, String>) mIntent
					.getSerializableExtra("userInfo");
			if (mUserInfo != null) {
				// Needs idTypeAdapter and countriesAdapter built first, because spinner selections
				// are looked up through them.
				populateUserForm(mUserInfo);
				mCustomerId = mUserInfo.get("customerId");
			}
			isEditProfile = mIntent.getBooleanExtra("editUserProfile", false);
			if (isEditProfile) {
				// Built before disableEditUneligibleFields runs below, which reads it.
				editableFields = new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.editable_userFields)));
				headerText.setVisibility(View.GONE);
				findViewById(R.id.secretAnswer_Text).setVisibility(
						View.VISIBLE);
				findViewById(R.id.secretAnswer).setVisibility(View.VISIBLE);
				findViewById(R.id.secretQuestion).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// Handles the question-list response by turning it into a
								// pick-list dialog for the secret question field.
								JsonDownloadTask.JsonTaskCallbackInterface securityListCallback = new JsonDownloadTask.JsonTaskCallbackInterface() {
									
									@Override
									public void onTaskSuccess(JSONObject result, String responseRootNode) {
									
										questList = new ArrayList<String>();
										try {
											 // Each element of
											 // getSecretQuestionListRs.securityQuestions becomes
											 // one string, and a missing node or wrong type ends
											 // in the error dialog with no list shown.
											 JSONArray res = result.getJSONObject("getSecretQuestionListRs").getJSONArray("securityQuestions");
											 for(int i = 0; i < res.length(); i++){
												 questList.add(""+res.get(i));
											 }
										} catch (JSONException e) {
											UIOperationUtils.showDialog(PersonalInfoActivity.this,
													Constants.getPreference("unknown_exception_text"), "Error");
											return;
										}
										
										 
										 
										 AlertDialog.Builder builder = new AlertDialog.Builder(
										 PersonalInfoActivity.this);
										 // questList also backs the click handler, so the row
										 // position and the list index refer to the same question.
										 adapter = new ArrayAdapter<String>( PersonalInfoActivity.this,R.layout.security_question_list_item,questList); 
										 builder.setAdapter(adapter,
										 new DialogInterface.OnClickListener() {
										
										 @Override
										 public void onClick(
										 DialogInterface dialog, int which) {
										
										 // The chosen text is kept in mSecurityQuestion and shown
										 // in the secretQuestion field, which the submit handler
										 // later reads back.
										 mSecurityQuestion =
										 questList.get(which).toString();
										
										 CustomFontEditText mSecQuestionText =
										 (CustomFontEditText)
										 findViewById(R.id.secretQuestion);
										 mSecQuestionText.setText(mSecurityQuestion);
										
										 };
										 });
										 AlertDialog alert =
										 builder.create();
										 alert.show();
									}
									// A failed request does nothing, so no picker appears.
									@Override
									public void onTaskFail(JSONObject result,
											String responseRootNode) {
										
										
									}
								};
								
								JSONObject requestGetQuestionList = new JSONObject();
								// The request carries only the root name, with no payload or
								// security block.
								requestGetQuestionList = JsonUtils.createRequestJson(
										"getSecretQuestionListRq", null, null, PersonalInfoActivity.this);
								
								String Url = Constants.GET_SECURITY_QUEST_LIST_HTTP_URL;
								String rootNode = "getSecretQuestionListRs";
								
								JsonDownloadTask mDownloadTask = new JsonDownloadTask(
										PersonalInfoActivity.this, Url, rootNode);
								mDownloadTask.execute(requestGetQuestionList);
								mDownloadTask.setJsonTaskCallbackInterfact(securityListCallback);

								
							}
						});

				// Called after populateUserForm so the prefilled values stay visible in the
				// disabled fields.
				disableEditUneligibleFields();

			}

		}	

		mSubmitButton = (CustomFontButton) findViewById(R.id.PersonalInfo_SubmitButton);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Locks the button for 2000 ms so repeated taps cannot send several requests; the
				// handler re-enables it even when validation fails.
				mSubmitButton.setEnabled(false);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						mSubmitButton.setEnabled(true);
					}
				}, 2000);
				boolean isManadatoryfilled = checkManadatoryFieldsValues();
				if (!isManadatoryfilled) {
					UIOperationUtils.showDialog(
							PersonalInfoActivity.this,
							"Please fill all mandatory fields",
							"Error");
					return;
				}
				// Edit mode sends only the secret question and answer and returns, so it neither
				// writes preferences nor opens the PIN screen.
				if(isEditProfile){
					JSONObject requestVoJson = new JSONObject();
					JSONObject requestJson = new JSONObject();
					
					String questionStr = ((CustomFontEditText)findViewById(R.id.secretQuestion)).getText().toString();
					String answerStr = ((CustomFontEditText)findViewById(R.id.secretAnswer)).getText().toString();
					
					try {
						requestVoJson.put("question", questionStr);
						requestVoJson.put("answer", answerStr);

					} catch (JSONException e) {
					}
					JSONObject secVoJson = UserDataManager.createSecVoJSON(PersonalInfoActivity.this);
					requestJson = JsonUtils.createRequestJson("setSecretQuestionRq", requestVoJson, secVoJson);

					JsonDownloadTask mJsonDownloadTask = new JsonDownloadTask(PersonalInfoActivity.this,Constants.SET_SECRET_QUESTION_HTTP_URL,"setSecretQuestionRs");
					mJsonDownloadTask.execute(requestJson);
					return;

				}

				Intent intent = new Intent(getApplicationContext(),DashUserPinManagerActivity.class);
				// Old preferences are cleared first, so keys absent from the new form map do not
				// survive from an earlier profile.
				UserDataManager.clearPrefs(getSharedPreferences("userProfileInfo",Context.MODE_PRIVATE));
				UserDataManager.writeUserInfoToPref(extractMapFromForm(),getSharedPreferences("userProfileInfo",Context.MODE_PRIVATE));
				if (PersonalInfoActivity.this.mdata != null) {
					intent.putExtras(mdata);
				}
				startActivity(intent);

			}

		});
		mDateOfBirth = (EditText) findViewById(R.id.dateOfBirth);
		// Only this field uses datePickerListner, which checks for this exact view.
		mDateOfBirth.setOnClickListener(datePickerListner);

	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a null receiver before unregistering it.
		if (mFinishActionReceiver != null) {
			unregisterReceiver(mFinishActionReceiver);
		}
	}

	/**
	 * Builds the nationality list from every two-letter code in Locale.getISOCountries, pairing
	 * its three-letter code (for example "SG" gives "SGP") with the display name in the device
	 * locale. The list is sorted by ISO3166CountryName's own ordering and also kept in
	 * countriesList for later lookups.
	 */
	private List<ISO3166CountryName> getCountryCodes() {

		final String[] rawData = Locale.getISOCountries();
		countriesList = new ArrayList<ISO3166CountryName>(rawData.length);
		ISO3166CountryName country;
		for (String cc : rawData) {
			country = new ISO3166CountryName(new Locale("", cc).getISO3Country(), new Locale(
					"", cc).getDisplayCountry());
			countriesList.add(country);
		}
		Collections.sort(countriesList);
		return countriesList;
	}

	/**
	 * Searches linearly by code, ignoring case, and returns null if getCountryCodes has not yet
	 * run or nothing matches.
	 */
	private ISO3166CountryName getCountryNameByCode(String ccode) {
		if (countriesList != null) {
			for (ISO3166CountryName name : countriesList) {
				if (name.getCode().equalsIgnoreCase(ccode)) {
					return name;
				}
			}

		}
		return null;
	}

	/*
	 * Once the profile data is loaded into the form, disable the fields
	 * that are not editable.
	 */
	private void disableEditUneligibleFields() {
		// Only the direct children of formContentLayout are visited, so fields nested inside other
		// layouts are left as they are.
		LinearLayout formContentLayout = (LinearLayout) findViewById(R.id.formContentLayout);
		for (int l = 0; l < formContentLayout.getChildCount(); l++) {
			View view = formContentLayout.getChildAt(l);
			// By operator precedence this reads (neither Spinner nor CustomFontEditText) or tag is
			// editable. Other view kinds are skipped, spinners and edit texts with an editable tag
			// stay enabled, and only those two kinds need a non-null tag.
			if (!(view instanceof Spinner)
					&& !(view instanceof CustomFontEditText)
					|| editableFields.contains(view.getTag().toString())) {
				// A RadioGroup child always disables the first two gender buttons, whatever the
				// editable list holds.
				if (view instanceof RadioGroup) {
					mGenderButtonGroup.getChildAt(0).setEnabled(false);
					mGenderButtonGroup.getChildAt(1).setEnabled(false);
				}
				continue;
			}

			// The remaining spinners and edit texts are disabled, and edit texts are also given
			// the faded background so they look read-only.
			view.setEnabled(false);
			if (view instanceof CustomFontEditText) {
				((CustomFontEditText) view)
						.setBackgroundColor(getResources().getColor(
								R.color.faded));
			}
		}

	}

	/**
	 * Returns {year, zero-based month, day} for the picker. Text of eight or more characters is
	 * split on "/" or "-", or as fixed ddMMyyyy, with tokens read as day, month and year; for
	 * example "25/12/1990" gives {1990, 11, 25}. Shorter text keeps the date from c.
	 */
	private int[] parseDateText(EditText dateField) {
		String date = null;
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);

		if (dateField != null) {
			date = dateField.getText().toString();
		}

		if (date != null && date.length() != 0
				&& date.length() >= 8) {
			try {
				String[] dateTokens;

				if (date.contains("/")) {
					dateTokens = date.split("/");
				} else if (date.contains("-")) {
					dateTokens = date.split("-");
				} else {
					dateTokens = getDateTokensFromString(date);
				}

				if (dateTokens != null && dateTokens.length == 3) {
					// Values are assigned in order, so a bad month after a good year leaves the
					// new year with c's month and day.
					cyear = Integer.parseInt(dateTokens[2]);// yyyy
					cmonth = Integer.parseInt(dateTokens[1]) - 1;// MM
					cday = Integer.parseInt(dateTokens[0]);// dd
				}

				date = String.valueOf(cday) + "/" + String.valueOf(cmonth)
						+ "/" + String.valueOf(cyear);
			} catch (NumberFormatException nfex) {
				dateField.setText("");
			} catch (StringIndexOutOfBoundsException sobex) {
				dateField.setText("");
			}
		}

		int[] temp = {cyear, cmonth, cday};
		return temp;
	}

	/**
	 * Splits exactly eight characters as 2, 2 and 4, so "01021985" gives "01", "02", "1985"; any
	 * other length returns null.
	 */
	private String[] getDateTokensFromString(String date) {
		try {
			if (date.length() == 8) {
				return new String[] { date.substring(0, 2),
						date.substring(2, 4), date.substring(4) };
			}
		} catch (StringIndexOutOfBoundsException sobexe) {
			return null;
		}
		return null;
	}

	private DatePickerDialog initiateDatePicker(EditText dateField) {
		int[] tokens = parseDateText(dateField);
		// DatePickerDialog takes year, zero-based month and day in that order, which matches the
		// array from parseDateText.
		DatePickerDialog dpdInstance = new DatePickerDialog(this, mDateSetListener,  tokens[0], tokens[1],  tokens[2]);
		return dpdInstance;
	}

	/**
	 * onCreateDialog builds the dialog only once per id, so this re-reads the field on every
	 * showing to keep the picker in step with the text.
	 */
	private void updateDatePicker(EditText dateField,DatePickerDialog dpdInstance){
		int[] dateFields = parseDateText(dateField);
		dpdInstance.updateDate(dateFields[0], dateFields[1], dateFields[2]);
	}
	
	private View.OnClickListener datePickerListner = new View.OnClickListener() {
        public void onClick(View view) {
            if(view == mDateOfBirth){
                showDialog(DATE_DIALOG_ID);
                // The id is stored after showDialog, which is enough because onDateSet fires only
                // when the user confirms a date later.
                mdatePickerID = view.getId();
            }
        }

    };
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Month starts from 0
			String date = String.valueOf(dayOfMonth);
			// The picker's month is zero-based, so it is shifted by one, and both parts are
			// zero-padded; day 5, month index 2 and year 1990 give "05/03/1990".
			String month = String.valueOf(monthOfYear + 1);
			if (date.length() != 2)
				date = "0" + date;
			if (month.length() != 2)
				month = "0" + month;

			String date_selected = (new StringBuilder().append(date).append("/")
					.append(month).append("/").append(String.valueOf(year)))
					.toString();

			// Only the date-of-birth id is handled, and a date for any other id is discarded.
			switch (mdatePickerID) {
				case R.id.dateOfBirth:
					mDateOfBirth.setText(date_selected);
					break;
			}
		}
	};

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dpdInstance = null;
		// c is refreshed only when a dialog is first created; later showings reuse this instance
		// as the fallback date.
		c = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_ID:
			dpdInstance = initiateDatePicker(mDateOfBirth);
			break;
		}
		// Any id other than DATE_DIALOG_ID returns null, so no dialog appears for it.
		return dpdInstance;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The cast holds because onCreateDialog only builds a DatePickerDialog for this id.
			updateDatePicker(mDateOfBirth,(DatePickerDialog)dialog);
			break;
		}
	}

	/**
	 * Iterates mUserInfo, the same map onCreate passes in. Each key is looked up as a view id
	 * name, and the value goes into that edit text or spinner.
	 */
	private void populateUserForm(HashMap<String, String> userInfo) {
		Iterator<Map.Entry<String, String>> itr = mUserInfo.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			
			// This block does not depend on the current entry and ends the same on every pass. A
			// missing key or a value without "0" (such as "1") hides the billing fields and shows
			// the checked box, while a value containing "0" shows them. The checkbox is disabled
			// in every case.
			if (mUserInfo.containsKey("isBillingSameAsMailing")){
				if (!mUserInfo.get("isBillingSameAsMailing").contains("0")) {
					rlSameAddress.setVisibility(View.VISIBLE);
					cbSameAddress.setChecked(true);
					cbSameAddress.setEnabled(false);

					labelUserBillingPostalCode.setVisibility(View.GONE);
					labelUserbillHousenNumber.setVisibility(View.GONE);
					labelUserBillingUnit.setVisibility(View.GONE);
					labelUserBillingAdress.setVisibility(View.GONE);
					labelUserBillingCondoName.setVisibility(View.GONE);

					edtBillingPostalCode.setVisibility(View.GONE);
					edtBillingHouseNumber.setVisibility(View.GONE);
					edtBillingUnitNumber.setVisibility(View.GONE);
					edtBillingStreetAddress.setVisibility(View.GONE);
					edtBillingCondoName.setVisibility(View.GONE);
				} else {
					rlSameAddress.setVisibility(View.GONE);
					cbSameAddress.setChecked(false);
					cbSameAddress.setEnabled(false);

					labelUserBillingPostalCode.setVisibility(View.VISIBLE);
					labelUserbillHousenNumber.setVisibility(View.VISIBLE);
					labelUserBillingUnit.setVisibility(View.VISIBLE);
					labelUserBillingAdress.setVisibility(View.VISIBLE);
					labelUserBillingCondoName.setVisibility(View.VISIBLE);

					edtBillingPostalCode.setVisibility(View.VISIBLE);
					edtBillingHouseNumber.setVisibility(View.VISIBLE);
					edtBillingUnitNumber.setVisibility(View.VISIBLE);
					edtBillingStreetAddress.setVisibility(View.VISIBLE);
					edtBillingCondoName.setVisibility(View.VISIBLE);
				}
			}else{
				
					rlSameAddress.setVisibility(View.VISIBLE);
					cbSameAddress.setChecked(true);
					cbSameAddress.setEnabled(false);

					labelUserBillingPostalCode.setVisibility(View.GONE);
					labelUserbillHousenNumber.setVisibility(View.GONE);
					labelUserBillingUnit.setVisibility(View.GONE);
					labelUserBillingAdress.setVisibility(View.GONE);
					labelUserBillingCondoName.setVisibility(View.GONE);

					edtBillingPostalCode.setVisibility(View.GONE);
					edtBillingHouseNumber.setVisibility(View.GONE);
					edtBillingUnitNumber.setVisibility(View.GONE);
					edtBillingStreetAddress.setVisibility(View.GONE);
					edtBillingCondoName.setVisibility(View.GONE);
			}
			int resID = getResources().getIdentifier(entry.getKey(), "id",
					getPackageName());

			// Keys with no matching id resource, which getIdentifier reports as 0, are ignored.
			if (resID != 0) {
				View view = findViewById(resID);
				int id = view.getId();
				if (view instanceof CustomFontEditText) {
					// A stored date such as "25121990" is shown as "25/12/1990", and a value not
					// eight characters long shows as empty.
					if (id == R.id.dateOfBirth) {
						((CustomFontEditText) view)
								.setText(getStringInDateFormat(entry
										.getValue()));
						continue;
					}
					((CustomFontEditText) view).setText(entry.getValue());
					continue;
				}

				if (view instanceof Spinner) {
					
					switch (id) {
					case R.id.idType:
						
						((Spinner) view).setSelection(idTypeAdapter.getPosition(entry.getValue()));
						break;

					case R.id.nationality:
						// Nationality is stored as a three-letter code, so it is resolved back to
						// the list entry, and an unknown code leaves the selection unchanged.
						ISO3166CountryName countryName = getCountryNameByCode(entry.getValue());
						if (countryName != null) {
							((Spinner) view).setSelection(countriesAdapter.getPosition(countryName));
						}
						break;
					}
				}
				if (view instanceof RadioGroup) {

				if (entry.getValue().equalsIgnoreCase("M")) {
				}
					mGenderButtonGroup.getChildAt(1).setSelected(true);
				}
			}
		}
		// The final gender state comes from here: "M" in any case checks genderM, and any other
		// non-null value checks genderF.
		String gender = mUserInfo.get("gender");
		if(gender!=null){
			mGenderButtonGroup.check(gender.equalsIgnoreCase("M")?
					R.id.genderM: R.id.genderF);
		}
	}

	/**
	 * Reverses the slash stripping done on extraction, so "25121990" becomes "25/12/1990"; input
	 * that is not exactly eight characters gives "".
	 */
	private CharSequence getStringInDateFormat(String value) {

		String[] strings = getDateTokensFromString(value);
		if (strings != null && strings.length == 3) {
			return strings[0] + "/" + strings[1] + "/" + strings[2];
		}
		return "";
	}

	/*
	 * Collects the values of the editable fields.
	 */
	private HashMap<String, String> extractEditableFields() {
		HashMap<String, String> editedFileds = new HashMap<String, String>();
		for (String id : editableFields) {
			int resId = getResources().getIdentifier(id, "array",
					getPackageName());
			View view = (View) findViewById(resId);
			if (view instanceof CustomFontEditText) {
				if (view.getId() == R.id.dateOfBirth) {
					String date = ((CustomFontEditText) view).getText()
							.toString().replaceAll("/", "");
					editedFileds.put(((CustomFontEditText) view).getTag()
							.toString(), date);
					continue;
				}

				editedFileds.put(((CustomFontEditText) view).getTag()
						.toString(), ((CustomFontEditText) view).getText()
						.toString());
				continue;
			}

			if (view instanceof Spinner) {
				switch (view.getId()) {

				case R.id.nationality:
					editedFileds.put(((Spinner) view).getTag().toString(),
							((ISO3166CountryName) ((Spinner) view)
									.getSelectedItem()).getCode());
					break;
				}
				// Spinners other than nationality add nothing to the map.
				continue;
			}
		}
		return editedFileds;
	}

	// form the user details map from field that user has filled.
	private HashMap<String, String> extractMapFromForm() {
		HashMap<String, String> userInfo_modified = new HashMap<String, String>();
		LinearLayout formContentLayout = (LinearLayout) findViewById(R.id.formContentLayout);
		for (int l = 0; l < formContentLayout.getChildCount(); l++) {
			View view = formContentLayout.getChildAt(l);
			if (view instanceof CustomFontEditText) {
				if (view.getId() == R.id.dateOfBirth) {
					String date = ((CustomFontEditText) view).getText()
							.toString().replaceAll("/", "");
					userInfo_modified.put(((CustomFontEditText) view).getTag()
							.toString(), date);
					continue;
				}
				userInfo_modified.put(((CustomFontEditText) view).getTag()
						.toString(), ((CustomFontEditText) view).getText()
						.toString());
				continue;
			}

			if (view instanceof Spinner) {

				switch (view.getId()) {

				case R.id.nationality:
					userInfo_modified.put(((Spinner) view).getTag().toString(),
							((ISO3166CountryName) ((Spinner) view)
									.getSelectedItem()).getCode());
					break;
				default:
					// Spinners other than nationality store their selected item's text.
					userInfo_modified.put(((Spinner) view).getTag().toString(),
							((Spinner) view).getSelectedItem().toString());
					break;
				}

			}
		}

		// Requires a checked gender button, because its id is used to find the button. The label
		// is compared with the male_key preference to give "M", and anything else gives "F".
		String gendercode = ((RadioButton) findViewById(mGenderButtonGroup
				.getCheckedRadioButtonId())).getText().toString();

		if (gendercode.equalsIgnoreCase(Constants
				.getPreference("male_key"))) {
			userInfo_modified.put("gender","M");
		} else {
			userInfo_modified.put("gender", "F");
		}
		
		if(mCustomerId != null){
			userInfo_modified.put("customerId", mCustomerId);
		}
		
		// Consent and terms acceptance are always recorded as "1".
		userInfo_modified.put("consentToShare", "1");
		userInfo_modified.put("termsAcceptance", "1");
		return userInfo_modified;
	}

	/**
	 * Validates only the secret question and answer edit texts and every spinner among the direct
	 * children, whether or not they are visible. An empty one of these returns false, because the
	 * id comparison inside that branch can never match.
	 */
	private boolean checkManadatoryFieldsValues() {
		LinearLayout formContentLayout = (LinearLayout) findViewById(R.id.formContentLayout);
		String selectedIdType = ((Spinner) findViewById(R.id.idType))
				.getSelectedItem().toString();
		if (selectedIdType.equalsIgnoreCase("nric")) {

		}
		for (int l = 0; l < formContentLayout.getChildCount(); l++) {
			View view = formContentLayout.getChildAt(l);
			
			if ((view instanceof CustomFontEditText)&& (view.getId() == R.id.secretAnswer || view.getId() == R.id.secretQuestion)) {
				if (((CustomFontEditText) view).getText().toString().length() == 0) {
					return view.getId() == R.id.billingPostalCode;
				}
				continue;
			}
			if (view instanceof Spinner) {
				if (((Spinner) view).getSelectedItem().toString().length() == 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Shows the profile-updated dialog, and pressing its button both dismisses it and closes this
	 * screen.
	 */
	@Override
	public void onTaskSuccess(JSONObject jsonResponse, String rootNode) {
		UIOperationUtils.showDialog(PersonalInfoActivity.this, Constants.getPreference("profile_updated_key"), "Success",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PersonalInfoActivity.this.finish();				
			}
		});
	}

	/**
	 * Failure is ignored, with no message shown.
	 */
	@Override
	public void onTaskFail(JSONObject jsonResponse, String rootNode) {
	}

}
