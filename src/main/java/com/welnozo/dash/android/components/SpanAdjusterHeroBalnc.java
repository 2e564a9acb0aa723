/*
 * SpanAdjuster tuned for the hero balance decimals.
 */
package com.welnozo.dash.android.components;

public class SpanAdjusterHeroBalnc extends SpanAdjuster {

	public SpanAdjusterHeroBalnc() {
		super(0.9);
	}
}
