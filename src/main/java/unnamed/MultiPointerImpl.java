/*
 * Reads each pointer of a multi-touch event by its index and maps between pointer ids and indexes.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Multi-pointer access of MotionEvent.
 */
final class MultiPointerImpl implements PointerImpl {
    @Override
    public final float getX(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getX(pointerIndex);
    }

    @Override
    public final float getY(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getY(pointerIndex);
    }

    @Override
    public final int getPointerId(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getPointerId(pointerIndex);
    }

    @Override
    public final int getPointerIndex(MotionEvent motionEvent, int pointerId) {
        // MotionEvent.findPointerIndex returns -1 when the id is not in this event, so callers
        // must check before indexing.
        return motionEvent.findPointerIndex(pointerId);
    }
}
