/*
 * Binds a JSON array of transaction records to list rows and to sticky day headers. getView picks
 * one of two row layouts from the "merchantapp" boolean preference, clears the row, then fills it
 * in one of two ways. A record with a CNYHONGBAO key gets a fixed row; other records get an icon,
 * a time, a signed amount, and titles built either from brand-group rules (consumer) or from a
 * masked number (merchant). The brand-group rules come from a brandGroups.json asset, read once in
 * the constructor into a string and parsed again for each row. getHeaderId and getHeaderView both
 * parse each record's transactionTime, giving a yyyyMMdd number as the group key and a "dd MMM"
 * label.
 */
package com.welnozo.dash.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.components.TransactionCurrencyTextView;
import com.welnozo.dash.android.components.transactions.StickyListHeadersAdapter;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter to set transaction items in the list .This class doesn't limit the count
 * of items to show in the list .To limit the number of items shown from the
 * adapter sub class it and restrict the getCount() method.
 * 
 */
public class DashTransactionsListAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	/**
	 * Used for preferences, resources, assets and the contacts lookup during binding, so it must
	 * stay valid for as long as the adapter is used.
	 */
	Context context;
	private LayoutInflater mInflater;

	/**
	 * Shared image loader instance; the constructor calls init on it with the configuration from
	 * UIOperationUtils before any row is bound.
	 */
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	/**
	 * Rows are read from this array by position; entries that are not JSONObjects are returned by
	 * getView without being filled.
	 */
	JSONArray transactions;
	/**
	 * Stays null when the asset cannot be read, and processConsumerApp then leaves the consumer
	 * titles as they were cleared.
	 */
	private String brandGroupsJson = null;

	public DashTransactionsListAdapter(Context context,
			JSONArray transactionArray) {
		this.context = context;

		this.transactions = transactionArray;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(UIOperationUtils.getImageConfiguratorForUniversalLoader(context));
		
		// The stub, empty-URI and failure cases all show the default transaction icon, and loaded
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder() 
    		.showStubImage(R.drawable.transaction_def_icon)
			.showImageForEmptyUri(R.drawable.transaction_def_icon)
			.showImageOnFail(R.drawable.transaction_def_icon)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		
		try {
			
			// Read brandGroups.json from the assets
			InputStream binputStream = context.getAssets().open(
					"brandGroups.json");
			byte[] buffer = new byte[1000];
			StringBuilder str = new StringBuilder();

			int len = 0;
			// Keeps reading until read returns -1 at end of stream, appending each chunk of up to
			// 1000 bytes as text.
			while ((len = binputStream.read(buffer)) >= 0) {
				str.append(new String(buffer, 0, len));
			}
			binputStream.close();
			brandGroupsJson = str.toString();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Replaces the whole array and calls notifyDataSetChanged so the list asks again for the count
	 * and the visible rows.
	 */
	public void setDealItems(JSONArray transactionsList) {
		transactions = transactionsList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return transactions.length();
	}

	/**
	 * An index outside the array makes JSONArray.get throw, which is swallowed here, so the method
	 * returns null.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {
			item = transactions.get(position);
		} catch (JSONException e) {

		}
		return item;
	}

	/**
	 * The id is the element's hashCode, so two equal records share an id; -1 is returned when the
	 * position has no element.
	 */
	public long getItemId(int position) {
		long itemId = -1;
		try {
			itemId = transactions.get(position).hashCode();
		} catch (JSONException e) {

		}
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tranactionItem = null;

		Object oblectItem = getItem(position);
		if (oblectItem instanceof JSONObject) {
			tranactionItem = (JSONObject) getItem(position);
		}

		ViewHolder holder;

		// A new row is inflated only when there is no recycled view, and its holder caches the
		// child lookups for later reuse. In the merchant layout icon is never looked up, so it
		// stays null and every later icon access checks for that.
		if (convertView == null) {
			if (UIOperationUtils.getBooleanPreferences(context, "merchantapp")) {
				convertView = mInflater.inflate(
						R.layout.transactions_listitem_layout_merchant, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.transactions_listitem_layout, null);
			}

			convertView
					.setMinimumHeight((int) (context.getResources().getDimension(R.dimen.list_item_height)));

			holder = new ViewHolder();

			holder.merchentName = (TextView) convertView
					.findViewById(R.id.transactions_merchantName);

			holder.brandName = (TextView) convertView
					.findViewById(R.id.transactions_brandName);

			holder.originalAmount = (TransactionCurrencyTextView) convertView
					.findViewById(R.id.transactions_originalAmount);

			holder.id = (TextView) convertView.findViewById(R.id.transactions_id);

			holder.amountLayout = (LinearLayout) convertView
					.findViewById(R.id.transactions_amountLayout);

			if (!UIOperationUtils.getBooleanPreferences(context,
					"merchantapp")) {
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (tranactionItem != null) {

			try {

				// A recycled row still shows the previous record, so every field is reset before
				// this record's values are written.
				holder.merchentName.setText("");
				holder.brandName.setText("");
				holder.id.setText("");
				holder.originalAmount.setText("");
				if (holder.icon != null) {
					holder.icon.setImageResource(R.drawable.transaction_def_icon);
				}

				//To check whether it is chinese transactions and Free HongBao
				if (tranactionItem.has("CNYHONGBAO")) {
					// Fixed title for this kind of record; the subtitle is the destination number,
					// replaced by a contact name when one matches.
					holder.merchentName.setText("Free Hong Bao");
					holder.brandName.setText(processPhoneNumber(tranactionItem
							.getString("destinationAccountMsisdn")));
					if (holder.icon != null)
					holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.p2m_default_icon)) ;
					holder.id.setText(getTransactionTime(tranactionItem
							.getString("transactionTime")));
					holder.originalAmount.setText("Free");
				} else if (!tranactionItem.getString("originalMessage").equalsIgnoreCase("1046 _ Operation declined")) {
					JSONArray imageUrlsIds = null;

					if (!UIOperationUtils.getBooleanPreferences(context,
							"merchantapp")) {
						// The icon list is read from a static field of DashHomeActivity and only
						// in the consumer app; in the merchant app it stays null and the icon
						// search is skipped.
						imageUrlsIds = DashHomeActivity.iconList;
					}

					boolean iconFound = false;
					if (imageUrlsIds != null) {
						// A linear search compares the record's iconCategoryCode as a string with
						// each categoryCode. The first match loads its iconUrl into the icon
						// asynchronously; with no match the default icon is set.
						for (int j = 0; j < imageUrlsIds.length(); j++) {

							JSONObject json = imageUrlsIds
									.getJSONObject(j);
							if (tranactionItem.get("iconCategoryCode")
									.toString()
									.equals(json.getString("categoryCode"))) {

								String imgUrl = json
										.getString("iconUrl");
								
								imgLoader.displayImage(imgUrl, holder.icon,	options, null);
								iconFound = true;
								break;
							}
						}
						if (!iconFound) {
							holder.icon.setImageResource(R.drawable.transaction_def_icon);
						}
					}

					// Time and amount are set for both app modes before the mode-specific titles
					// are filled in.
					holder.id.setText(getTransactionTime(tranactionItem
							.getString("transactionTime")));
					processAmountString(holder, tranactionItem);

					if (!UIOperationUtils.getBooleanPreferences(context,
							"merchantapp")) {
						processConsumerApp(holder, tranactionItem);
					} else {
						processMerchantapp(holder, tranactionItem);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Fill the row of the consumer app from the brand group configuration.
	 * 
	 * @param holder
	 * @param transactionItem
	 *            the transaction to show
	 * @throws JSONException
	 *             something went wrong while reading the transaction
	 */
	private void processConsumerApp(final ViewHolder holder,
			final JSONObject transactionItem) throws JSONException {
		
		// Every step needs the asset text, so without it the title and subtitle stay empty.
		if (brandGroupsJson != null) {
			int brandGroupID;
			// A missing or non-numeric brandGroupId becomes -1; the lookup of key "-1" then finds
			// nothing and falls back to the "other" entry.
			try {
				brandGroupID = Integer.parseInt(transactionItem
						.optString("brandGroupId"));
			} catch (NumberFormatException e) {
				brandGroupID = -1;
				e.printStackTrace();
			}
			JSONObject jsonBrandGroupData;
			try {
				// The asset string is parsed again for each row, and its "brandGroupIds" object is
				// keyed by the group id as text.
				jsonBrandGroupData = new JSONObject(brandGroupsJson)
						.optJSONObject("brandGroupIds");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			JSONObject jBrandData = jsonBrandGroupData.optJSONObject(brandGroupID + "");
			
			if (jBrandData == null) {
				jBrandData = jsonBrandGroupData.optJSONObject("other");
			}

			// The rule is chosen in order: the key matching the lowercased status, then the key
			// matching brandName exactly, then "default". For example, status "POSTED" looks up
			// "posted".
			if (jBrandData.optJSONObject(transactionItem.optString("status")
					.toLowerCase()) != null) {
				jBrandData = jBrandData.optJSONObject(transactionItem.optString(
						"status").toLowerCase());
			} else if (jBrandData.optJSONObject(transactionItem
					.optString("brandName")) != null) {
				jBrandData = jBrandData.optJSONObject(transactionItem.optString("brandName"));
			} else {
				jBrandData = jBrandData.optJSONObject("default");
			}

			String title = jBrandData.optString("title");

			// A title containing '#' is a field reference: every '#' is removed and the rest is
			// used as a key into the transaction. For example, "#destinationAccountMsisdn" reads
			// that field, and for P2P records a key containing "Msisdn" is passed through the
			// contact lookup.
			if (title.contains("#")) {

				if (title.contains("Msisdn")
						&& (transactionItem.optString("serviceClassName")
								.equalsIgnoreCase("P2P"))) {
					String msisdn = transactionItem.optString(title.replace(
							"#", ""));
					holder.merchentName.setText(processPhoneNumber(msisdn));
				} else {
					holder.merchentName.setText(transactionItem.optString(title
							.replace("#", "")));
				}

			} else {
				holder.merchentName.setText(title);
			}

			// optString turns a JSON null field into the text "null", which is blanked here rather
			// than shown.
			if (holder.merchentName.getText().toString()
					.equalsIgnoreCase("null")) {
				holder.merchentName.setText("");
			}

			String subTitle = jBrandData.optString("subtitle");

			if (subTitle.contains("#")) {

				// A comma-separated subtitle is expanded segment by segment: '#' segments are
				// replaced by field values, and the other segments are kept as literal text. The
				// pieces are joined with the commas dropped, so "#sourceAccountName, - Void" with
				// a null name becomes "null - Void", which is shown as "Void" below.
				if (subTitle.contains(",")) {
					String[] arr = subTitle.split(",");
					String subTitleText = "";
					for (int i = 0; i < arr.length; i++) {
						if (arr[i].contains("#")) {
							if (arr[i].contains("Msisdn")
									&& (transactionItem.optString(
											"serviceClassName").equalsIgnoreCase(
											"P2P"))) {
								String msisdn = transactionItem
										.optString(arr[i].replace("#", ""));
								subTitleText += processPhoneNumber(msisdn);
							} else {

								subTitleText += transactionItem
										.optString(arr[i].replace("#", ""));
							}
						} else {
							subTitleText += arr[i];
						}
					}
					holder.brandName.setText(subTitleText);

				} else if (subTitle.contains("Msisdn")
						&& (transactionItem
								.optString("serviceClassName")
								.equalsIgnoreCase("P2P"))) {
					String msisdn = transactionItem.optString(subTitle.replace(
							"#", ""));
					holder.brandName.setText(processPhoneNumber(msisdn));

				} else {

					holder.brandName.setText(transactionItem
							.optString(subTitle.replace("#", "")));

				}

			} else {
				holder.brandName.setText(subTitle);
			}

			if (holder.brandName.getText().toString().equalsIgnoreCase("null")) {
				holder.brandName.setText("");
			} else if (holder.brandName.getText().toString()
					.equalsIgnoreCase("null - Void")) {
				holder.brandName.setText("Void");

			}

			// For brand group 4 records with status "posted", both titles are replaced with the
			// counterparty. When the logged-in user's number appears in sourceAccountMsisdn, the
			// counterparty is the destination; otherwise it is the source. Other groups keep the
			// rule-based titles.
			switch (brandGroupID) {

			case 4:

				if (transactionItem.optString("status").equalsIgnoreCase(
						"posted")) {
					if (transactionItem.optString("sourceAccountMsisdn")
							.contains(
									UserDataManager.getLoggedInUser(context))) {
						String phoneNumber = transactionItem
								.optString("destinationAccountMsisdn");

						String contactName = processPhoneNumber(phoneNumber);

						// processPhoneNumber returns its argument unchanged when no contact
						// matches, so equality means no contact name was found.
						if (contactName.equals(phoneNumber)) {
							holder.merchentName.setText("mCash Paid");
						} else {
							holder.merchentName.setText(contactName);
						}

						holder.brandName.setText(transactionItem
								.optString("destinationAccountMsisdn"));
					} else {
						String phoneNumber = transactionItem
								.optString("sourceAccountMsisdn");

						String contactName = processPhoneNumber(phoneNumber);

						if (contactName.equals(phoneNumber)) {
							holder.merchentName.setText("mCash Received");
						} else {
							holder.merchentName.setText(contactName);
						}

						holder.brandName.setText(transactionItem
								.optString("sourceAccountName"));
					}
				}
				break;
			default:

				break;

			}
		}
	}

	/**
	 * An empty number skips the contacts query; otherwise a non-empty display name replaces the
	 * number.
	 */
	private String processPhoneNumber(String phoneNumber) {

		if (!phoneNumber.equals("")) {

			String contactName = getContactByPhoneNumber(context, phoneNumber);
			if (contactName != null && !contactName.isEmpty()) {
				phoneNumber = contactName;
			}
		}
		return phoneNumber;
	}

	/**
	 * P2M records take debitAmount and all others take originalAmount; an unparseable value shows
	 * as 0.00. The sign depends on direction: the sender sees "-" and the receiver sees "+", with
	 * both reversed for refunds. For example, a sent P2M record with debitAmount "12.5" shows
	 * "-$12.50".
	 */
	private void processAmountString(ViewHolder h,
			JSONObject transcationItem) {
		String serviceClassName = transcationItem.optString("serviceClassName");
		String status = transcationItem.optString("status");
		double amount = 0.0;
		try {
			if (serviceClassName.equalsIgnoreCase("P2M")) {
				amount = Double.parseDouble(transcationItem
						.optString("debitAmount"));
			} else {
				amount = Double.parseDouble(transcationItem
						.optString("originalAmount"));
			}
		} catch (NumberFormatException e) {
			amount = 0.0;
		}

		String signForAmount;

		if (transcationItem.optString("sourceAccountMsisdn").contains(
				UserDataManager.getLoggedInUser(context))) {
			// Logged In User is the sender
			if (status.equalsIgnoreCase("refund")) {
				signForAmount = "+";
			} else {
				signForAmount = "-";
			}
		} else {
			// Logged In User is the receiver
			if (status.equalsIgnoreCase("refund")) {
				signForAmount = "-";
			} else {
				signForAmount = "+";
			}
		}
		// These checks run after the direction rule and override it: P2P refunds and the two
		// cash-in classes get "+", and the two cash-out classes get "-".
		if (serviceClassName.equalsIgnoreCase("P2P")
				&& status.equalsIgnoreCase("refund")) {
			signForAmount = "+";
		}

		if (serviceClassName.equalsIgnoreCase("AutosweepCashin4CASA")
				|| serviceClassName.equalsIgnoreCase("Cashin4CASA")) {
			signForAmount = "+"; // It's a credit
		}

		if (serviceClassName.equalsIgnoreCase("AutosweepCashout2CASA")
				|| serviceClassName.equalsIgnoreCase("Cashout2CASA")) {
			signForAmount = "-"; // It's a debit
		}

		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
		h.originalAmount.setCurrencyAmount(signForAmount + "$"
				+ String.format(Locale.ENGLISH, "%.2f", amount));

		// The colour pair is chosen from the text the amount view ends up showing, so it follows
		// the sign produced above.
		if (h.originalAmount.getText().toString().contains("-")) {
			h.amountLayout.setBackgroundColor(context.getResources().getColor(
					R.color.reciever_txt_color));
			h.id.setTextColor(context.getResources().getColor(
					R.color.reciever_time_txt_color));
		} else {
			h.amountLayout.setBackgroundColor(context.getResources().getColor(
					R.color.sender_txt_color));
			h.id.setTextColor(context.getResources().getColor(
					R.color.sender_time_txt_color));
		}
	}

	/**
	 * Process the input from the merchant.
	 * 
	 * @param holder
	 * @param transactionItem
	 *            the merchant app response
	 * @throws JSONException
	 *             something went wrong while reading the response
	 */
	private void processMerchantapp(ViewHolder holder,
			JSONObject transactionItem) throws JSONException {
		// The subtitle shows only the last four characters of the source number after "****". A
		// missing field makes getString throw, and getView's catch handles it.
		if (transactionItem.getString("sourceAccountMsisdn") != null
				&& transactionItem.getString("sourceAccountMsisdn").length() > 0) {
			int sourceNumberLength = transactionItem.getString(
					"sourceAccountMsisdn").length() - 4;

			String sourceNumber = transactionItem.getString(
					"sourceAccountMsisdn").substring(sourceNumberLength);
			holder.brandName.setText("Mobile: ****" + sourceNumber);
		}
		// The title is the record id with suffixes: " - VOID" for REFUND, otherwise " - BONUS" for
		// group 28. In taxi mode, groups 3 and 27 also get their own suffixes.
		holder.merchentName.setText(transactionItem.optString("id"));

		if (transactionItem.optString("status").equalsIgnoreCase("REFUND")) {
			holder.merchentName.append(" - VOID");
		} else if(transactionItem.optString("brandGroupId").equals("28")) {
			holder.merchentName.append(" - BONUS");
		}

		if (UIOperationUtils.getBooleanPreferences(context,
				"merchanttaxi")) {
			if ((transactionItem.optString("brandGroupId").equals("3"))
					) {

				holder.merchentName.append(" - mCash Moved");
			}
			if ((transactionItem.optString("brandGroupId").equals("27"))) {

				holder.merchentName.append(" - mCash Added");
			}
		}
	}

	/*
	 * compare the server date with current date
	 */
	private boolean compareDate(String date) {
		String serverDate = null;
		String currentDate = null;
		try {
			UserDataManager.toCalendarWithoutUTC(date);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date testDate = null;
			try {
				testDate = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("MM dd",
					Locale.US);
			serverDate = formatter.format(testDate.getTime());

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			Calendar targetDate = Calendar.getInstance();// current cal

			SimpleDateFormat sdf = new SimpleDateFormat("MM dd", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			currentDate = sdf.format(targetDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (currentDate.contains(serverDate));
	}

	/**
	 * Get displayable time format from server time string
	 * 
	 * @param date
	 * @return
	 */
	private String getTransactionTime(String date) {
		// Parsing reads "yyyy-MM-dd'T'HH:mm:ss" as GMT and ignores any trailing offset such as
		// "-08:00". The result is formatted in the device's default time zone: 24-hour "HH:mm" in
		// merchant or taxi mode, otherwise "hh:mm aaa". When parsing fails, the null date throws
		// inside this try and "" is returned.
		String serverDate = "";
		try {
			UserDataManager.toCalendarWithoutUTC(date);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date testDate = null;
			try {
				testDate = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
					Locale.US);
			if (!UIOperationUtils.getBooleanPreferences(context,
					"merchanttaxi")
					&& !UIOperationUtils.getBooleanPreferences(
							context, "merchantapp")) {
				formatter = new SimpleDateFormat("hh:mm aaa", Locale.US);
			}
			 
			serverDate = formatter.format(testDate.getTime());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return serverDate;
	}

	/**
	 * Get display date from server date
	 * 
	 * @param date
	 * @return
	 */
	private String getTransactionDate(String date) {
		// Same parsing as getTransactionTime, giving a header label such as "05 Nov", or "" on
		// failure.
		String serverDate = "";
		try {
			UserDataManager.toCalendarWithoutUTC(date);

			// 2013-11-05T11:14:44-08:00
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date testDate = null;
			try {
				testDate = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM",
					Locale.US);
			serverDate = formatter.format(testDate.getTime());

		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return serverDate;
	}

	
	/**
	 * Get Unique headerid from server date
	 * 
	 * @param date
	 * @return headerId
	 */
	private String getTransactionHeaderDate(String date) {
		// Produces a day key such as "20131105", which getHeaderId turns into a number so rows
		// from the same local day share a header.
		String serverDate = "";
		try {
			UserDataManager.toCalendarWithoutUTC(date);

			// 2013-11-05T11:14:44-08:00
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date testDate = null;
			try {
				testDate = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
					Locale.US);
			serverDate = formatter.format(testDate.getTime());

		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return serverDate;
	}
	
	/**
	 * To get contact name from contact list based on number
	 * 
	 * @param context
	 * @param contactNumber
	 * @return contact name
	 */
	public static String getContactByPhoneNumber(Context context,
			String contactNumber) {

		// PhoneLookup's filter URI matches the number regardless of its formatting. The first
		// matching display name is returned, and "" when nothing matches or the query returns no
		// cursor.
		String[] projection = new String[] {
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };

		// using PhoneLookup uri instead of Phone.CONTENT_URI for lookup
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));
		String lastName = "";
		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				lastName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			else
				lastName = "";
			cursor.close();
		}
		return lastName;
	}

	/**
	 * Compares the whole number with the logged-in user ignoring case, unlike processAmountString,
	 * which checks containment.
	 */
	public String getSenderReciver(String number) {
		if (number.equalsIgnoreCase(UserDataManager
				.getLoggedInUser(context))) {
			return "-"; // Outgoing
		} else {
			return "+"; // Incoming
		}

	}
	
	/**
	 * Caches the header's text view across recycled header rows.
	 */
	class HeaderViewHolder {
		TextView textHeader;
	}
	
	/**
	 * Child views cached per row; icon is null for rows inflated from the merchant layout.
	 */
	static class ViewHolder {
		TextView merchentName;
		TextView brandName;
		TextView id;
		TransactionCurrencyTextView originalAmount;
		LinearLayout amountLayout;
		ImageView icon;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		JSONObject tranactionHeaderItem = null;
		HeaderViewHolder holder;

		Object oblectItem = getItem(position);
		if (oblectItem instanceof JSONObject) {
			tranactionHeaderItem = (JSONObject) getItem(position);
		}
		
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflating against the parent without attaching keeps the header layout's parameters.
			convertView = mInflater.inflate(R.layout.list_header_layout, parent,
					false);
			holder.textHeader = (TextView) convertView.findViewById(R.id.tv_header_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String headerDate = null;
		try {
			// A non-object entry or a missing transactionTime leaves headerDate null, so the
			// header shows no text.
			headerDate = getTransactionDate(tranactionHeaderItem.getString("transactionTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
			holder.textHeader.setText(headerDate);

		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// headers are grouped by the day of the transaction (yyyyMMdd)
		String date = "";
		JSONObject tranactionHeaderItem = null;

		Object oblectItem = getItem(position);
		if (oblectItem instanceof JSONObject) {
			tranactionHeaderItem = (JSONObject) getItem(position);
		}
		try {
			date =  getTransactionHeaderDate(tranactionHeaderItem.getString("transactionTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		long dateLength = 0;
		
		// An empty day key, from a missing or unparseable time, gives id 0, so all such rows share
		// one header.
		if(date != "")
		dateLength = Long.parseLong(date);
		return dateLength;
	  }
}
