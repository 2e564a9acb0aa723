/*
 * Holds two children: the behind menu at the left, sized to the width minus mBehindOffset, and the
 * above content at full width, slid right by its translationX. showBehind, showAbove and toggle
 * slide to the open or closed end, animated by default. Drags move the content directly, and on
 * release it settles at the nearer end. The open listener fires at once; the closed listener fires
 * when the slide ends.
 */
package com.welnozo.dash.android.slidingactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu ("behind") that slides out from under the content ("above"): opening shifts the content right
 * by the width minus the behind offset.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * These modes set where a drag may start while the menu is closed: only within the left
	 * margin, anywhere, or nowhere.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;
	private static final int TOUCH_MARGIN_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mAbove;
	private View mBehind;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private boolean mTouchEnabled = true;
	/**
	 * This is the target state. It is set before any animation starts, so it already holds the new
	 * value while the content is still sliding.
	 */
	private boolean mBehindShowing;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;
	private ObjectAnimator mAnimator;
	/**
	 * True while an animated close is running, so a showAbove that cuts it short still fires the
	 * closed listener once.
	 */
	private boolean mClosePending;
	private final int mTouchSlop;
	private final int mTouchMargin;
	private float mDownX, mLastX;
	private boolean mTracking, mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(mAbove);
	}

	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		// Index 0 draws the menu under the content, and it stays invisible unless the menu is open
		// or sliding.
		mBehind.setVisibility(mBehindShowing ? VISIBLE : INVISIBLE);
		addView(mBehind, 0);
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getResources().getDimension(resId));
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isBehindShowing() {
		return mBehindShowing;
	}

	public void showBehind() {
		showBehind(true);
	}

	public void showBehind(boolean animate) {
		boolean changed = !mBehindShowing;
		mBehindShowing = true;
		if (mBehind != null) {
			mBehind.setVisibility(VISIBLE);
		}
		slideTo(getOpenedX(), animate, false);
		if (changed && mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showAbove() {
		showAbove(true);
	}

	public void showAbove(boolean animate) {
		boolean changed = mBehindShowing || mClosePending;
		mBehindShowing = false;
		slideTo(0, animate, changed);
	}

	public void toggle() {
		if (mBehindShowing) {
			showAbove();
		} else {
			showBehind();
		}
	}

	private int getOpenedX() {
		// The content offset when open; for example, width 480 and offset 80 give 400. It is kept
		// at 0 or more if the offset is larger than the width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getAboveX() {
		return mAbove == null ? 0 : mAbove.getTranslationX();
	}

	private void slideTo(float x, boolean animate, final boolean fireClosed) {
		// mAnimator is cleared before cancel, so the cancelled animation's end callback sees a
		// different animator and skips onSlideEnded.
		ObjectAnimator old = mAnimator;
		mAnimator = null;
		if (old != null) {
			old.cancel();
		}
		// Jumps at once when not animating, before the first layout (width 0), or when the content
		// is already at x.
		if (mAbove == null || !animate || getWidth() == 0 || getAboveX() == x) {
			if (mAbove != null) {
				mAbove.setTranslationX(x);
			}
			onSlideEnded(fireClosed);
			return;
		}
		mAnimator = ObjectAnimator.ofFloat(mAbove, View.TRANSLATION_X, x);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation == mAnimator) {
					mAnimator = null;
					onSlideEnded(fireClosed);
				}
			}
		});
		mClosePending = fireClosed;
		mAnimator.start();
	}

	private void onSlideEnded(boolean fireClosed) {
		mClosePending = false;
		if (!mBehindShowing && mBehind != null) {
			mBehind.setVisibility(INVISIBLE);
		}
		if (fireClosed && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mBehind != null) {
			mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
		if (mAbove != null) {
			mAbove.layout(0, 0, width, height);
			// The resting position is set again only when no animation or drag is moving the
			// content, so a layout pass does not snap either one.
			if (mAnimator == null && !mDragging) {
				mAbove.setTranslationX(mBehindShowing ? getOpenedX() : 0);
			}
		}
	}

	private boolean startGesture(float x) {
		mDownX = mLastX = x;
		mDragging = false;
		if (mBehindShowing) {
			// While the menu is open, only a touch that starts on the shifted content is tracked;
			// with the content at 400, a touch at 420 counts but one at 300 does not.
			mTracking = x >= getAboveX();
		} else {
			mTracking = mSlidingEnabled && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && x <= mTouchMargin));
		}
		return mTracking;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mTouchEnabled || mAbove == null) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is taken from the children only while the menu is open, so a tap on
			// the shifted content closes the menu instead of reaching the content.
			return startGesture(x) && mBehindShowing;
		case MotionEvent.ACTION_MOVE:
			// mLastX restarts here, so the drag does not add the slop distance and the content
			// does not jump.
			if (mTracking && mSlidingEnabled && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = x;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchEnabled || mAbove == null) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The return value decides whether the rest of this gesture reaches this view.
			return startGesture(x);
		case MotionEvent.ACTION_MOVE:
			if (mTracking && mSlidingEnabled) {
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					if (mBehind != null) {
						mBehind.setVisibility(VISIBLE);
					}
					// The content moves by the finger's change since the last event, kept between
					// 0 and the open end; for example, with the open end at 400, content at 390
					// moved by +30 stops at 400.
					float aboveX = Math.max(0, Math.min(getOpenedX(), getAboveX() + x - mLastX));
					mAbove.setTranslationX(aboveX);
				}
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Releasing past halfway opens the menu: with the open end at 400, 201 opens and
				// 200 closes.
				if (getAboveX() > getOpenedX() / 2) {
					showBehind();
				} else {
					showAbove();
				}
			} else if (mTracking && mBehindShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showAbove();
			}
			mTracking = false;
			break;
		}
		return true;
	}
}
