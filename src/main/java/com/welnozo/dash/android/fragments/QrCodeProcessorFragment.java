/*
 * Offers two buttons that share one click listener: one starts the QR scanner for a result, the
 * other opens the QR generation screen. onActivityResult reads a scan result as three
 * comma-separated fields: outlet number, counter id and amount. It forwards them to the payment
 * activity with flag "1".
 */
package com.welnozo.dash.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.jwetherell.quick_response_code.CaptureActivity;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.PayforbusinessActivity;
import com.welnozo.dash.android.activities.QrCodeGenerationActivity;
import com.welnozo.dash.android.components.CustomFontButton;

public class QrCodeProcessorFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v  = inflater.inflate(R.layout.qr_scan_fragment, container, false);
		CustomFontButton genQrBtn = (CustomFontButton) v.findViewById(R.id.qr_generator);
		genQrBtn.setOnClickListener(buttonListener);
		CustomFontButton scanQrBtn = (CustomFontButton) v.findViewById(R.id.qr_scan);
		scanQrBtn.setOnClickListener(buttonListener);
		return v;
	}
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.qr_scan:
				Intent intent = new Intent(getSherlockActivity(),CaptureActivity.class);
				// Request code 1 is the value onActivityResult checks, so changing one without the
				// other drops scan results.
				startActivityForResult(intent,1);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.qr_generator:
				intent = new Intent(getSherlockActivity(),QrCodeGenerationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null)
					return;
				// Expected content: outlet number, counter id, amount
				String[] qr_content = data.getStringExtra("QR_content").split(",");
				if(qr_content != null && qr_content.length == 3){
					String outletNum = qr_content[0];
					if(outletNum.contains("http://")){
						outletNum = outletNum.replaceAll("http://","");
					}
					double qr_transaction_amount = 0.0;
					try {
						qr_transaction_amount  = Double.parseDouble(qr_content[2]);
						
					} catch (NumberFormatException e) {
						// amount stays 0 when it is not a number
					}
					Intent intent = new Intent(getSherlockActivity(), PayforbusinessActivity.class);
					// Unlike the launch from the merchant list, this one sets "flag" and carries
					// the scanned amount and counter id.
					intent.putExtra("flag","1");
					intent.putExtra("qr_amount",qr_transaction_amount);
					intent.putExtra("number",outletNum);
					intent.putExtra("qr_counter_id",qr_content[1]);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		}
	}
}
