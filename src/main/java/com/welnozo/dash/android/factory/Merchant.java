/*
 * A list Item for a merchant outlet, holding a name, an outlet id and a distance, all fixed by the
 * constructor. It is never a section, never empty and reports type 0, apart from the types 1 and 2
 * that the other Item classes use.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class Merchant implements Item, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String outletId;
	private double distanceFromCurrentPoint;

	public Merchant(String name, String outletId, double distanceFromCurrentPoint) {
		this.name = name;
		this.outletId = outletId;
		this.distanceFromCurrentPoint = distanceFromCurrentPoint;
	}

	public String getName() {
		return name;
	}

	public String getOutletId() {
		return outletId;
	}

	public double getDistanceFromCurrentPoint() {
		return distanceFromCurrentPoint;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
