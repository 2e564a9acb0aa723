/*
 * SpanAdjuster tuned for the void-success balance decimals.
 */
package com.welnozo.dash.android.components;

public class SpanAdjusterVoidSuccessfulBalance extends SpanAdjuster {

	public SpanAdjusterVoidSuccessfulBalance() {
		super(0.6);
	}
}
