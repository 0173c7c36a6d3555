/*
 * Turns single-pointer gestures reported by Android's GestureDetector into actions on the MapView
 * of a TouchEventHandler. A down stops map motion, a double tap may zoom in at the tap, a fling
 * starts the scroller's fling animation, and a scroll moves the map centre by the scroll distance.
 * Fling, scroll and long press do nothing to the map while the multi-touch detector reports a
 * multi-pointer gesture. Long presses, scrolls and taps outside the map view's area are reported
 * through EventTracker with numeric codes.
 */
package unnamed;

import android.graphics.Point;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solviren.android.maps.TouchEventHandler;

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
        // Acts at the tap position only while handler.doubleTapHandler.isWithinDoubleTapWindow() returns false.
        if (!handler.doubleTapHandler.isWithinDoubleTapWindow()) {
            TouchEventHandler.getMapView(handler).getMapController().zoomInAt((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    public final boolean onDown(MotionEvent e) {
        TouchEventHandler.getMapView(handler).getMapController().stopMotion();
        // Returning true from onDown lets GestureDetector go on to report scrolls, flings and taps
        // for this touch sequence.
        return true;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (TouchEventHandler.getMultiTouchDetector(handler).isMultiTouch()) {
            return false;
        }
        // The fling starts from the first event's position, with the velocities GestureDetector
        // measured.
        Point point = new Point((int) e1.getX(), (int) e1.getY());
        MapScroller scroller = TouchEventHandler.getMapView(handler).getMapController().getScroller();
        if (point != null) {
            scroller.flingAnimation.start(point, velocityX, velocityY);
            // The animation is handed to the map view as a pending operation after it is started.
            scroller.mapView.addPendingOperation(scroller.flingAnimation);
        }
        return true;
    }

    public final void onLongPress(MotionEvent e) {
        if (!TouchEventHandler.getMultiTouchDetector(handler).isMultiTouch()) {
            Message message = Message.obtain();
            message.what = 4;
            // A copy of the event is sent, since the framework recycles the original MotionEvent
            // after dispatch.
            message.getData().putParcelable("data", MotionEvent.obtain(e));
            EventTracker.sendMessage(message);
            super.onLongPress(e);
        }
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Scroll events go to the multi-touch detector first, so a second finger during a drag
        // switches to multi-touch and stops the pan.
        TouchEventHandler.getMultiTouchDetector(this.handler).handleTouchEvent(e2);
        if (!TouchEventHandler.getMultiTouchDetector(this.handler).isMultiTouch()) {
            Projection projection = TouchEventHandler.getMapView(this.handler).getProjection();
            // For centerPoint (240,400) and a scroll of (10,-5), the new point is (250,395), converted to
            // a geo point.
            int x = TouchEventHandler.getMapView(this.handler).centerPoint.x + ((int) dx);
            int y = TouchEventHandler.getMapView(this.handler).centerPoint.y + ((int) dy);
            // Setting center and invalidating makes the map redraw around the new centre.
            TouchEventHandler.getMapView(this.handler).center = projection.toGeoPoint(x, y);
            TouchEventHandler.getMapView(this.handler).invalidate();
            // The first scroll of a gesture sends event 21 and sets the gesture flag; each later
            // scroll sends 22.
            if (!TouchEventHandler.isGestureActive(this.handler)) {
                EventTracker.sendEvent(21);
                TouchEventHandler.setGestureActive(this.handler, true);
            } else {
                EventTracker.sendEvent(22);
            }
        }
        return true;
    }

    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Returns false and sends event 3 when the tap's geo point lies outside the map view's
        // area; taps inside are consumed with no further action.
        if (!TouchEventHandler.getMapView(this.handler).containsPoint(TouchEventHandler.getMapView(this.handler).getProjection().toGeoPoint((int) e.getX(), (int) e.getY()))) {
            EventTracker.sendEvent(3);
            return false;
        }
        return true;
    }
}
