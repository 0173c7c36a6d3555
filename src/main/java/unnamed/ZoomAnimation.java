/*
 * Animates a map zoom from startLevel to endLevel around focusPoint. start fills in a 400 ms
 * default duration and computes the target scale. step is called repeatedly, scaling linearly with
 * elapsed time until it returns false. finish commits the zoom level and, when the focus was off
 * centre, recomputes the map centre from the focus point.
 */
package unnamed;

import android.graphics.Point;

import com.solviren.android.maps.MapView;

final class ZoomAnimation extends MapAnimation {
	private int startLevel;
	private int endLevel;
	private float startScale;
	private float currentScale;
	private float endScale;
	private float zoomDelta;
	private Point focusPoint;
	private GeoPoint animationTarget;
	private long startTime;
	
	private ZoomAnimation(MapView mapView) {
		super(mapView);
		startScale = 1.0F;
		currentScale = 1.0F;
		endScale = 1.0F;
		animationTarget = null;
		startTime = 0L;
	}
	
	public ZoomAnimation(MapView mapView, int startLevel, int endLevel, float currentScale, Point point) {
		this(mapView);
		this.startLevel = startLevel;
		this.endLevel = endLevel;
		startScale = currentScale;
		this.currentScale = startScale;
		focusPoint = point;
	}
	
	@Override
	public final void start() {
		if(duration == 0) {
			duration = 400;
		}
		if(!mapView.isScaling) {
			EventTracker.sendEvent(11);
		}
		// A target for finish() is recorded only when focusPoint differs from mapView.getCenterPoint().
		if(focusPoint.x != mapView.getCenterPoint().x || focusPoint.y != mapView.getCenterPoint().y) {
			animationTarget = mapView.getProjection().toGeoPoint(focusPoint.x, focusPoint.y);
		}
		// Scale between levels is a power of two: zooming from 10 to 12 gives 4, and from 12 to 10
		// gives 0.25.
		endScale = (float)Math.pow(2D, endLevel - startLevel);
		zoomDelta = endScale - startScale;
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public final boolean step() {
		float delta = System.currentTimeMillis() - startTime;
		// Past the duration, delta is clamped so the last frame lands at endScale; once
		// currentScale equals endScale, step returns false.
		if(delta > (float)duration && currentScale != endScale) {
			delta = (float)duration;
		} else if(delta > (float)duration) {
			return false;
		}
		// Linear in time: with startScale 1, endScale 4 and 200 of 400 ms gone, the scale is 0.5 *
		// 3 + 1 = 2.5.
		currentScale = delta / (float)duration * zoomDelta + startScale;
		mapView.setScale(currentScale, focusPoint.x, focusPoint.y);
		return true;
	}
	
	@Override
	public final void finish() {
		// The final scale is handed to the map before the zoom level is committed and scaling
		// ends.
		mapView.scaleFactor = currentScale;
		mapView.setZoomLevel(endLevel);
		if(animationTarget != null) {
			mapView.center = animationTarget;
			Point point = mapView.getCenterPoint();
			// Mirrors focusPoint through getCenterPoint(): with getCenterPoint() at (100, 100) and focus at (80, 120),
			// this gives x 120 and yShifted 80.
			int x = point.x + (point.x - focusPoint.x);
			int yShifted = point.y - focusPoint.y + point.y;
			mapView.center = mapView.getProjection().toGeoPoint(x, yShifted);
			animationTarget = null;
		}
		mapView.endScale();
		EventTracker.sendEvent(12);
	}
}
