package unnamed;

import android.view.MotionEvent;

/**
 * Multi-pointer access of MotionEvent.
 */
final class MultiPointerImpl implements PointerImpl {
    @Override
    public final float getX(MotionEvent motionEvent, int n) {
        return motionEvent.getX(n);
    }

    @Override
    public final float getY(MotionEvent motionEvent, int n) {
        return motionEvent.getY(n);
    }

    @Override
    public final int getPointerId(MotionEvent motionEvent, int n) {
        return motionEvent.getPointerId(n);
    }

    @Override
    public final int getPointerIndex(MotionEvent motionEvent, int n) {
        return motionEvent.findPointerIndex(n);
    }
}
