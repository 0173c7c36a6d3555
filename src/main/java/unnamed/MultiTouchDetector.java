/*
 * Detects gestures with two or more pointers in MotionEvents. It uses reflection to reach the
 * pointer-count method, the per-pointer coordinate methods and the pointer action constants. The
 * constructor checks those methods once and sets supported; if any is missing, handleTouchEvent
 * always returns false. For each event with more than one pointer, handleTouchEvent gathers every
 * pointer's position into a PointF array. On pointer-down or move it passes that array to the
 * registered MultiTouchListeners; on pointer-up it tells all of them the gesture ended. The two
 * flags let isMultiTouch report whether a gesture is under way or has occurred since the last
 * ACTION_DOWN.
 */
package unnamed;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.solviren.android.maps.TouchEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class MultiTouchDetector {

    /**
     * Set when an event has more than one pointer, and cleared on pointer-up after the listeners
     * are told the gesture ended.
     */
    private boolean multiTouchActive = false;
    /**
     * Set together with multiTouchActive but cleared only by the next ACTION_DOWN, so isMultiTouch
     * stays true for the rest of the touch sequence after the last pointer-up.
     */
    private boolean multiTouchPending = false;
    private boolean supported = true;
    public int actionPointerDown = 0;
    private int actionPointerUp = 0;
    /**
     * The default 65535 keeps the low 16 bits of the action; the constructor replaces it with
     * MotionEvent.ACTION_MASK when that field can be read.
     */
    public int actionMask = 65535;
    public ArrayList<MultiTouchListener> listeners = new ArrayList();

    public MultiTouchDetector(TouchEventHandler handler) {
        // Multitouch methods and constants are looked up reflectively
        this.supported &= hasMethod(MotionEvent.class, "getPointerCount", null);
        this.supported &= hasMethod(MotionEvent.class, "getX", new Class[]{int.class});
        this.supported &= hasMethod(MotionEvent.class, "getY", new Class[]{int.class});

        if (this.supported) {
            try {
                // The three constants are read in order and any failure is swallowed, so fields
                // read before the failure keep their values and the rest keep their defaults.
                this.actionPointerDown = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
                this.actionPointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
                this.actionMask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
            } catch (Exception e) {
            }
        }
    }

    private int getPointerCount(MotionEvent event)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return ((Integer)
                invokeMethod(event, "getPointerCount", null, null)).intValue();
    }

    /**
     * The method is looked up on the runtime class of target at every call, so each pointer
     * coordinate read costs a reflective lookup and boxes its argument and result.
     */
    private static Object invokeMethod(Object target, String methodName, Class[] parameterTypes, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
    }

    /**
     * Returns false for any lookup failure, not only for a missing method.
     */
    private static boolean hasMethod(Class<MotionEvent> type, String methodName, Class[] parameterTypes) {
        try {
            type.getMethod(methodName, parameterTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final int getActionMask() {
        return this.actionMask;
    }

    public final void addListener(MultiTouchListener multiTouchListener) {
        this.listeners.add(multiTouchListener);
    }

    public final boolean isMultiTouch() {
        return this.multiTouchActive || this.multiTouchPending;
    }

    public final boolean handleTouchEvent(MotionEvent motionEvent) {
        if (!this.supported) {
            return false;
        }
        try {
            // Masking strips the pointer index bits, so pointer-down and pointer-up match their
            // constants whichever pointer caused them.
            int action = motionEvent.getAction();
            action &= this.actionMask;
            if (action == MotionEvent.ACTION_DOWN) {
                this.multiTouchPending = false;
            }
            // Single-pointer events return false here, before either flag is set, which leaves the
            // event to other handling.
            if (getPointerCount(motionEvent) <= 1) {
                return false;
            }
            this.multiTouchActive = true;
            this.multiTouchPending = true;
            // With two fingers down, points holds two entries, at index 0 and 1, each filled from
            // getX(int) and getY(int) for that index.
            PointF[] points = new PointF[getPointerCount(motionEvent)];
                for (int pointer = 0; pointer < getPointerCount(motionEvent); pointer++) {
                points[pointer] = new PointF();
                points[pointer].x = ((Float)
                invokeMethod(motionEvent, "getX", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(pointer)})).floatValue();
                points[pointer].y = ((Float)
                invokeMethod(motionEvent, "getY", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(pointer)})).floatValue();
            }
            // Listeners are asked in turn until one handles the event
            if (action == this.actionPointerDown || action == MotionEvent.ACTION_MOVE) {
                for (MultiTouchListener multiTouchListener : this.listeners) {
                    if (multiTouchListener.onMultiTouch(motionEvent, this, points)) {
                        break;
                    }
                }
            } else if (action == this.actionPointerUp) {
                // On pointer-up every listener is told, whatever it returns, and only
                // multiTouchActive is cleared; multiTouchPending stays set until the next
                // ACTION_DOWN.
                for (MultiTouchListener listener : this.listeners) {
                    listener.onMultiTouchEnd();
                }
                this.multiTouchActive = false;
            }
            // Returns true for any multi-pointer event, including actions that reach no listener.
            return true;
        } catch (Exception e) {
            // Reflection or listener failures are logged and reported as not handled, and the
            // flags keep whatever values were already set.
            Log.d("com.solviren.android.maps.toucheventhandler", "Exception thrown while handling multitouch", e);
            return false;
        }
    }
}
