/*
 * Custom view animation that moves a view linearly along x while raising it on a parabola along y.
 * The constructor stores raw values and their types, initialize turns them into pixels once sizes
 * are known, and applyTransformation builds each frame's translation from those pixels.
 */
package com.welnozo.dash.android.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Moves a view from fromX to toX along an arc whose vertical offset peaks at yValue half-way. */
public class ArcTranslate extends Animation {

	private final int mFromXType;
	private final int mToXType;
	private final int mYType;
	private final float mFromXValue;
	private final float mToXValue;
	private final float mYValue;
	private float mFromX;
	private float mToX;
	private float mPeakY;

	public ArcTranslate(long duration, int fromXType, float fromXValue, int toXType, float toXValue, int yType,
			float yValue) {
		setDuration(duration);
		mFromXType = fromXType;
		mFromXValue = fromXValue;
		mToXType = toXType;
		mToXValue = toXValue;
		mYType = yType;
		mYValue = yValue;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// resolveSize turns each value into pixels by its type, x against the view or parent width
		// and y against the heights.
		mFromX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
		mToX = resolveSize(mToXType, mToXValue, width, parentWidth);
		mPeakY = resolveSize(mYType, mYValue, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float x = mFromX + (mToX - mFromX) * interpolatedTime;
		// 4·peak·t·(1−t) is 0 at t=0 and t=1 and equals mPeakY at t=0.5; e.g. a peak of −100 gives
		// −75 at t=0.25.
		float y = 4 * mPeakY * interpolatedTime * (1 - interpolatedTime);
		t.getMatrix().setTranslate(x, y);
	}
}
