/*
 * Shows one screen in one of two modes picked from intent extras: a contact list (call, write and,
 * for help, an FAQ link) built as JSON objects for ContactUsListAdapter, or a list of FAQ
 * questions. In FAQ mode, tapping a question slides the list out and a detail panel in, showing
 * the question and the answer at the same index. The home-up button is then rebound to slide back
 * to the list. After that it is rebound again to close the activity.
 */
package com.welnozo.dash.android.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.ContactUsListAdapter;
import com.welnozo.dash.android.adapters.DashBaordSettingsListAdapter;
import com.welnozo.dash.android.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for showing the FAQ and Contact us screen
 *
 */
public class ContactUsHelpFAQActivity extends BaseActivity {
	private String[] questions;
	private String[] answers;
	private TextView questionView;
	private TextView answerView;
	private DashBaordSettingsListAdapter settingListAdapter;
	private ListView detailsList;
	private LinearLayout faq_detailsLayout;
	String callNumber;
	String mailId;
	String callAlert;
	String smsAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_list_layout);
		
		detailsList = (ListView) findViewById(R.id.contacts_us_details);
		detailsList.setDividerHeight(0);
		faq_detailsLayout = (LinearLayout) findViewById(R.id.faq_details);
		// "needHelp" only has an effect when "isContactUs" is also true; otherwise the FAQ list is
		// shown whatever it says.
		boolean isContactUs = getIntent().getBooleanExtra("isContactUs", false);
		boolean isHelpNeeded = getIntent().getBooleanExtra("needHelp", false);
		if(isContactUs){
		    	String contactUs = Constants.getPreference("contact_us");
			// An empty preference falls back to the fixed English title; any other value is used
			// as the title.
			if(contactUs.equals("")) 
			    setActionBarTitle("Contact Us");
			else
			    setActionBarTitle(contactUs);
			Resources resources = getResources();
			JSONArray contactUsList = new JSONArray();
			// types and data are paired by index, and the loop below walks data.length, so types
			// must be at least as long as data (2 entries normally, 3 in help mode).
			String types [] = {"Call", "Write"};
			String data [] = {"1800-ASK-INFO (1800-555-0100) \n\n"+resources.getString(R.string.contactUs_callnumber_show)+" ("+resources.getString(R.string.contactUs_callnumber)+")", resources.getString(R.string.contactUs_mailId)};
			// Help mode replaces the title just set and appends a third, FAQ, entry.
			if(isHelpNeeded){
				String needHelpTitle = Constants.getPreference("need_help_key");
				if(needHelpTitle.equals("")) 
				    setActionBarTitle("Need help?");
				else
				    setActionBarTitle(needHelpTitle);
				types = new String[]{"Call", "Write", "FAQ"};
				String url = Constants.FAQ_URL;
				if (!url.startsWith("https://") && !url.startsWith("http://")){
				    url = "http://" + url;
				}
				data = new String[]{"1800-ASK-INFO (1800-555-0100) \n\n"+resources.getString(R.string.contactUs_callnumber_show)+" ("+resources.getString(R.string.contactUs_callnumber)+")", resources.getString(R.string.contactUs_mailId), url};
			}
			// Each entry becomes {"type": ..., "value": ...}, kept in order: Call, Write, then FAQ
			// if present.
			for(int i=0; i<data.length; i++){
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", types[i]);
					obj.put("value", data[i]);
				} catch (JSONException e) {
				}
				contactUsList.put(obj);
			}
			ContactUsListAdapter adapter = new ContactUsListAdapter(this,contactUsList); 
			callNumber = resources.getString(R.string.contactUs_callnumber);
			mailId = resources.getString(R.string.contactUs_mailId);
			callAlert = Constants.getPreference("call_alert_msg_key");
			detailsList.setAdapter(adapter);
		} else {
			questionView = (TextView) findViewById(R.id.faq_question);
			answerView = (TextView) findViewById(R.id.faq_answer);
			setActionBarTitle("FAQ");
			// The tapped row position indexes both questions and answers, so the two string arrays
			// must be in matching order, with answers at least as long as questions.
			questions = getResources().getStringArray(
					R.array.helpNfaq_questions);
			answers = getResources().getStringArray(R.array.helpNfaq_answers);
			settingListAdapter = new DashBaordSettingsListAdapter(
					getApplicationContext(),
					R.layout.simple_list_item_customfont, questions);
			detailsList.setAdapter(settingListAdapter);
		}
		
		// Only FAQ mode attaches a click handler here; contact rows get none from this activity.
		if(!isContactUs){
		detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
						Animation in2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_left_in);
						Animation out2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_left_out);
						faq_detailsLayout.setVisibility(View.VISIBLE);
						faq_detailsLayout.startAnimation(in2);
						detailsList.startAnimation(out2);
						detailsList.setVisibility(View.GONE);
						// Rebinds home-up so the next press returns to the list instead of leaving
						// the screen.
						setActionBarHomeUpListener(listener);

						String question = questions[arg2];
						String answer = answers[arg2];

						questionView.setText(question);
						answerView.setText(answer);

					}
				});
		}
	}

	/**
	 * Reverses the detail transition: the panel slides out, the list slides back in, and the panel
	 * is left INVISIBLE rather than GONE.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Animation in = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_in);
			Animation out = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_out);
			faq_detailsLayout.startAnimation(out);
			detailsList.startAnimation(in);
			detailsList.setVisibility(View.VISIBLE);
			faq_detailsLayout.setVisibility(View.INVISIBLE);
			// Once the list is showing again, a further home-up press finishes the activity.
			setActionBarHomeUpListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});

		}
	};
}
