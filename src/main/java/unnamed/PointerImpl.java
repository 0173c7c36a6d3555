package unnamed;

import android.view.MotionEvent;

/**
 * Pointer access of MotionEvent, per platform level.
 */
interface PointerImpl {
    float getX(MotionEvent motionEvent, int n);

    float getY(MotionEvent motionEvent, int n);

    int getPointerId(MotionEvent motionEvent, int n);

    int getPointerIndex(MotionEvent motionEvent, int n);
}
