/*
 * Raises the span it covers (the ".xx" decimals of an amount) by a share of the text ascent, so the
 * smaller decimal digits line up with the top of the whole part.
 */
package com.welnozo.dash.android.components;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SpanAdjuster extends MetricAffectingSpan {

	private final double ratio;

	public SpanAdjuster() {
		this(0.5);
	}

	protected SpanAdjuster(double ratio) {
		this.ratio = ratio;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.baselineShift += (int) (paint.ascent() * ratio);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.baselineShift += (int) (paint.ascent() * ratio);
	}
}
