package com.solviren.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

import unnamed.EventTracker;
import unnamed.MapUtils;
import unnamed.MultiTouchDetector;

/**
 * Multi-touch recognition class to support two-finger rotation gestures. Also
 * supports a simple pinch gesture to support zooming. 
 */
public class TouchEventHandler$RotationPinchHandler extends TouchEventHandler$AbstractMultiTouchHandler {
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
			float scaleFactor = 0;

			for (int i = 0; i < lastPoints.size(); ++i) {

				float oldAngle = angleBetween(pivot, lastPoints.get(i));
				float newAngle = angleBetween(pivot, touchPoints[i]);
				float angle = oldAngle - newAngle;

				float d0 = MapUtils.distance(lastPoints.get(i), pivot)
						- MapUtils.distance(touchPoints[1], pivot);

				// Keeps the angle with the largest magnitude across all points, with its sign.
				if (Math.abs(rotation) < Math.abs(angle))
					rotation = angle;

				if (scaleFactor < Math.abs(d0))
					scaleFactor = Math.abs(d0);
			}

			float dist1 = MapUtils.distance(lastPoints.get(0), lastPoints.get(1));
			scale *= MapUtils.distance(touchPoints[0], touchPoints[1]) / dist1;

			// Each change is divided by its threshold, so a scale change of 0.03 weighs the same
			// as a rotation change of 0.5. Example: scale 0.06 gives 2 and rotation 0.5 gives 1,
			// so the scale branch runs.
			float rotateBias = (float) Math.abs(scale - lastScale) / 0.03f;
			float pinchBias = (float) Math.abs(rotation - lastRotation) / 0.5f;

			if (rotateBias > pinchBias) {
				if(!pinchStarted){
					pinchStarted = true;
					TouchEventHandler.notifyPinchStarted();
				}
				//pinching
				float f1 = scale;
				float f2 = scale;
				mapView.setScale(f1, pivot.x, pivot.y);
				mapView.invalidate();
				eventConsumed = true;
			} else if (Math.abs(rotation - lastRotation) >= 0.3f) {
				//rotate
				if(!rotateStarted){
					EventTracker.sendEvent(0x1f);
					rotateStarted = true;
				}
				mapView.setMapRotation((mapView.getMapRotation() + rotation + 360.0f) % 360.0f);
				mapView.invalidate();
				eventConsumed = true;
			} else {
				eventConsumed = false;
			}

			// Baselines move only on consumed events, so small changes accumulate until one passes
			// a threshold.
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
			double d = zoomLevel + MapUtils.log2(scale);
			mapView.getMapController().getScroller().handleGesture(zoomLevel, (int) Math.round(d), scale,
					new Point((int) pivot.x, (int) pivot.y), true);
		}
		// Rotation is tracked as 0x21 once, at gesture end.
		if(rotateStarted){
			EventTracker.sendEvent(0x21);
		}

		rotateStarted = false;
		pinchStarted = false;
		// lastRotation carries over, so the next gesture compares against the previous gesture's
		// last angle.
		scale = lastScale = 1.f;
		
		//rotation is not reset
		
		return true;
	}

	protected TouchEventHandler$RotationPinchHandler(TouchEventHandler touchEventHandler, MapView mapView) {
		super(touchEventHandler);
		lastPoints = new ArrayList<PointF>();
		this.mapView = mapView;
		scale = lastScale = 1.f;
	}
}
