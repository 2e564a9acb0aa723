/*
 * Shows each CasaAccount in a list row as its account number and a "Balance: $" line built from
 * its local available balance. The constructor hands the same list to ArrayAdapter, which uses it
 * for the row count, and getView reads rows through the kept reference, so both see the same
 * entries. A row is inflated once, its two text views are cached in a holder stored as the view
 * tag, and recycled rows reuse that holder instead of looking the views up again.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.factory.CasaAccount;

import java.util.ArrayList;

public class CasaCashInAccountListAdapter extends ArrayAdapter<CasaAccount> {

	private Context context;
	private int layoutResourceId;
	private ArrayList<CasaAccount> data;

	public CasaCashInAccountListAdapter(Context context, int layoutResourceId, ArrayList<CasaAccount> data) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AccountListDataHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching gives the root view list layout
			// params while leaving the ListView to add the row itself.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new AccountListDataHolder();
			holder.txtCasaAccountNumber = (CustomFontTextView) row.findViewById(R.id.cashin_account_number_text);
			holder.txtCasaAccountAmount = (CustomFontTextView) row.findViewById(R.id.cashin_account_amount_text);

			row.setTag(holder);

		} else {
			holder = (AccountListDataHolder) row.getTag();
		}

		CasaAccount data = this.data.get(position);
		holder.txtCasaAccountNumber.setText(data.getAccountNumber());
		// The balance is appended by string concatenation, so it appears in its toString form
		// right after the dollar sign.
		holder.txtCasaAccountAmount.setText("Balance: $" + data.getLocalAvailableBalance());

		return row;
	}

	static class AccountListDataHolder {
		CustomFontTextView txtCasaAccountNumber;
		CustomFontTextView txtCasaAccountAmount;
	}

}
