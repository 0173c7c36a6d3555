package unnamed;

import android.graphics.Point;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solviren.android.maps.TouchEventHandler;

/**
 * Forwards gestures to TouchEventHandler. Fling, long press and scroll-panning are skipped during
 * multitouch.
 */
public final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    private TouchEventHandler handler;

    private TouchGestureListener(TouchEventHandler touchEventHandler) {
        super();
        handler = touchEventHandler;
    }

    public TouchGestureListener(TouchEventHandler touchEventHandler, byte b) {
        this(touchEventHandler);
    }

    public final boolean onDoubleTap(MotionEvent e) {
        // Acts at the tap position only while handler.a_2.a() returns false.
        if (!handler.a_2.a()) {
            TouchEventHandler.a(handler).a_7().a_4((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    public final boolean onDown(MotionEvent e) {
        TouchEventHandler.a(handler).a_7().a_2();
        return true;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (TouchEventHandler.a_2(handler).isMultiTouch()) {
            // Returning false leaves a multitouch fling unhandled.
            return false;
        }
        Point point = new Point((int) e1.getX(), (int) e1.getY());
        MapTouchHandler touchHandler = TouchEventHandler.a(handler).a_7().a();
        if (point != null) {
            touchHandler.flingHandler.start(point, velocityX, velocityY);
            touchHandler.mapView.a(touchHandler.flingHandler);
        }
        return true;
    }

    public final void onLongPress(MotionEvent e) {
        if (!TouchEventHandler.a_2(handler).isMultiTouch()) {
            Message message = Message.obtain();
            message.what = 4;
            // A copy is stored because the system recycles the original event after the callback.
            message.getData().putParcelable("data", MotionEvent.obtain(e));
            EventTracker.track(message);
            super.onLongPress(e);
        }
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Fed to the detector first, so isMultiTouch reflects this event.
        TouchEventHandler.a_2(this.handler).handleTouchEvent(e2);
        if (!TouchEventHandler.a_2(this.handler).isMultiTouch()) {
            Projection projection = TouchEventHandler.a(this.handler).a_4();
            // For b_5 (240,400) and a scroll of (10,-5), the new point is (250,395), converted to
            // a geo point.
            int x = TouchEventHandler.a(this.handler).b_5.x + ((int) dx);
            int y = TouchEventHandler.a(this.handler).b_5.y + ((int) dy);
            TouchEventHandler.a(this.handler).a_19 = projection.toGeoPoint(x, y);
            TouchEventHandler.a(this.handler).invalidate();
            // The first scroll tracks 21 and sets the flag. Later scrolls track 22.
            if (!TouchEventHandler.a_3(this.handler)) {
                EventTracker.track(21);
                TouchEventHandler.a(this.handler, true);
            } else {
                EventTracker.track(22);
            }
        }
        return true;
    }

    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // When the handler does not take the tapped geo point, 3 is tracked and false is returned.
        if (!TouchEventHandler.a(this.handler).a(TouchEventHandler.a(this.handler).a_4().toGeoPoint((int) e.getX(), (int) e.getY()))) {
            EventTracker.track(3);
            return false;
        }
        return true;
    }
}
