/*
 * Takes a merchant code typed into an EditText and, when submitted, starts PayforbusinessActivity
 * with it. The click handler first rejects an empty entry and then an entry that
 * UserDataManager.isEqualToLoggedInMsisdn matches to the user; each case shows an error dialog
 * instead.
 */
package com.welnozo.dash.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.PayforbusinessActivity;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

public class ManualPaymentFragment extends SherlockFragment {

	String numberText;
	EditText number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.enter_merchent_id_layout,
				container, false);

		number = (EditText) v.findViewById(R.id.merchent_code);

		((CustomFontButton) v.findViewById(R.id.merchent_Submit_Button)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						getSherlockActivity().getResources();
						numberText = number.getText().toString();

						// Only a truly empty field fails here; text made only of spaces passes on
						// to the next check.
						if (numberText.equalsIgnoreCase("")) {
							UIOperationUtils
									.showDialog(
											getSherlockActivity(),
											Constants
													.getPreference("enter_valid_counterId_key"),
											"Error");
						}else if (UserDataManager.isEqualToLoggedInMsisdn(
								getSherlockActivity(), numberText)) {
							// Shown when the entered code matches the logged-in user's number, so
							// no payment to oneself is started.
							UIOperationUtils
									.showDialog(
											getSherlockActivity(),
											Constants
													.getPreference("p2p_to_itself"),
											"Error");
						} else {

							Intent i = new Intent(getSherlockActivity(),
									PayforbusinessActivity.class);
							
							// The code is sent as both the number and the name, together with flag
							// "2".
							i.putExtra("flag", "2");
							i.putExtra("number", numberText);
							i.putExtra("name", numberText);
							startActivity(i);
							getSherlockActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});

		return v;
	}
}
