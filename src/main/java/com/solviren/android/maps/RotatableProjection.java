/*
 * Wraps a base Projection for a map that can rotate. toScreen moves the base result out of
 * centered coordinates with fromCenteredPoint and, when the map rotation is not zero, maps it
 * through matrix. toGeoPoint and rotatePoint undo this with inverseMatrix and toCenteredPoint
 * before asking the base projection. Both matrices are package-visible and are not set here. The
 * two float arrays are shared scratch buffers reused by every call.
 */
package com.solviren.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.Projection;

public final class RotatableProjection
	implements Projection
{
	private float inputPoints[];
	private float outputPoints[];
	private RectF tempRect;
	Matrix matrix;
	Matrix inverseMatrix;
	public Projection baseProjection;
	MapView mapView;

	public RotatableProjection(MapView mapView, Projection projection)
	{
		inputPoints = new float[2];
		outputPoints = new float[2];
		tempRect = new RectF();
		this.mapView = mapView;
		baseProjection = projection;
		matrix = new Matrix();
		inverseMatrix = new Matrix();
	}

	/**
	 * Truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
	 */
	private static void toPoint(float coords[], android.graphics.Point point)
	{
		point.set((int)coords[0], (int)coords[1]);
	}

	@Override
	public final float metersToPixels(float meters)
	{
		return baseProjection.metersToPixels(meters);
	}

	@Override
	public final int getZoomLevel(BoundingBox boundingBox, int viewWidth, int viewHeight)
	{
		return baseProjection.getZoomLevel(boundingBox, viewWidth, viewHeight);
	}

	/**
	 * Turns a screen point into base-projection coordinates: it undoes the rotation when one is
	 * set, then recenters. A null point makes a new Point; otherwise the given one is overwritten
	 * and returned.
	 */
	public final android.graphics.Point rotatePoint(int x, int y, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(x, y);
		else
			point.set(x, y);
		if (mapView.getMapRotation() != 0.0F)
		{
			inputPoints[0] = x;
			inputPoints[1] = y;
			inverseMatrix.mapPoints(inputPoints);
			toPoint(inputPoints, point);
		}
		return toCenteredPoint(point.x, point.y, point);
	}

	@Override
	public final android.graphics.Point toScreen(GeoPoint geoPoint, android.graphics.Point point)
	{
		android.graphics.Point basePoint = baseProjection.toScreen(geoPoint, point);
		int x = basePoint.x;
		int y = basePoint.y;
		android.graphics.Point screenPoint = fromCenteredPoint(x, y, basePoint == null ? new android.graphics.Point(x, y) : basePoint);
		if (mapView.getMapRotation() != 0.0F)
		{
			outputPoints[0] = screenPoint.x;
			outputPoints[1] = screenPoint.y;
			matrix.mapPoints(outputPoints);
			toPoint(outputPoints, screenPoint);
		}
		return screenPoint;
	}

	@Override
	public final GeoPoint toGeoPoint(int x, int y)
	{
		android.graphics.Point point = new android.graphics.Point(x, y);
		android.graphics.Point mapPoint = rotatePoint(point.x, point.y, point);
		return baseProjection.toGeoPoint(mapPoint.x, mapPoint.y);
	}

	/**
	 * mapRect returns the axis-aligned bounds of the rotated rectangle, so under rotation the
	 * result is larger than the input; it is rounded back into the same Rect.
	 */
	public final void rotateRect(Rect rect)
	{
		tempRect.set(rect);
		inverseMatrix.mapRect(tempRect);
		tempRect.round(rect);
	}

	final android.graphics.Point toCenteredPoint(int x, int y, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(x, y);
		else
			point.set(x, y);
		// With a map of 800 x 600, center (1000, 700) and input (400, 300), the result is (400 -
		// 1000 + 400, 300 - 700 + 300) = (-200, -100). With no centerPoint the input is returned
		// unchanged.
		MapView mapview = mapView;
		android.graphics.Point center = mapview.centerPoint;
		if (center != null)
		{
			point.x = (mapview.getMapWidth() >> 1) - center.x + x;
			point.y = (mapview.getMapHeight() >> 1) - center.y + y;
		}
		return point;
	}

	final android.graphics.Point fromCenteredPoint(int x, int y, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(x, y);
		else
			point.set(x, y);
		MapView mapview = mapView;
		android.graphics.Point center = mapview.centerPoint;
		// This is the inverse of toCenteredPoint: for the same map, (-200, -100) maps back to
		// (1000 - 400 - 200, 700 - 300 - 100) = (400, 300).
		if (center != null)
		{
			point.x = center.x - (mapview.getMapWidth() >> 1) + x;
			point.y = center.y - (mapview.getMapHeight() >> 1) + y;
		}
		return point;
	}
}
