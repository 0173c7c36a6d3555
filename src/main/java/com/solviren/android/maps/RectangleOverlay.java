/*
 * Outlines a BoundingBox on the map. The two missing corners are built by crossing the upper-left
 * latitude with the lower-right longitude and the reverse. All four corners are projected and
 * joined into a closed path drawn with the given paint. Each draw logs, builds a new Path and
 * draws without any clip test. Touch, tap and long press are never consumed.
 */
package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.MapOverlay;
import unnamed.Projection;

public class RectangleOverlay extends MapOverlay
{
	private BoundingBox rectangle;
	private Paint paint;

	public RectangleOverlay(BoundingBox rectangle, Paint paint)
	{
		this.rectangle = rectangle;
		this.paint = paint;
	}

	@Override
	public final void destroy()
	{
		paint = null;
		rectangle = null;
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		Log.d("com.solviren.android.maps.rectangleoverlay", "RectangleOverlay.draw()");
		Projection projection = mapView.getProjection();
		Path path = new Path();
		path.reset();
		// Passing null as the output point means each call's returned Point is used.
		Point upperLeft = projection.toScreen(rectangle.upperLeft, null);
		Point upperRight = projection.toScreen(new GeoPoint(rectangle.upperLeft.getLatitude(), rectangle.lowerRight.getLongitude()), null);
		Point lowerRight = projection.toScreen(rectangle.lowerRight, null);
		Point lowerLeft = projection.toScreen(new GeoPoint(rectangle.lowerRight.getLatitude(), rectangle.upperLeft.getLongitude()), null);
		path.moveTo(upperLeft.x, upperLeft.y);
		path.lineTo(upperRight.x, upperRight.y);
		path.lineTo(lowerRight.x, lowerRight.y);
		path.lineTo(lowerLeft.x, lowerLeft.y);
		// The final line returns to the upper-left corner so the outline is closed.
		path.lineTo(upperLeft.x, upperLeft.y);
		canvas.drawPath(path, paint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		return false;
	}

	@Override
	public final boolean onLongPress(GeoPoint p, MapView mapView)
	{
		return false;
	}

	@Override
	public final boolean onTap(MotionEvent e, MapView mapView)
	{
		return false;
	}
}
