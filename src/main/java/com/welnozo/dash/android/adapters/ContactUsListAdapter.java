/*
 * Shows a JSON array of contact entries, each read as an object whose "type" becomes the row title
 * and whose "value" becomes its content. Values containing "DASH" get two dialer links on the text
 * inside the first and the last pair of parentheses. Other values are autolinked for web URLs.
 * JSON errors are caught and ignored throughout, so a failed lookup leaves the row's text as it
 * was, getItem returns null and getItemId returns -1.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnozo.dash.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;

	public ContactUsListAdapter(Context context, JSONArray objects) {
		data = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SettingDataHolder holder = null;
		JSONObject currentObj = null;

		// The entry is read before inflation, and currentObj stays null when the entry at this
		// position is not a JSON object.
		try {
			currentObj = data.getJSONObject(position);
		} catch (JSONException e) {}

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.two_textviews_row_layout, parent, false);

			holder = new SettingDataHolder();
			holder.txtContent = (TextView) row.findViewById(R.id.contactUs_actionContent);
			holder.txtTitle = (TextView) row.findViewById(R.id.contactUs_action);

			row.setTag(holder);

		} else {
			holder = (SettingDataHolder) row.getTag();
		}

		if (currentObj != null) {
			try {
				holder.txtTitle.setText(currentObj.getString("type"));
				String tempString = currentObj.getString("value");

				// Example: for "DASH (ab) or (cd)" the first span covers indices 6 to 8, which is
				// "ab", and the second covers 14 to 16, which is "cd". With only one pair of
				// parentheses, both spans land on the same text.
				if (tempString.contains("DASH")) {

					// Link the numbers inside the first and last parentheses to the dialer
					SpannableString ss = new SpannableString(tempString);
					ss.setSpan(new URLSpan("tel:18005550199"), tempString.indexOf("(") + 1, tempString.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss.setSpan(new URLSpan("tel:+6555550199"), tempString.lastIndexOf("(") + 1, tempString.lastIndexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Turning autolinking off stops it from replacing the two URLSpans. It must be
					// reset here because a recycled row may still carry the WEB_URLS mask from the
					// other branch.
					holder.txtContent.setAutoLinkMask(0);
					holder.txtContent.setText(ss);
					holder.txtContent.setLinkTextColor(context.getResources().getColor(R.color.hyperlink_color));
					// LinkMovementMethod is what makes the spans respond to taps, which is why
					// both branches set it.
					holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					holder.txtContent.setAutoLinkMask(Linkify.WEB_URLS);
					holder.txtContent.setText(tempString);
					holder.txtContent.setLinkTextColor(context.getResources().getColor(R.color.hyperlink_color));
					holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());

				}

			} catch (JSONException e) {}

		}

		return row;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int posiiton) {
		Object o = null;
		try {
			o = data.get(posiiton);
		} catch (JSONException e) {}

		return o;
	}

	@Override
	public long getItemId(int position) {
		long l = -1;
		try {
			l = data.get(position).hashCode();
		} catch (JSONException e) {}

		return l;
	}

	static class SettingDataHolder {
		TextView txtContent;
		TextView txtTitle;
	}

}
