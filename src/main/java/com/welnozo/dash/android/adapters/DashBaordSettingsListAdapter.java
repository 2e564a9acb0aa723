/*
 * Lists setting names from a string array, one per row, in the setting_name text view. Each row is
 * inflated once from the layout id given to the constructor. Its views are cached in a holder kept
 * as the view tag and reused when the row is recycled.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnozo.dash.android.R;

public class DashBaordSettingsListAdapter extends ArrayAdapter<String> {

	private Context context;
	private int layoutResourceId;
	private String data[] = null;

	public DashBaordSettingsListAdapter(Context context, int layoutResourceId, String[] data) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SettingDataHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new SettingDataHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.settings_gotoArrow);
			holder.txtTitle = (TextView) row.findViewById(R.id.setting_name);

			row.setTag(holder);

		} else {
			holder = (SettingDataHolder) row.getTag();
		}

		// Positions index the same array passed to ArrayAdapter, whose length sets the row count.
		holder.txtTitle.setText(data[position]);

		return row;
	}

	static class SettingDataHolder {
		ImageView imgIcon;
		TextView txtTitle;
	}

}
