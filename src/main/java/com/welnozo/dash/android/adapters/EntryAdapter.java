/*
 * Renders a list of Item objects, choosing a layout for each item. An empty item shows a
 * placeholder whose text depends on whether it is a SimpleListItemDetails, and a section item
 * shows a non-clickable title. An item whose getType() is 0 gets a nearby-merchant row with its
 * distance, and any other item gets a name-and-number detail row. For every non-null item a fresh
 * view is inflated and convertView is ignored, so rows of different kinds never share a recycled
 * view.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.factory.Item;
import com.welnozo.dash.android.factory.Merchant;
import com.welnozo.dash.android.factory.SectionItem;
import com.welnozo.dash.android.factory.SimpleListItemDetails;

import java.util.ArrayList;
import java.util.Locale;

public class EntryAdapter extends ArrayAdapter<Item>
{

	private Context context;
	/**
	 * Holds the same list handed to the superclass, so positions used here match the adapter's
	 * count.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public EntryAdapter(Context context, ArrayList<Item> items)
	{
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		final Item i = items.get(position);
		if (i != null)
		{
			// The empty check comes first, so empty items never reach the section or type
			// branches.
			if (i.isEmpty())
			{
				v = vi.inflate(R.layout.simple_list_item_dashfont, null);
				TextView emptyText = (TextView) v.findViewById(android.R.id.text1);
				String emptyString;
				if (i instanceof SimpleListItemDetails)
				{
					emptyString = "(No recents available)";
				}
				else
				{
					emptyString = "(No merchants found nearby)";
				}
				if (emptyString != null)
				{
					emptyText.setText(emptyString);
				}
			}
			else if (i.isSection())
			{
				final SectionItem si = (SectionItem) i;
				v = vi.inflate(R.layout.list_item_section, null);
				// Removes click and long-click handling from the section header row.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(android.R.id.title);
				sectionView.setText(si.getTitle());
			}
			else if( i.getType() == 0 )
			{
				v = vi.inflate(R.layout.nearme_item_layout, null);
				TextView t = (TextView) v.findViewById(R.id.nearme_merchant);
				TextView tt = (TextView) v.findViewById(R.id.nearme_distance);
				
				if( i instanceof Merchant )
				{
					t.setText(((Merchant) i).getName());
					// The distance is shown with two decimals and a '.' separator, for example
					// 1.234 gives "1.23 km". A type-0 item that is not a Merchant keeps the
					// layout's default texts.
					tt.setText(String.format(Locale.ENGLISH, "%.2f", ((Merchant) i).getDistanceFromCurrentPoint()) + " km");
				}
			}
			else
			{
				v = vi.inflate(R.layout.simple_list_item_details, null);

				// Any item reaching this branch must be a SimpleListItemDetails, or the cast
				// throws ClassCastException.
				final SimpleListItemDetails ei = (SimpleListItemDetails) i;
				TextView title = (TextView) v.findViewById(R.id.item1);
				TextView subtitle = (TextView) v.findViewById(R.id.item2);
				if (title != null)
				{
					title.setText(ei.getName());
				}
				if (subtitle != null)
				{
					subtitle.setText(ei.getnumber());
				}
			}
		}

		return v;
	}
}
