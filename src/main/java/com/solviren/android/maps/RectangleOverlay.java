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

/**
 * Outlines the rectangle bounding box as a closed four-corner path, built anew on every draw.
 */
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
	public final void draw(Canvas canvas, MapView mapView, boolean flag)
	{
		Log.d("com.solviren.android.maps.rectangleoverlay", "RectangleOverlay.draw()");
		Projection projection = mapView.getProjection();
		Path path = new Path();
		path.reset();
		Point point = projection.toScreen(rectangle.upperLeft, null);
		// The two remaining corners combine the upper-left latitude with the lower-right
		// longitude, and the other way round.
		Point point1 = projection.toScreen(new GeoPoint(rectangle.upperLeft.getLatitude(), rectangle.lowerRight.getLongitude()), null);
		Point point2 = projection.toScreen(rectangle.lowerRight, null);
		Point point3 = projection.toScreen(new GeoPoint(rectangle.lowerRight.getLatitude(), rectangle.upperLeft.getLongitude()), null);
		path.moveTo(point.x, point.y);
		path.lineTo(point1.x, point1.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point3.x, point3.y);
		// Going back to the first corner closes the outline.
		path.lineTo(point.x, point.y);
		canvas.drawPath(path, paint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent, MapView mapview)
	{
		return false;
	}

	@Override
	public final boolean onLongPress(GeoPoint geopoint, MapView mapview)
	{
		return false;
	}

	@Override
	public final boolean onTap(MotionEvent motionevent, MapView mapview)
	{
		return false;
	}
}
