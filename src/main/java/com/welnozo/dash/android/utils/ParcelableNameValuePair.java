/*
 * A name and value pair that can also travel in a Parcel. writeToParcel writes the name and then
 * the value, and CREATOR reads them back in that order, so the two must change together.
 */
package com.welnozo.dash.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

public class ParcelableNameValuePair implements NameValuePair, Parcelable {

	private final String name;
	private final String value;

	public ParcelableNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR = new Parcelable.Creator<ParcelableNameValuePair>() {
		@Override
		public ParcelableNameValuePair createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first read fills name, matching the
			// write order.
			return new ParcelableNameValuePair(in.readString(), in.readString());
		}

		@Override
		public ParcelableNameValuePair[] newArray(int size) {
			return new ParcelableNameValuePair[size];
		}
	};
}
