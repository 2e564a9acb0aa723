/*
 * Shows a list of numeric id strings as names: each id is parsed to an int, and the Name of the
 * object that ModelList.GetbyId returns for it is placed in the row.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.utils.ModelList;

public class Counter_adapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] Ids;
	private final int rowResourceId;

	public Counter_adapter(Context context, int textViewResourceId, String[] Ids) {
		super(context, textViewResourceId, Ids);
		this.context = context;
		this.Ids = Ids;
		this.rowResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout is always this fixed resource; the id given to the constructor is
			// only passed to ArrayAdapter.
			convertView = inflater.inflate(R.layout.pay_to_merchant_select_counter_code_listitem_layout, null);
		}

		CustomFontTextView textViewName = (CustomFontTextView) convertView.findViewById(R.id.ctv_merchant_counter);

		textViewName.setPadding(0, 15, 0, 25);
		// parseInt throws NumberFormatException when an id string is not a plain integer.
		int id = Integer.parseInt(Ids[position]);
		textViewName.setText(ModelList.GetbyId(id).Name);

		return convertView;
	}
}
