/*
 * Routes map-view touch events: each event goes first to a multi-touch detector, which feeds two
 * listeners registered in the constructor, a two-finger double-tap handler that pans the map and a
 * pinch handler that scales it. Only when the detector does not handle an event does it reach a
 * standard GestureDetector. The handlers share base-class helpers that copy touch points into a
 * reusable list and find their bounding-box center. Pinch-type handlers keep per-gesture state
 * that starts on the first multi-touch event and is reset in onMultiTouchEnd, where a started zoom
 * is handed to the map's scroller to settle on a rounded zoom level. A rotation-and-pinch handler
 * is also defined but is not registered by the constructor.
 */
package com.solviren.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

import unnamed.EventTracker;
import unnamed.MapUtils;
import unnamed.MultiTouchDetector;
import unnamed.MultiTouchListener;
import unnamed.TouchGestureListener;

public final class TouchEventHandler {
    /**
     * Reports the start of a pinch zoom; both pinch handlers call it at most once per gesture,
     * guarded by their own started flag.
     */
    protected static void notifyPinchStarted() {
        EventTracker.sendEvent(0xb);
    }

    public static MapView getMapView(TouchEventHandler touchEventHandler) {
        return touchEventHandler.mapView;
    }

    public static MultiTouchDetector getMultiTouchDetector(TouchEventHandler touchEventHandler) {
        return touchEventHandler.multiTouchDetector;
    }

    public static void noOp() {
        return;
    }

    public static boolean isGestureActive(TouchEventHandler touchEventHandler) {
        return touchEventHandler.gestureActive;
    }

    public static boolean setGestureActive(TouchEventHandler touchEventHandler, boolean gestureActive) {
        return touchEventHandler.gestureActive = true;
    }

    private MultiTouchDetector multiTouchDetector;
    private MapView mapView;
    private GestureDetector gestureDetector;
    private boolean gestureActive;
    public MultiTouchDoubleTapHandler doubleTapHandler;
    
    public TouchEventHandler(com.solviren.android.maps.MapView mapView) {
        gestureActive = false;
        doubleTapHandler = null;
        this.mapView = mapView;
        multiTouchDetector = new MultiTouchDetector(this);
        gestureDetector = new GestureDetector(new TouchGestureListener(this, (byte)0));

        doubleTapHandler = new MultiTouchDoubleTapHandler(this, mapView);
        // Clearing first leaves the detector with exactly these two listeners, the double-tap
        // handler added before the pinch handler.
        multiTouchDetector.listeners.clear();
        multiTouchDetector.addListener(doubleTapHandler);
        multiTouchDetector.addListener(new PinchHandler(this, mapView));
    }

    public final boolean onTouchEvent(android.view.MotionEvent motionEvent)
    {
        boolean handled = true;
        // When the detector handles the event, the method returns true and the GestureDetector
        // never sees that event.
        if(!multiTouchDetector.handleTouchEvent(motionEvent))
        {
            // On the final finger lift of a gesture flagged active, the end is reported once and
            // the flag cleared, so the next gesture can report again; the action is masked with
            // the detector's own mask.
            if((motionEvent.getAction() & multiTouchDetector.actionMask) == MotionEvent.ACTION_UP && gestureActive)
            {
                EventTracker.sendEvent(0x17);
                gestureActive = false;
            }
            if(gestureDetector != null)
                handled = gestureDetector.onTouchEvent(motionEvent);
            else
                handled = false;
        }
        return handled;
    }

    public abstract static class AbstractMultiTouchHandler implements MultiTouchListener {
        /**
         * Center of the bounding box of the given points; a bound of zero is treated as unset.
         */
        public static PointF computeCenter(ArrayList<PointF> points) {
            float maxY = 0.0F;
            float minY = 0.0F;
            float maxX = 0.0F;
            float minX = 0.0F;
            for(PointF p : points)
            {
                if((minX > p.x) || (minX == 0.0F))
                    minX = p.x;
                if((maxX < p.x) || (maxX == 0.0F))
                    maxX = p.x;
                if((minY > p.y) || (minY == 0.0F))
                    minY = p.y;
                if((maxY < p.y) || (maxY == 0.0F))
                    maxY = p.y;
            }

            // With points (10,20) and (30,40) this gives (20,30); an empty list gives (0,0).
            return new PointF((maxX + minX) / 2.0F, (maxY + minY) / 2.0F);
        }

        /**
         * Makes the list hold copies of the array's coordinates while reusing its existing PointF
         * objects: it grows with blank points, overwrites each one, then trims extras from the
         * end. A list of 3 and an array of 2 overwrites indexes 0 and 1 and removes index 2.
         */
        protected static void syncPoints(ArrayList<PointF> list, PointF points[]) {
            int i = list.size();
            while(i < points.length) 
            {
                list.add(new PointF());
                i++;
            }

            i = 0;
            while(i < points.length) 
            {
                list.get(i).x = points[i].x;
                list.get(i).y = points[i].y;
                i++;
            }

            // Removing from the highest index down avoids shifting the remaining elements.
            for(int j = list.size() - 1; j >= points.length; j--)
                list.remove(j);

        }

        public AbstractMultiTouchHandler(TouchEventHandler touchEventHandler) {
        }
    }

    /**
     * Keeps track of multi-touch taps for the map view: if the user makes two 2-touch gestures
     * within 1000ms, the map controller is called with the center of the touch points.
     */
    public static class MultiTouchDoubleTapHandler extends AbstractMultiTouchHandler {
        /**
         * -1 means no tap is pending.
         */
        private long lastTapTime;
        private MapView mapView;
    
        public MultiTouchDoubleTapHandler(TouchEventHandler touchEventHandler, MapView mapView) {
            super(touchEventHandler);
            lastTapTime = -1L;
            this.mapView = mapView;
        }

        /**
         * With no pending tap the difference is the current time plus one, far above 1000, so this
         * returns false.
         */
        public final boolean isWithinDoubleTapWindow() {
            long timeSinceLast = System.currentTimeMillis() - lastTapTime;
            return timeSinceLast < 1000L;
        }

        @Override
        public final boolean onMultiTouch(android.view.MotionEvent motionEvent, MultiTouchDetector multiTouchDetector, android.graphics.PointF points[])
        {
            int action = motionEvent.getAction() & multiTouchDetector.getActionMask();
            // Any finger movement cancels the pending tap, so only still two-finger touches count
            // toward a double tap.
            if(action == MotionEvent.ACTION_MOVE)
                lastTapTime = -1L;
            else
            if(action == multiTouchDetector.actionPointerDown)
            {
                if(lastTapTime == -1L)
                {
                    lastTapTime = System.currentTimeMillis();
                } else
                {
                    long timeSinceLast = System.currentTimeMillis() - lastTapTime;
                    // A pan to the fingers' midpoint needs exactly two points. The window restarts
                    // either way, so a third quick tap can trigger again.
                    if((timeSinceLast < 1000L) && points.length == 2)
                    {
                        ArrayList<PointF> touchPoints = new ArrayList<PointF>();
                        syncPoints(touchPoints, points);
                        PointF center = computeCenter(touchPoints);
                        // Pans by the offset from the view's center to the fingers' midpoint: a
                        // midpoint of (300,500) with a view center of (240,400) gives
                        // panBy(60,100).
                        mapView.getMapController().panBy((int)center.x - mapView.getCenterPoint().x, (int)center.y - mapView.getCenterPoint().y);
                    }
                    lastTapTime = System.currentTimeMillis();
                }
            }
            return false;
        }

        @Override
        public final boolean onMultiTouchEnd()
        {
            return false;
        }
    }

    public static class PinchHandler extends AbstractMultiTouchHandler {
        /**
         * Points from the previous event; an empty list means no gesture is in progress.
         */
        private ArrayList<PointF> touchPoints;
        private PointF pinchCenter;
        /**
         * Cumulative scale for the whole gesture, including the map's scale at its start.
         */
        private float scaleFactor;
        /**
         * Last scale the map accepted, used to roll back a rejected step.
         */
        private float lastScale;
        private boolean zoomStarted;
        private MapView mapView;
        private TouchEventHandler owner;

        public PinchHandler(TouchEventHandler touchEventHandler, MapView mapView) {
            super(touchEventHandler);
            this.owner = touchEventHandler;
            touchPoints = new ArrayList<PointF>();
            pinchCenter = null;
            scaleFactor = 1.0F;
            lastScale = 1.0F;
            zoomStarted = false;
            this.mapView = mapView;
        }


        @Override
        public final boolean onMultiTouch(android.view.MotionEvent motionEvent, MultiTouchDetector multiTouchDetector, android.graphics.PointF points[])
        {
            // An empty list marks the first event of a gesture. That event records the points, folds
            // in the map's current scale and fixes the pinch center for the whole gesture. Both the
            // stored points and the points passed in need at least two entries.
            if(touchPoints.size() != 0)
            {
                int action = motionEvent.getAction() & multiTouchDetector.getActionMask();
                if(action == MotionEvent.ACTION_MOVE)
                {
                    float lastDistance = MapUtils.distance(touchPoints.get(0), touchPoints.get(1));
                    // Each move multiplies in the ratio of the new finger spread to the previous
                    // one: a spread going from 100 to 120 pixels scales by 1.2.
                    scaleFactor *= MapUtils.distance(points[0], points[1]) / lastDistance;
                    // log2 turns scale into zoom steps: at zoom 10, a scale of 2 targets 11 and a
                    // scale of 0.5 targets 9.
                    double targetZoom = mapView.getZoomLevel() + MapUtils.log2(scaleFactor);
                    if(mapView.isValidZoom((int)Math.round(targetZoom)))
                    {
                        if(!zoomStarted)
                        {
                            TouchEventHandler.notifyPinchStarted();
                            zoomStarted = true;
                        }
                        mapView.setScale(scaleFactor, pinchCenter.x, pinchCenter.y);
                        this.mapView.invalidate();
                        lastScale = scaleFactor;
                    } else
                    {
                        // A target outside the valid zoom range is dropped and the scale returns
                        // to the last accepted value.
                        scaleFactor = lastScale;
                    }
                    // Points update even after a rejected step, so the next ratio is measured from
                    // the current spread.
                    syncPoints(touchPoints, points);
                }
            } else
            {
                syncPoints(touchPoints, points);
                // scaleFactor is 1 here, so this sets it to the map's current scale.
                scaleFactor *= mapView.scaleFactor;
                lastScale = scaleFactor;
                pinchCenter = computeCenter(touchPoints);
            }
            return true;
        }

        @Override
        public final boolean onMultiTouchEnd()
        {
            touchPoints.clear();
            if(zoomStarted)
            {
                int zoomLevel = mapView.getZoomLevel();
                double targetZoom = zoomLevel + MapUtils.log2(scaleFactor);
                // Passes the starting level, the rounded target level, the final scale and the
                // pinch center so the scroller can finish the zoom.
                mapView.getMapController().getScroller().handleGesture(zoomLevel, (int)Math.round(targetZoom), scaleFactor, new Point((int)pinchCenter.x, (int)pinchCenter.y), true);
                zoomStarted = false;
            }
            // Resetting to 1 lets the next gesture start by multiplying in the map's scale again.
            scaleFactor = 1.0F;
            lastScale = 1.0F;
            return true;
        }
    }

	/**
	 * Multi-touch recognition class to support two-finger rotation gestures. Also
	 * supports a simple pinch gesture to support zooming. 
	 */
	public static class RotationPinchHandler extends AbstractMultiTouchHandler {
		private float scale;
		private float lastScale;
		private float lastRotation;
		private PointF pivot;
		private boolean pinchStarted;
		private boolean rotateStarted;
		private ArrayList<PointF> lastPoints;
		private MapView mapView;


		private float angleBetween(PointF point1, PointF point2) {
			float deltaY = point2.y - point1.y;
			float deltaX = point2.x - point1.x;
			float dist = (float) Math.sqrt((double) deltaX * deltaX + (double) deltaY * deltaY);

			//first line, between the pivot and the the outside point;
			PointF y_axis = new PointF(point1.x, point1.y - dist);

			//second line, between the two finger points
			float dy0 = y_axis.x - point1.x;
			float dx0 = point2.x - point1.x;
			float dy1 = point1.y - y_axis.y;
			float dx1 = point1.y - point2.y;

			//find the angle between the two lines in degrees.
			float degrees = (float) Math.toDegrees(2 * Math.atan2(dy1 - dx1, dy0 - dx0));

			return degrees;
		}

		@Override
		public final boolean onMultiTouch(MotionEvent event, MultiTouchDetector multiTouchDetector, PointF[] touchPoints) {

			boolean eventConsumed;

			if (lastPoints.size() != 0) {

				float rotation = 0;
				// Keeps the angle change of largest magnitude across the fingers.
				float maxDistanceChange = 0;

				for (int i = 0; i < lastPoints.size(); ++i) {

					float oldAngle = angleBetween(pivot, lastPoints.get(i));
					float newAngle = angleBetween(pivot, touchPoints[i]);
					float angle = oldAngle - newAngle;

					float distanceChange = MapUtils.distance(lastPoints.get(i), pivot)
							- MapUtils.distance(touchPoints[1], pivot);

					if (Math.abs(rotation) < Math.abs(angle))
						rotation = angle;

					if (maxDistanceChange < Math.abs(distanceChange))
						maxDistanceChange = Math.abs(distanceChange);
				}

				float lastDistance = MapUtils.distance(lastPoints.get(0), lastPoints.get(1));
				scale *= MapUtils.distance(touchPoints[0], touchPoints[1]) / lastDistance;

				// Scale change is measured in units of 0.03 and rotation change in units of half a
				// degree; the larger wins. A scale change of 0.06 (bias 2) against a rotation
				// change of 0.5 (bias 1) is treated as a pinch.
				float pinchBias = Math.abs(scale - lastScale) / 0.03f;
				float rotateBias = Math.abs(rotation - lastRotation) / 0.5f;

				if (pinchBias > rotateBias) {
					if(!pinchStarted){
						pinchStarted = true;
						TouchEventHandler.notifyPinchStarted();
					}
					//pinching
					mapView.setScale(scale, pivot.x, pivot.y);
					mapView.invalidate();
					eventConsumed = true;
				} else if (Math.abs(rotation - lastRotation) >= 0.3f) {
					//rotate
					if(!rotateStarted){
						EventTracker.sendEvent(0x1f);
						rotateStarted = true;
					}
					// Adding 360 before the modulo keeps the result in 0 to 360 for any rotation
					// above -360: a map at 10 degrees rotated by -15 becomes 355.
					mapView.setMapRotation((mapView.getMapRotation() + rotation + 360.0f) % 360.0f);
					mapView.invalidate();
					eventConsumed = true;
				} else {
					eventConsumed = false;
				}

				// An unconsumed event leaves the stored points, last scale and last rotation in
				// place, so the next event is compared against the same baseline.
				if(eventConsumed){
					//only update if the event has been consumed
					lastScale = scale;
					lastRotation = rotation;
					syncPoints(lastPoints, touchPoints);
		        }

			} else {
				//initial setup
				syncPoints(lastPoints, touchPoints);
				//include the map's current scale factor
				scale *= mapView.scaleFactor;
				pivot = computeCenter(lastPoints);

				eventConsumed = true;
			}
			return eventConsumed;
		}

		@Override
		public final boolean onMultiTouchEnd() {
			lastPoints.clear();
			if(pinchStarted){
				int zoomLevel = mapView.getZoomLevel();
				double targetZoom = zoomLevel + MapUtils.log2(scale);
				mapView.getMapController().getScroller().handleGesture(zoomLevel, (int) Math.round(targetZoom), scale,
						new Point((int) pivot.x, (int) pivot.y), true);
			}
			if(rotateStarted){
				// Reports the end of a rotation gesture once, only if one was reported as started.
				EventTracker.sendEvent(0x21);
			}

			rotateStarted = false;
			pinchStarted = false;
			scale = lastScale = 1.f;
		
			//rotation is not reset
		
			return true;
		}

		protected RotationPinchHandler(TouchEventHandler touchEventHandler, MapView mapView) {
			super(touchEventHandler);
			lastPoints = new ArrayList<PointF>();
			this.mapView = mapView;
			scale = lastScale = 1.f;
		}
	}
}
