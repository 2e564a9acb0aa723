/*
 * A ListView that, once fast scroll is enabled, draws its adapter's sections (a SectionIndexer,
 * e.g. "#A-Z") as a bar down the right edge. Touching or dragging on the bar jumps the list to the
 * section's first row and shows the section letter large in the middle.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The index bar is drawn and touchable only after setFastScrollEnabled(true), which sets a flag
 * here instead of turning on ListView's own fast scroller.
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled;
	private boolean mIndexing;
	/**
	 * Section under the finger while dragging on the bar, or -1 when the big letter should not be
	 * shown.
	 */
	private int mCurrentSection = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		// ListView wraps the adapter when header or footer views exist, so this unwraps it to
		// reach the caller's SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private float barWidth() {
		return 20 * mDensity;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		SectionIndexer indexer = getIndexer();
		if (!mIndexEnabled || indexer == null || indexer.getSections() == null)
			return;
		Object[] sections = indexer.getSections();
		// Each section gets an equal slice of the full height; e.g. 27 sections over 810px give
		// 30px cells.
		float cellHeight = (float) getHeight() / sections.length;
		mPaint.setColor(Color.GRAY);
		// Letters are 80% of the smaller of cell height and bar width, so they fit both ways.
		mPaint.setTextSize(Math.min(cellHeight, barWidth()) * 0.8f);
		float x = getWidth() - barWidth() / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), x, cellHeight * (i + 0.8f), mPaint);
		}
		if (mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float box = 80 * mDensity;
			float cx = getWidth() / 2f, cy = getHeight() / 2f;
			mPaint.setColor(0xAA000000);
			canvas.drawRect(cx - box / 2, cy - box / 2, cx + box / 2, cy + box / 2, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(box / 2);
			canvas.drawText(sections[mCurrentSection].toString(), cx, cy + box / 6, mPaint);
		}
	}

	private boolean inIndexBar(MotionEvent ev) {
		return mIndexEnabled && getIndexer() != null && ev.getX() >= getWidth() - barWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming a down inside the bar keeps the list rows from receiving that touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndexBar(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIndexing = inIndexBar(ev);
			if (!mIndexing)
				break;
		// A down inside the bar has no break and falls into this case, so the first touch already
		// jumps the list.
		case MotionEvent.ACTION_MOVE:
			if (!mIndexing)
				break;
			SectionIndexer indexer = getIndexer();
			int count = indexer.getSections().length;
			// Maps y to a section and clamps it into range; e.g. y=405 of 810 with 27 sections
			// gives 13.
			mCurrentSection = Math.max(0, Math.min(count - 1, (int) (ev.getY() * count / getHeight())));
			// Adds the header count because section positions come from the unwrapped adapter,
			// which does not count headers.
			setSelection(indexer.getPositionForSection(mCurrentSection) + getHeaderViewsCount());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIndexing)
				break;
			mIndexing = false;
			mCurrentSection = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
