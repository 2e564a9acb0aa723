/*
 * Binds a list of strings to rows, putting each string into the row's contact_number text view.
 * getCount, getItem and getItemId all index the same list, so its size bounds every position.
 * Recycled rows reuse the view holder kept in their tag rather than calling findViewById again.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnozo.dash.android.R;

import java.util.ArrayList;

public class ContactNamesFoundAdapter extends BaseAdapter {

	private Context context;
	private int layoutResource;
	private ArrayList<String> data;

	public ContactNamesFoundAdapter(Context context, ArrayList<String> data, int layoutResource) {
		this.data = data;
		this.context = context;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DetailsHolder holder = null;
		String contact = data.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root means the layout's own root layout params are not
			// applied, and the ListView supplies default ones.
			row = inflater.inflate(layoutResource, null);

			holder = new DetailsHolder();
			holder.name = (TextView) row.findViewById(R.id.contact_type);
			holder.number = (TextView) row.findViewById(R.id.contact_number);

			row.setTag(holder);
		} else {
			holder = (DetailsHolder) row.getTag();
		}

		holder.number.setText(data.get(position).toString());

		return row;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int posiiton) {
		return data.get(posiiton);
	}

	@Override
	public long getItemId(int posiiton) {
		// Ids come from the string's hashCode, so two equal strings get the same id.
		return data.get(posiiton).hashCode();
	}

	static class DetailsHolder {
		TextView name;
		TextView number;
	}
}
