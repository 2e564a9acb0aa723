/*
 * Pairs a country code with a display name. Instances sort and print by name only, so two
 * countries with the same name compare as equal.
 */
package com.welnozo.dash.android.factory;

public class ISO3166CountryName implements Comparable<ISO3166CountryName> {

	private final String code;
	private final String name;

	public ISO3166CountryName(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public int compareTo(ISO3166CountryName another) {
		return name.compareTo(another.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
