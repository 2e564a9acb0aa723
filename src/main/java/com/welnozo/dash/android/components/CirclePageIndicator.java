/*
 * One dot per page of a ViewPager, the current page's dot filled. It listens to the pager itself,
 * forwards the events to an optional listener, and on the welcome screen keeps the carousel text
 * in step through WelcomeScreenActivity.showText.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welnozo.dash.android.activities.WelcomeScreenActivity;

/**
 * setViewPager makes this view the pager's page-change listener, so other code should register
 * through setOnPageChangeListener here; setting a listener on the pager afterwards would replace
 * this view's.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius of 4dp; dot centres sit 4 radii apart.
	 */
	private final float radius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Dot count at the last measure; onDraw compares it with the adapter's count and requests a
	 * new layout when pages were added or removed.
	 */
	private int mMeasuredCount;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
		strokePaint.setColor(Color.WHITE);
	}

	/**
	 * Zero when no pager or adapter is set, so measuring and drawing before setViewPager produce
	 * no dots.
	 */
	private int getCount() {
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0
				: mViewPager.getAdapter().getCount();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager; events still reach the one given to
		// setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first, since mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		// Only on the welcome screen does the carousel text follow the selected page.
		if (getContext() instanceof WelcomeScreenActivity)
			((WelcomeScreenActivity) getContext()).showText(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredCount = getCount();
		// Width is 4 radii per dot plus padding and 1; e.g. 5 pages at radius 8px give 160px plus
		// padding and 1.
		int width = (int) (getPaddingLeft() + getPaddingRight() + radius * (4 * mMeasuredCount) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count != mMeasuredCount)
			requestLayout();
		float spacing = radius * 4;
		// Centres the row of dots: width 200, spacing 16 and 5 dots put the first centre at (200 −
		// 80) / 2 + 8 = 68.
		float left = (getWidth() - spacing * count) / 2 + spacing / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, i == mCurrentPage ? fillPaint : strokePaint);
		}
	}
}
