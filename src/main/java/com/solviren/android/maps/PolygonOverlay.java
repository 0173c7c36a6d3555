/*
 * Draws a list of GeoPoints as one path with the given paint, joining the vertices in list order.
 * Drawing happens only when the vertices' bounding box, widened by half the stroke width,
 * intersects the canvas clip. The bounding box is computed once, from the list passed to the
 * constructor. Touch, tap and long press are never consumed.
 */
package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.MapOverlay;
import unnamed.MapUtils;
import unnamed.Projection;

public class PolygonOverlay extends MapOverlay
{
	private BoundingBox boundingBox;
	private List<GeoPoint> vertices;
	private Paint paint;
	private Paint fillPaint;
	private boolean closed = false;
	private boolean visible = false;
	/**
	 * Reused across draws; it is reset before each rebuild.
	 */
	private Path path;

	public PolygonOverlay(List<GeoPoint> vertices, Paint paint)
	{
		this.vertices = vertices;
		this.paint = paint;
		boundingBox = LineOverlay.getBoundingBox(vertices);
		path = new Path();
	}

	@Override
	public final void destroy()
	{
		vertices = null;
		boundingBox = null;
		path = null;
		paint = null;
		fillPaint = null;
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		int index = 0;
		Projection projection = mapView.getProjection();
		Rect clipBounds = canvas.getClipBounds();
		Rect polygonBounds = MapUtils.createRectFromBoundingBox(boundingBox, mapView);
		// Widening by half the stroke keeps a thick edge at the box border from being culled: a 6
		// px stroke insets by -3.
		int halfStroke = (int)paint.getStrokeWidth() / 2;
		polygonBounds.inset(-halfStroke, -halfStroke);
		Rect intersection = new Rect();
		if (intersection.setIntersect(polygonBounds, clipBounds))
		{
			System.currentTimeMillis();
			path.reset();
			Point point = new Point();
			// Calling get(0) on an empty list throws IndexOutOfBoundsException.
			Point first = projection.toScreen(vertices.get(0), point);
			int firstX = first.x;
			int firstY = first.y;
			Point screenPoint;
			float x;
			float y;
			// The first vertex starts the path and each later one adds a line. The path is never
			// closed with close(), so a stroke-only paint leaves the last edge open unless the
			// list repeats its first vertex.
			for (Iterator iterator = vertices.iterator(); iterator.hasNext(); index++)
			{
				screenPoint = projection.toScreen((GeoPoint)iterator.next(), point);
				x = screenPoint.x;
				y = screenPoint.y;
				if (index == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			System.currentTimeMillis();
			canvas.drawPath(path, paint);
		}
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
