/*
 * Reads per-pointer coordinates, ids and indexes from a MotionEvent through one implementation
 * chosen by API level at class load. The multi-pointer version is used from Eclair on, and the
 * single-pointer fallback before that. getActionIndex skips the implementation and reads the
 * action bits directly.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;

public final class MotionPointerCompat
{
    private static PointerImpl impl;
    
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            impl = new MultiPointerImpl();
        }
        else {
            impl = new LegacyPointerImpl();
        }
    }
    
    public static float getX(final MotionEvent motionEvent, final int pointerIndex) {
        return MotionPointerCompat.impl.getX(motionEvent, pointerIndex);
    }
    
    public static int getActionIndex(final MotionEvent motionEvent) {
        // Keeps the pointer-index bits of the action and shifts them down. For example, action
        // 0x0105 masked with 0xff00 gives 0x0100, and shifting right by 8 gives pointer index 1.
        return (MotionEvent.ACTION_POINTER_INDEX_MASK & motionEvent.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
    
    public static int getPointerId(final MotionEvent motionEvent, final int pointerIndex) {
        return MotionPointerCompat.impl.getPointerId(motionEvent, pointerIndex);
    }
    
    public static float getY(final MotionEvent motionEvent, final int pointerIndex) {
        return MotionPointerCompat.impl.getY(motionEvent, pointerIndex);
    }
    
    public static int getPointerIndex(final MotionEvent motionEvent, final int pointerId) {
        return MotionPointerCompat.impl.getPointerIndex(motionEvent, pointerId);
    }
}
