/*
 * Binds a list whose elements may be SimpleListItemDetails or ContactObject, putting a label and a
 * number into two TextViews of the given layout. When a row is created, the element's type decides
 * which view ids the DetailsHolder resolves, and the holder is stored as the row's tag for reuse.
 * Item ids are the elements' hash codes.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.factory.SimpleListItemDetails;

import java.util.ArrayList;

public class SimpleDetailsListAdapter extends BaseAdapter {

	/**
	 * Rows are filled only for the two known element types; a row for any other element keeps
	 * whatever text it already had.
	 */
	private ArrayList<?> data;

	private Context context;

	private int layoutResource;

	public SimpleDetailsListAdapter(Context context, ArrayList<?> objects,
			int textViewResourceId) {
		this.data = objects;

		this.context = context;

		this.layoutResource = textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		DetailsHolder holder;

		Object obj = data.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating without a parent means layout parameters on the layout's root are not
			// applied.
			row = inflater.inflate(layoutResource, null);

			holder = new DetailsHolder();

			if (obj instanceof SimpleListItemDetails) {
				holder.name = (TextView) row.findViewById(R.id.item1);

				holder.number = (TextView) row.findViewById(R.id.item2);
			}

			else if (obj instanceof ContactObject) {
				holder.name = (TextView) row.findViewById(R.id.contact_type);

				holder.number = (TextView) row.findViewById(R.id.contact_number);
			}

			row.setTag(holder);
		} else {

			holder = (DetailsHolder) row.getTag();
		}

		// The type is checked again on every call because recycled rows can show a different
		// element than the one they were created for.
		if (obj instanceof SimpleListItemDetails) {
			SimpleListItemDetails objItem = (SimpleListItemDetails) obj;

			holder.name.setText(objItem.getName());

			holder.number.setText(objItem.getnumber());

		} else if (obj instanceof ContactObject) {

			ContactObject objConcatItem = (ContactObject) obj;

			holder.name.setText(objConcatItem.getType());

			holder.number.setText(objConcatItem.getNumber());

		}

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
		// The int hash code is widened to long, so equal elements share an id.
		return data.get(posiiton).hashCode();
	}

	/**
	 * Stores a row's two text views in its tag so recycled rows skip findViewById.
	 */
	static class DetailsHolder {

		TextView name;
		TextView number;

	}

}
