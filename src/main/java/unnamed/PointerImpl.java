/*
 * Abstracts reading pointer coordinates and converting between pointer indexes and ids, so
 * implementations can differ.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Pointer access of MotionEvent, per platform level.
 */
interface PointerImpl {
    float getX(MotionEvent motionEvent, int pointerIndex);

    float getY(MotionEvent motionEvent, int pointerIndex);

    int getPointerId(MotionEvent motionEvent, int pointerIndex);

    int getPointerIndex(MotionEvent motionEvent, int pointerId);
}
