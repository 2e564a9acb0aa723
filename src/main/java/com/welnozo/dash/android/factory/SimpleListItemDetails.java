/*
 * A name-and-number Item of view type 1 that is built with setters.
 */
package com.welnozo.dash.android.factory;

public class SimpleListItemDetails implements Item {

	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getnumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Empty only while both fields are null; a name or a number alone makes the item
		// non-empty.
		return name == null && number == null;
	}

	@Override
	public int getType() {
		return 1;
	}
}
