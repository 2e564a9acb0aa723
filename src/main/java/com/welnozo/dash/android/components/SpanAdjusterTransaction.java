/*
 * SpanAdjuster tuned for transaction list amount decimals.
 */
package com.welnozo.dash.android.components;

public class SpanAdjusterTransaction extends SpanAdjuster {

	public SpanAdjusterTransaction() {
		super(0.45);
	}
}
