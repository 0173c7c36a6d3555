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

/**
 * Draws the vertices list as one path in the stroke paint. The path is rebuilt on every draw.
 */
public class PolygonOverlay extends MapOverlay
{
	private BoundingBox polygon;
	private List<GeoPoint> vertices;
	private Paint paint;
	private Paint fillPaint;
	private boolean closed = false;
	private boolean visible = false;
	private Path path;

	public PolygonOverlay(List<GeoPoint> vertices, Paint paint)
	{
		this.vertices = vertices;
		this.paint = paint;
		polygon = LineOverlay.getBoundingBox(vertices);
		path = new Path();
	}

	@Override
	public final void destroy()
	{
		vertices = null;
		polygon = null;
		path = null;
		paint = null;
		fillPaint = null;
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean flag)
	{
		int k = 0;
		Projection projection = mapView.getProjection();
		Rect rect = canvas.getClipBounds();
		Rect rect1 = MapUtils.createRectFromBoundingBox(polygon, mapView);
		// The view rect grows by half the stroke width so lines on the edge still draw: a 6 px
		// stroke widens each side by 3.
		int halfStroke = (int)paint.getStrokeWidth() / 2;
		rect1.inset(-halfStroke, -halfStroke);
		Rect rect2 = new Rect();
		if (rect2.setIntersect(rect1, rect))
		{
			System.currentTimeMillis();
			path.reset();
			Point point = new Point();
			// The vertices list must hold at least one point, since get(0) throws on an empty
			// list. The same Point is reused for every vertex.
			Point point1 = projection.toScreen((GeoPoint)vertices.get(0), point);
			int i = point1.x;
			int j = point1.y;
			Point point2;
			float f;
			float f1;
			for (Iterator iterator = vertices.iterator(); iterator.hasNext(); k++)
			{
				point2 = projection.toScreen((GeoPoint)iterator.next(), point);
				f = point2.x;
				f1 = point2.y;
				// The first vertex starts the path. The shape is closed only if the last vertex
				// repeats the first.
				if (k == 0)
					path.moveTo(f, f1);
				else
					path.lineTo(f, f1);
			}
			System.currentTimeMillis();
			canvas.drawPath(path, paint);
		}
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
