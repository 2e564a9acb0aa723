/*
 * Renders an array of ListItem entries as menu rows and styles each row by its title. A fixed set
 * of titles gets the sub-menu background with a small indent. Other rows get the main or blue
 * background depending on subMenuFlag, with a larger indent. An empty title turns the row into the
 * logo row. Each row's tag is set to its ListItem so a click handler can read the entry back from
 * the view.
 */
package com.welnozo.dash.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.wrapper.MenuItem;

public class MenuListAdapter extends ArrayAdapter<MenuListAdapter.ListItem> {

	private Context context;
	private int layoutResourceId;
	private ListItem[] data = null;

	public MenuListAdapter(Context context, int layoutResourceId,
			ListItem[] data) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; child views are looked up on every call because no
		// holder is kept.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);
		}
		ImageView ivArrow = (ImageView) row
				.findViewById(R.id.settings_gotoArrow);
		TextView tvTitle = (TextView) row.findViewById(R.id.setting_name);
		ListItem item = data[position];
		tvTitle.setText(item.getTitle());
		// The arrow is visible only for enabled items; the logo branch below can hide it again.
		ivArrow.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
		// Matching ignores case, so "logout" and "LOGOUT" both take this style; a null title
		// throws here.
		if (item.getTitle().equalsIgnoreCase("Banking")
				|| item.getTitle().equalsIgnoreCase("FAQ")
				|| item.getTitle().equalsIgnoreCase("Contact Us")
				|| item.getTitle().equalsIgnoreCase("Logout")
				|| item.getTitle().equalsIgnoreCase("mCash")
				|| item.getTitle().equalsIgnoreCase("NFC Payments")
				|| item.getTitle().equalsIgnoreCase("End Shift")) {
			row.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.menu_sub_bg));

			// Padding values are pixels, so the 10 versus 50 indent does not scale with screen
			// density.
			tvTitle.setPadding(10, 0, 0, 0);
		} else {
			// The flag is checked only for titles outside the fixed list above.
			if (item.isSubMenuFlag()) {
				row.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.menu_sub_bg_main));

			} else {
				row.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.menu_sub_bg_blue));
			}
			tvTitle.setPadding(50, 0, 0, 0);
			// An empty title marks the logo row
			if (item.getTitle().equalsIgnoreCase("")) {
				row.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dashboard_dash_logo));
				// The logo row always hides the arrow and drops the indent, overriding the enabled
				// flag and the padding set above.
				ivArrow.setVisibility(View.GONE);
				tvTitle.setPadding(0, 0, 0, 0);
			}

		}

		// A click handler can read the tag to get the ListItem without indexing into the array.
		row.setTag(item);
		return row;
	}

	public static class ListItem {
		String title;
		/**
		 * Items are enabled and top-level unless a setter changes them.
		 */
		boolean enabled = true;
		boolean subMenuFlag = false;

		public boolean isSubMenuFlag() {
			return subMenuFlag;
		}

		public void setSubMenuFlag(boolean subMenuFlag) {
			this.subMenuFlag = subMenuFlag;
		}

		int dashMenuId;
		MenuItem bmwMenuItem;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getDashMenuId() {
			return dashMenuId;
		}

		public void setDashMenuId(int dashMenuId) {
			this.dashMenuId = dashMenuId;
		}

		public MenuItem getBmwMenuItem() {
			return bmwMenuItem;
		}

		public void setBmwMenuItem(MenuItem bmwMenuItem) {
			this.bmwMenuItem = bmwMenuItem;
		}

	}

}
