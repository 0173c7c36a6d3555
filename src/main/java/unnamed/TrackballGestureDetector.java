/*
 * Turns trackball MotionEvents into tap, long-press and scroll state, while TrackballHandler
 * delivers the timed parts on the creating thread's message queue. A down schedules LONG_PRESS,
 * and an up that ends a short press schedules TAP after the double-tap timeout. A second down
 * within that timeout cancels both, and movement cancels the long press and marks scrolling. Every
 * event reschedules a RESET, which clears all state once events stop.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TrackballGestureDetector {
	private static final int longPressTimeout;
	private static final int doubleTapTimeout;
	private static final int tapTimeout;
	/**
	 * Set to twice the sum of the other three timeouts, so it outlasts any pending long press or
	 * tap.
	 */
	private static final int gestureResetTimeout;
	Runnable longPressCallback;
	Runnable tapCallback;
	private TrackballHandler handler;
	float lastX;
	float lastY;
	boolean longPressed;
	boolean tapPending;
	boolean doubleTapDetected;
	boolean scrolling;
	private long downTime;
	long lastUpTime;
	
	static {
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		// The platform tap timeout, doubled; it serves both as the longest press that counts as a
		// tap and as extra delay before a long press.
		tapTimeout = 2 * ViewConfiguration.getTapTimeout();
		gestureResetTimeout = 2 * (longPressTimeout + doubleTapTimeout + tapTimeout);
	}
	
	public TrackballGestureDetector() {
		longPressCallback = null;
		tapCallback = null;
		longPressed = false;
		tapPending = false;
		doubleTapDetected = false;
		scrolling = false;
		downTime = 0;
		lastUpTime = 0;
		handler = new TrackballHandler(this, (byte) 0);
	}
	
	public final void onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Trackball offsets are small fractions, so they are scaled by 100: a move of 0.01 reaches
		// the 1.0 threshold below.
		float x = event.getX() * (float)100;
		float y = event.getY() * (float)100;
		// Each event cancels the pending RESET, and a new one is posted at the end, so state is
		// cleared only after gestureResetTimeout with no events.
		handler.removeMessages(TrackballHandler.RESET);
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			downTime = event.getDownTime();
			// A down within doubleTapTimeout of the last up is a double tap, so the TAP and
			// LONG_PRESS left from the first press are removed.
			if(Math.abs(event.getDownTime() - lastUpTime) < doubleTapTimeout) {
				handler.removeMessages(TrackballHandler.LONG_PRESS);
				handler.removeMessages(TrackballHandler.TAP);
				tapPending = false;
				doubleTapDetected = true;
				scrolling = false;
				longPressed = false;
			} else {
				handler.removeMessages(TrackballHandler.LONG_PRESS);
				// Event times are uptime millis, which sendEmptyMessageAtTime expects; the long
				// press fires at down time plus tapTimeout plus longPressTimeout.
				handler.sendEmptyMessageAtTime(TrackballHandler.LONG_PRESS, event.getDownTime() + (long)tapTimeout + (long)longPressTimeout);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Counts as a tap only if this press did not follow a recent up and was shorter than
			// tapTimeout. TAP is delayed by doubleTapTimeout so that a second down can still
			// cancel it. A release always drops the pending long press.
			handler.removeMessages(TrackballHandler.LONG_PRESS);
			if((lastUpTime == 0L || Math.abs(downTime - lastUpTime) > (long)doubleTapTimeout) && Math.abs(downTime - event.getEventTime()) < (long)tapTimeout) {
				handler.sendEmptyMessageDelayed(TrackballHandler.TAP, (long)doubleTapTimeout);
				tapPending = true;
			}
			doubleTapDetected = false;
			scrolling = false;
			longPressed = false;
			lastUpTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move after a double tap or a pending tap only clears those flags and is
			// not taken as scrolling; while longPressed is set, every move is kept out of
			// scrolling.
			if(doubleTapDetected || tapPending || longPressed) {
				doubleTapDetected = false;
				tapPending = false;
			} else {
				lastX = x;
				lastY = y;
				// A scaled offset of 1.0 on either axis starts a scroll and cancels the long
				// press.
				if(Math.abs(lastX) >= 1.0F || Math.abs(lastY) >= 1.0F) {
					handler.removeMessages(TrackballHandler.LONG_PRESS);
					scrolling = true;
					tapPending = false;
					longPressed = false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(TrackballHandler.LONG_PRESS);
			tapPending = false;
			break;
		}
		handler.sendEmptyMessageDelayed(TrackballHandler.RESET, (long)gestureResetTimeout);
	}
	
	/**
	 * Scaled by 100, this holds the last move that was checked for scrolling; RESET sets it back
	 * to 0.
	 */
	public final float getLastX() {
		return lastX;
	}
	
	public final boolean isScrolling() {
		return scrolling;
	}
	
	public final boolean isTapPending() {
		return tapPending;
	}
}
