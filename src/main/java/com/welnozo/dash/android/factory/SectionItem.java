/*
 * A section Item that carries only a title; it reports itself as a section that is never empty,
 * with view type 2.
 */
package com.welnozo.dash.android.factory;

public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getType() {
		return 2;
	}
}
