/*
 * A ListView for a StickyListHeadersAdapter. Each row whose header id differs from the row before
 * it is shown below its section header, and the header of the top visible row stays pinned to the
 * top of the list, pushed up by the next section's header as it arrives. Positions, items and ids
 * are the adapter's own.
 */
package com.welnozo.dash.android.components.transactions;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Rows come from HeaderAdapter, so each row view carries its own header. dispatchDraw then paints
 * a separate copy of the first visible row's header over the list. Without a
 * StickyListHeadersAdapter the list acts as a plain ListView.
 */
public class StickyHeadersListView extends ListView {

	private StickyListHeadersAdapter mStickyAdapter;
	/**
	 * Reused by dispatchDraw from frame to frame as the convertView for getHeaderView. It is reset
	 * when the adapter changes so that a view from the old adapter is not handed back.
	 */
	private View mHeader;

	public StickyHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter leaves mStickyAdapter null, which turns off both the wrapping and the
		// pinned header.
		mStickyAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		mHeader = null;
		super.setAdapter(mStickyAdapter == null ? adapter : new HeaderAdapter(mStickyAdapter));
	}

	/**
	 * True for position 0 and for each row whose header id differs from the row before; for
	 * example, ids 5, 5, 7 give true, false, true.
	 */
	private boolean startsSection(int position) {
		return position == 0 || mStickyAdapter.getHeaderId(position) != mStickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Skips the ListView header views to get an adapter position. The result is negative while
		// one of those views is still visible, and then nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mStickyAdapter == null || getChildCount() == 0 || first < 0 || first >= mStickyAdapter.getCount())
			return;
		mHeader = mStickyAdapter.getHeaderView(first, mHeader, this);
		if (mHeader.getLayoutParams() == null)
			mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header is not attached to the list, so it is measured here at the exact content
		// width with an unbounded height and laid out at its own origin.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
		int top = getPaddingTop();
		// When the second visible child starts a new section, the pinned header sits right above
		// it and is pushed up as it nears. For example, padding 0, header 40 px and child top 25
		// give top -15.
		if (getChildCount() > 1 && first + 1 < mStickyAdapter.getCount() && startsSection(first + 1)) {
			top = Math.min(top, getChildAt(1).getTop() - mHeader.getMeasuredHeight());
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), top);
		mHeader.draw(canvas);
		canvas.restore();
	}

	/** Wraps each row in a vertical layout of (section header, row). */
	private class HeaderAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter mDelegate;

		HeaderAdapter(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout wrapper = (LinearLayout) convertView;
			View header = null, row = null;
			if (wrapper == null) {
				wrapper = new LinearLayout(getContext());
				wrapper.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = wrapper.getChildAt(0);
				row = wrapper.getChildAt(1);
				// The old children are detached before the delegate reuses them, because addView
				// needs views that have no parent.
				wrapper.removeAllViews();
			}
			header = mDelegate.getHeaderView(position, header, wrapper);
			row = mDelegate.getView(position, row, wrapper);
			wrapper.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			wrapper.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every row has a header, but only rows that start a section show it; GONE keeps it
			// from taking space in the other rows.
			header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
			return wrapper;
		}
	}
}
