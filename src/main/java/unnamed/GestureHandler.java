/*
 * Runs raw touch events through an Android GestureDetector. Short, fast flings are reported to an
 * OnSwipeListener as one of four directions, and each event's action is rewritten according to
 * touchMode before the caller passes it on. filterTouch feeds the detector first. The detector's
 * callbacks can therefore set pendingTap, or re-dispatch a tagged event through the activity,
 * before the rewrite runs. In mode 2, a confirmed single tap comes back tagged with action -13 and
 * becomes ACTION_UP. Events the detector reports as handled become ACTION_CANCEL.
 */
package unnamed;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class provides an implementation of
 * {@link android.view.GestureDetector.OnGestureListener}. This handler makes
 * use of a {@link OnSwipeListener} to notify the app of specific swipe
 * motions that occur.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * A swipe needs more than minDistance of travel and more than minVelocity on one axis, and no
     * more than maxDistance of travel on either axis.
     */
    private int minDistance = 100;
    private int maxDistance = 350;
    private int minVelocity = 100;
    private Activity activity;
    private int touchMode = 2;
    private boolean enabled = true;
    private GestureDetector detector;
    /**
     * Set by onSingleTapUp and cleared by the first later mode-2 pass in filterTouch that reaches
     * the pendingTap branch, which turns that event into ACTION_DOWN.
     */
    private boolean pendingTap = false;
    private OnSwipeListener swipeListener;

    public GestureHandler(Activity activity, OnSwipeListener swipeListener) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, this);
        this.swipeListener = swipeListener;
    }

    public final void filterTouch(MotionEvent event) {
        if (!enabled) {
            return;
        }
        // This must run before the rewrite below so the detector sees the original action, and its
        // callbacks may change pendingTap during this call.
        boolean detectorProcessed = detector.onTouchEvent(event);
        if (touchMode == 1) {
            /*
             * In this mode we simple deplete all events to our container
             */
            event.setAction(MotionEvent.ACTION_CANCEL);
        } else if (touchMode == 2) {
            /*
             * Here we proxy the event to our container
             */
            if (event.getAction() == -13) {
                // -13 is the action onSingleTapConfirmed writes before re-dispatching, so a tagged
                // tap reaches the container as a plain ACTION_UP.
                event.setAction(MotionEvent.ACTION_UP);
            } else if (detectorProcessed) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (pendingTap) {
                event.setAction(MotionEvent.ACTION_DOWN);
                pendingTap = false;
            }
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        boolean result = false;
        // This is the travel between the down event and the current one, e.g. x from 50 to 250
        // gives absX 200.
        float absX = Math.abs(e1.getX() - e2.getX());
        float absY = Math.abs(e1.getY() - e2.getY());
        // With the defaults, a 200-pixel move passes, while a 400-pixel move on either axis
        // returns false without notifying the listener.
        if (absX > maxDistance || absY > maxDistance) {
            return false;
        }
        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);
        // Horizontal is tested first, so a fling that qualifies on both axes is reported as left
        // or right.
        if (velocityX > minVelocity && absX > minDistance) {
            if (e1.getX() > e2.getX()) {
                // left
                swipeListener.onSwipe(OnSwipeListener.SWIPE_LEFT);
            } else {
                // right
                swipeListener.onSwipe(OnSwipeListener.SWIPE_RIGHT);
            }
            result = true;
        } else if (velocityY > minVelocity && absY > minDistance) {
            if (e1.getY() > e2.getY()) {
                // top
                swipeListener.onSwipe(OnSwipeListener.SWIPE_UP);
            } else {
                // down
                swipeListener.onSwipe(OnSwipeListener.SWIPE_DOWN);
            }
            result = true;
        }
        return result;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (touchMode == 2) {
            // -13 marks a confirmed single tap re-dispatched to the activity
            e.setAction(-13);
            // Sends the tagged event back through the activity so the host's touch path sees it
            // with action -13.
            activity.dispatchTouchEvent(e);
        }
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Returns false, so this callback alone does not mark the event as handled by the
        // detector.
        pendingTap = true;
        return false;
    }
}
