/*
 * Turns the touch events an activity feeds it into swipe directions and double taps for a
 * SimpleGestureListener. A fling counts as a swipe along its main axis when its distance lies
 * within [min, max] and its speed along that axis exceeds the minimum velocity.
 */
package com.welnozo.dash.android.components;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private int swipeMinDistance = 100;
	private int swipeMaxDistance = 350;
	private int swipeMinVelocity = 100;
	private boolean running = true;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		detector = new GestureDetector(context, this);
		listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		if (running)
			detector.onTouchEvent(event);
	}

	public void setEnabled(boolean status) {
		running = status;
	}

	public void setSwipeMinDistance(int distance) {
		swipeMinDistance = distance;
	}

	public void setSwipeMaxDistance(int distance) {
		swipeMaxDistance = distance;
	}

	public void setSwipeMinVelocity(int velocity) {
		swipeMinVelocity = velocity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		boolean horizontal = Math.abs(dx) > Math.abs(dy);
		float distance = Math.abs(horizontal ? dx : dy);
		float velocity = Math.abs(horizontal ? velocityX : velocityY);
		if (distance < swipeMinDistance || distance > swipeMaxDistance || velocity <= swipeMinVelocity)
			return false;
		if (horizontal)
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		else
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}
}
