/*
 * Fills merchant list rows: each string in the array is parsed as an integer id, the merchant is
 * fetched with ModelList.GetbyId, and its name, address and distance go into a recycled row whose
 * views are cached in a ViewHolder tag. With the GPS-off flag set, a row shows only an alert text
 * carrying the merchant name and hides every other view. Otherwise the merchant's category code is
 * matched against the shared icon list held in PaytoMerchant.iconList, and the matching icon URL
 * is loaded asynchronously through Universal Image Loader. The default icon is used while loading,
 * for an empty URI, on failure and when no category matches.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.PaytoMerchant;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.utils.ModelList;
import com.welnozo.dash.android.utils.UIOperationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAdapter extends ArrayAdapter<String> {

	/**
	 * One shared loader instance; the constructor configures it before any getView call asks it to
	 * display an image.
	 */
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private final Context context;
	private final String[] Ids;
	private final int rowResourceId;
	LayoutInflater inflater;
	private DisplayImageOptions options;

	/**
	 * Fixed for the adapter's lifetime, so every position uses the same branch in getView.
	 */
	private Boolean isgpsoff;

	public ItemAdapter(Context context, int textViewResourceId,
			String[] objects, Boolean isGPSoff) {
		super(context, textViewResourceId, objects);
		
		imgLoader.init(UIOperationUtils.getImageConfiguratorForUniversalLoader(context));

		this.context = context;
		// Each entry must be a numeric string, for example "42" gives id 42; anything else makes
		// Integer.parseInt throw in getView.
		this.Ids = objects;
		this.rowResourceId = textViewResourceId;
		this.isgpsoff = isGPSoff;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stub, empty-URI and failure images are all the default icon, and memory plus disc
		// caching lets scrolled-back rows show without a new download.
		options = new DisplayImageOptions.Builder()

		.showStubImage(R.drawable.p2m_default_icon)
				.showImageForEmptyUri(R.drawable.p2m_default_icon)
				.showImageOnFail(R.drawable.p2m_default_icon).cacheInMemory()

				.cacheOnDisc().build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are looked up only when a row is first inflated; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.pay_to_merchant_code_listitem_layout, parent,
					false);

			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_merchant_icon);
			holder.arrowImg = (ImageView) convertView
					.findViewById(R.id.arrowImg);
			holder.textViewName = (CustomFontTextView) convertView
					.findViewById(R.id.tv_merchantName);
			holder.textViewAddress = (CustomFontTextView) convertView
					.findViewById(R.id.ctv_merchant_adress);
			holder.textViewDistance = (CustomFontTextView) convertView
					.findViewById(R.id.ctv_distance_txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The same id is looked up once per field read below, so every text comes from the one
		// merchant record.
		int id = Integer.parseInt(Ids[position]);
		holder.textViewName.setText(ModelList.GetbyId(id).Name.toString());
		holder.textViewAddress.setText(ModelList.GetbyId(id).Address.toString());
		holder.textViewDistance.setText(ModelList.GetbyId(id).Distance
				.toString());
		if (isgpsoff) {

			// The alert view is looked up on each call in this branch because the holder is filled
			// without it when the row is created.
			holder.textGPSoffAlert = (CustomFontTextView) convertView
					.findViewById(R.id.tv_no_gps_alert);
			holder.textGPSoffAlert.setVisibility(View.VISIBLE);
			holder.textGPSoffAlert.setText(ModelList.GetbyId(id).Name
					.toString());
			holder.textViewName.setVisibility(View.GONE);
			holder.textViewAddress.setVisibility(View.GONE);
			holder.textViewDistance.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(View.GONE);

		} else {

			final String _categoryCode = ModelList.GetbyId(id).CategoryCode
					.toString();
			// When this list is null, neither the loop nor the default-icon fallback runs, so the
			// icon view is not set.
			final JSONArray imageUrlsIds = PaytoMerchant.iconList;

			JSONArray mCategCodeIconUrlArray = new JSONArray();

			if (imageUrlsIds != null) {
				boolean iconURLFound = false;
				// Find the icon URL matching this merchant's category code
				for (int index = 0; index < imageUrlsIds.length(); index++) {

					// Both start as null, so an entry missing either key leaves
					// categoryCodeFromJSON null and the equals check below rejects it.
					String categoryCodeFromJSON = null;
					String iconURLFromJSON = null;

					try {
						JSONObject tempObj = imageUrlsIds.getJSONObject(index);
						categoryCodeFromJSON = tempObj
								.getString("categoryCode");
						iconURLFromJSON = tempObj
								.getString("iconUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (_categoryCode.equals(categoryCodeFromJSON)) {

						JSONObject tempObj = new JSONObject();
						try {
							tempObj.put(_categoryCode, iconURLFromJSON);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCategCodeIconUrlArray.put(tempObj);

						// The first entry with a matching code wins; the break stops the search
						// there.
						imgLoader.displayImage(iconURLFromJSON,
								holder.imageView, options, null);

						iconURLFound = true;
						break;

					}

				}

				// Reached when no entry matched, for example an unknown category code, and the
				// icon is then set straight to the default drawable.
				if (!iconURLFound) {

					holder.imageView
							.setImageDrawable((context.getResources()
									.getDrawable(R.drawable.p2m_default_icon)));
				}
			}
		}
		return convertView;
	}

	/**
	 * Row identity is not stable across data changes, because rows are keyed only by position.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holds the looked-up child views of one row; it is stored as that row's tag.
	 */
	static class ViewHolder {

		private CustomFontTextView textViewName;
		private CustomFontTextView textViewAddress;
		private CustomFontTextView textViewDistance;
		private CustomFontTextView textGPSoffAlert;
		private ImageView imageView;
		private ImageView arrowImg;
	}

}
