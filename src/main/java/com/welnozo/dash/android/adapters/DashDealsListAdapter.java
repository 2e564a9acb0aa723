/*
 * Shows deals from a JSON array in rows that switch between a collapsed mode and an expanded mode.
 * setDealItems swaps the array and setShowAllFlag toggles the mode, and both call
 * notifyDataSetChanged so the list rebuilds its rows. In getView the mode picks the row height
 * from a dimension resource and decides whether the description and category views show, fading
 * them in when expanded. Only the deal name is set from the data. getItem and getItemId fall back
 * to null and -1 when the array lookup throws.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnozo.dash.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashDealsListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray deals;
	/**
	 * This is false until setShowAllFlag is called, so rows start collapsed.
	 */
	private boolean showAllViewsInItem;

	public DashDealsListAdapter(Context context, JSONArray transactions) {
		this.context = context;
		this.deals = transactions;
	}

	public void setDealItems(JSONArray transactions) {
		this.deals = transactions;
		this.notifyDataSetChanged();
	}

	public void setShowAllFlag(boolean flag) {
		showAllViewsInItem = flag;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return deals.length();
	}

	@Override
	public Object getItem(int posiiton) {
		Object o = null;
		try {
			o = deals.get(posiiton);
		} catch (JSONException e) {}

		return o;
	}

	@Override
	public long getItemId(int position) {
		long l = -1;
		try {
			l = deals.get(position).hashCode();
		} catch (JSONException e) {}

		return l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		JSONObject deal = null;
		// When an entry is not a JSON object, deal stays null; such rows still get their height
		// but nothing else.
		Object obj = getItem(position);
		if (obj instanceof JSONObject)
			deal = ((JSONObject) getItem(position));
		final float height = context.getResources().getDimension(showAllViewsInItem ? R.dimen.deals_list_item_height : R.dimen.deals_list_item_height_closed);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.custom_listitem_layout, null);

			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.firstLine);
			holder.description = (TextView) view.findViewById(R.id.secondLine);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.category = (ImageView) view.findViewById(R.id.category);
			holder.arrow = (ImageView) view.findViewById(R.id.arrow);
			holder.seperator = view.findViewById(R.id.dealsList_seperator);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A freshly inflated row has no layout params because it was inflated with a null root, so
		// they are created here. A recycled row keeps its params and only its height is changed.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		if (params == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) height));
		} else {
			params.height = (int) height;
		}

		if (deal != null) {
			// optString returns an empty string, not null, when "name" is missing.
			String dealName = deal.optString("name");

			// In collapsed mode the last row hides its separator. INVISIBLE keeps the separator's
			// space, so the row height stays the same.
			if (getCount() - 1 == position && !showAllViewsInItem)
				holder.seperator.setVisibility(View.INVISIBLE);
			else
				holder.seperator.setVisibility(View.VISIBLE);

			if (dealName != null)
				holder.name.setText(dealName);

			if (!showAllViewsInItem) {
				holder.description.setVisibility(ViewGroup.GONE);
				holder.category.setVisibility(ViewGroup.GONE);
			} else {
				// The 400 ms fade runs on every bind in expanded mode, so rows also fade in as
				// they scroll into view.
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(400);

				holder.description.setVisibility(ViewGroup.VISIBLE);
				holder.category.setVisibility(ViewGroup.VISIBLE);

				holder.description.startAnimation(anim);
				holder.category.startAnimation(anim);
			}
		}
		return view;
	}

	static class ViewHolder {
		TextView name;
		TextView description;
		TextView distance;
		ImageView category;
		ImageView arrow;
		LinearLayout root;
		View seperator;
	}

}
