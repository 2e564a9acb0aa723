/*
 * A drawer like android.widget.SlidingDrawer that slides in from any of four directions (attr
 * direction: rightToLeft, bottomToTop, leftToRight, topToBottom). It holds a handle and a content
 * child (attrs handle, content). Dragging or flinging the handle moves the content in, a tap
 * toggles it (allowSingleTap / animateOnClick). When closed, semiVisibleContentSize pixels of the
 * content stay visible as a "peek". Listeners hear open, close, scroll start/end and every move.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.welnozo.dash.android.R;

/**
 * Both children named by the handle and content attrs must exist: onFinishInflate looks them up,
 * and measuring, layout and touch handling all use them directly.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		public void onScrollStarted();

		public void onScrollEnded();
	}

	public interface onDrawerMoveListener {
		public void onDrawerMoved(MotionEvent event);
	}

	/**
	 * Delay between animation frames, about 60 per second.
	 */
	private static final int FRAME_DELAY = 16;

	private final int mHandleId;
	private final int mContentId;
	private final boolean mVertical;
	private final boolean mInvert;
	private final int mTopOffset;
	private final int mBottomOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final Scroller mScroller;
	private View mHandle;
	private View mContent;
	private int mSemiVisible;
	private volatile boolean mExpanded;
	private volatile boolean mMoving;
	private boolean mTracking;
	private boolean mTargetOpen;
	/**
	 * How far the handle is from its closed edge in pixels, kept between closedPosition and
	 * openedPosition by moveTo.
	 */
	private float mPosition;
	/**
	 * Touch coordinates on the sliding axis: where the drag began, for tap detection, and the
	 * previous event, for moving by deltas.
	 */
	private float mDownTouch;
	private float mLastTouch;
	private VelocityTracker mVelocityTracker;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;
	private OnDrawerScrollListener mOnDrawerScrollListener;
	private onDrawerMoveListener mOnDrawerMoveListener;

	/**
	 * Animation loop: advances the scroller each frame and, once it finishes, snaps to the end,
	 * commits the open or closed state and reports the scroll end.
	 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveTo(mScroller.getCurrX());
				postDelayed(this, FRAME_DELAY);
			} else {
				moveTo(mScroller.getFinalX());
				// setState comes after the last move because it clears mMoving and requests the
				// layout that fixes mPosition exactly at the chosen end.
				setState(mTargetOpen);
				scrollEnded();
			}
		}
	};

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		// 0 rightToLeft, 1 bottomToTop, 2 leftToRight, 3 topToBottom
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 1);
		// Directions 1 and 3 slide along y, 0 and 2 along x.
		mVertical = direction == 1 || direction == 3;
		// Directions 2 and 3 flip the axis, so the closed drawer rests at the left or top edge
		// instead of the right or bottom.
		mInvert = direction >= 2;
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public boolean isMoving() {
		return mMoving;
	}

	public int getSemiVisibleContentSize() {
		return mSemiVisible;
	}

	public void setSemiVisibleContentSize(int size) {
		mSemiVisible = size;
		requestLayout();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mOnDrawerScrollListener = listener;
	}

	public void setOnDrawerMoveListener(onDrawerMoveListener listener) {
		mOnDrawerMoveListener = listener;
	}

	public void open() {
		setState(true);
	}

	public void close() {
		setState(false);
	}

	public void animateOpen() {
		scrollStarted();
		animateTo(true);
	}

	public void animateClose() {
		scrollStarted();
		animateTo(false);
	}

	/**
	 * Fully open, the handle stops mTopOffset short of the far edge; e.g. height 800, handle 60
	 * and offset 40 give 700.
	 */
	private int openedPosition() {
		int length = mVertical ? getHeight() : getWidth();
		return length - (mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth()) - mTopOffset;
	}

	/**
	 * Closed is the peek size minus mBottomOffset; with no peek and a positive offset the handle
	 * rests partly past the view's edge.
	 */
	private int closedPosition() {
		return mSemiVisible - mBottomOffset;
	}

	/**
	 * Also ends animations: stops the loop and clears mMoving so the next layout snaps mPosition
	 * to the state's end, then notifies listeners only on a real change.
	 */
	private void setState(boolean open) {
		removeCallbacks(mAnimation);
		mMoving = false;
		requestLayout();
		invalidate();
		// The layout request comes before this return, so a call with the current state still
		// snaps the drawer into place.
		if (mExpanded == open)
			return;
		mExpanded = open;
		if (open && mOnDrawerOpenListener != null)
			mOnDrawerOpenListener.onDrawerOpened();
		if (!open && mOnDrawerCloseListener != null)
			mOnDrawerCloseListener.onDrawerClosed();
	}

	private void scrollStarted() {
		removeCallbacks(mAnimation);
		mMoving = true;
		if (mOnDrawerScrollListener != null)
			mOnDrawerScrollListener.onScrollStarted();
	}

	private void scrollEnded() {
		if (mOnDrawerScrollListener != null)
			mOnDrawerScrollListener.onScrollEnded();
	}

	/**
	 * Duration grows with distance, 150ms plus up to 250ms for a full-length trip; e.g. 400px of
	 * 800 takes 275ms.
	 */
	private void animateTo(boolean open) {
		mTargetOpen = open;
		int start = (int) mPosition;
		int distance = (open ? openedPosition() : closedPosition()) - start;
		// At least 1 so the duration division works before the first layout.
		int length = Math.max(1, mVertical ? getHeight() : getWidth());
		mScroller.startScroll(start, 0, distance, 0, 150 + 250 * Math.abs(distance) / length);
		post(mAnimation);
	}

	private void settle(boolean open, boolean animate) {
		if (animate) {
			animateTo(open);
		} else {
			setState(open);
			scrollEnded();
		}
	}

	/**
	 * Every move, from drags and from the scroller alike, is clamped to the closed..open range.
	 */
	private void moveTo(float position) {
		mPosition = Math.max(closedPosition(), Math.min(openedPosition(), position));
		place();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			// Content gets the length left after the handle and top offset, so at the open
			// position it reaches exactly to the edge it slides out from.
			int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While dragging or animating, a layout pass must not snap the drawer back to a resting
		// position.
		if (!mMoving)
			mPosition = mExpanded ? openedPosition() : closedPosition();
		place();
	}

	/** Lays the handle and content out for mPosition, the content length now shown. */
	private void place() {
		int position = (int) mPosition;
		int hw = mHandle.getMeasuredWidth(), hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth(), ch = mContent.getMeasuredHeight();
		if (mVertical) {
			// Not inverted, the handle sits position pixels above the bottom edge with the content
			// below it; inverted, position pixels below the top with the content above it.
			int handleTop = mInvert ? position : getHeight() - hh - position;
			int contentTop = mInvert ? handleTop - ch : handleTop + hh;
			int handleLeft = (getWidth() - hw) / 2;
			mHandle.layout(handleLeft, handleTop, handleLeft + hw, handleTop + hh);
			mContent.layout(0, contentTop, cw, contentTop + ch);
		} else {
			int handleLeft = mInvert ? position : getWidth() - hw - position;
			int contentLeft = mInvert ? handleLeft - cw : handleLeft + hw;
			int handleTop = (getHeight() - hh) / 2;
			mHandle.layout(handleLeft, handleTop, handleLeft + hw, handleTop + hh);
			mContent.layout(contentLeft, 0, contentLeft + cw, ch);
		}
	}

	private float axis(MotionEvent event) {
		return mVertical ? event.getY() : event.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only a down on the handle starts a drag; downs elsewhere, or during a drag or animation,
		// go to the children.
		if (event.getAction() != MotionEvent.ACTION_DOWN || mMoving)
			return false;
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		if (!frame.contains((int) event.getX(), (int) event.getY()))
			return false;
		mTracking = true;
		mDownTouch = mLastTouch = axis(event);
		// The tracker is recycled and cleared again when the finger lifts or the gesture is
		// cancelled.
		mVelocityTracker = VelocityTracker.obtain();
		mHandle.setPressed(true);
		scrollStarted();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking)
			return super.onTouchEvent(event);
		mVelocityTracker.addMovement(event);
		float touch = axis(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moves by the finger's delta along the axis; on a non-inverted drawer, moving toward
			// the top or left opens it.
			moveTo(mPosition + (mInvert ? touch - mLastTouch : mLastTouch - touch));
			mLastTouch = touch;
			if (mOnDrawerMoveListener != null)
				mOnDrawerMoveListener.onDrawerMoved(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			mHandle.setPressed(false);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			// positive velocity opens the drawer
			if (!mInvert)
				velocity = -velocity;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A tap moved less than the touch slop and slower than a fling; without single tap the
			// drawer animates back to the state it already had.
			if (Math.abs(touch - mDownTouch) < mTouchSlop && Math.abs(velocity) < mMinFlingVelocity) {
				if (mAllowSingleTap)
					settle(!mExpanded, mAnimateOnClick);
				else
					settle(mExpanded, true);
			} else if (Math.abs(velocity) >= mMinFlingVelocity) {
				// A fling decides by its direction alone, wherever the drawer is.
				settle(velocity > 0, true);
			} else {
				// A slow drag settles at the nearer end; e.g. open 700, closed 0 and position 360
				// open it.
				settle(mPosition > (openedPosition() + closedPosition()) / 2, true);
			}
			break;
		}
		return true;
	}
}
