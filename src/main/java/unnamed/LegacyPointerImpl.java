/*
 * Fallback for reading pointer data when a MotionEvent carries only a single pointer. Only pointer
 * index 0 and pointer id 0 are accepted, they map to each other, and coordinates come from the
 * event's plain getX and getY.
 */
package unnamed;

import android.view.MotionEvent;

final class LegacyPointerImpl implements PointerImpl
{
    @Override
    public final float getX(final MotionEvent motionEvent, final int pointerIndex) {
        if (pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
        }
        return motionEvent.getX();
    }
    
    @Override
    public final int getPointerId(final MotionEvent motionEvent, final int pointerIndex) {
        if (pointerIndex == 0) {
            return 0;
        }
        // An unknown index returns -1 here, whereas the other three methods throw
        // IndexOutOfBoundsException.
        return -1;
    }
    
    @Override
    public final float getY(final MotionEvent motionEvent, final int pointerIndex) {
        if (pointerIndex != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
        }
        return motionEvent.getY();
    }
    
    @Override
    public final int getPointerIndex(final MotionEvent motionEvent, final int pointerId) {
        if (pointerId != 0) {
            throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
        }
        return 0;
    }
}
