package com.solviren.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.Projection;

/**
 * Wraps a base projection and applies map rotation. matrix maps unrotated screen points to rotated
 * ones, and inverseMatrix maps them back.
 */
public final class RotatableProjection
	implements Projection
{
	/**
	 * These scratch buffers are reused by every call, not allocated per point.
	 */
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
		baseProjection = (Projection)projection;
		matrix = new Matrix();
		inverseMatrix = new Matrix();
	}

	private static void toPoint(float af[], android.graphics.Point point)
	{
		// Casting truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
		point.set((int)af[0], (int)af[1]);
	}

	@Override
	public final float metersToPixels(float f)
	{
		return baseProjection.metersToPixels(f);
	}

	@Override
	public final int getZoomLevel(BoundingBox boundingbox, int i, int j)
	{
		return baseProjection.getZoomLevel(boundingbox, i, j);
	}

	public final android.graphics.Point rotatePoint(int i, int j, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(i, j);
		else
			point.set(i, j);
		// With no rotation the matrix step is skipped and only the centering shift applies.
		if (mapView.getMapRotation() != 0.0F)
		{
			inputPoints[0] = i;
			inputPoints[1] = j;
			inverseMatrix.mapPoints(inputPoints);
			toPoint(inputPoints, point);
		}
		return toCenteredPoint(point.x, point.y, point);
	}

	@Override
	public final android.graphics.Point toScreen(GeoPoint geopoint, android.graphics.Point point)
	{
		android.graphics.Point point1 = baseProjection.toScreen(geopoint, point);
		int i = point1.x;
		int j = point1.y;
		android.graphics.Point point2 = fromCenteredPoint(i, j, point1 == null ? new android.graphics.Point(i, j) : point1);
		if (mapView.getMapRotation() != 0.0F)
		{
			outputPoints[0] = point2.x;
			outputPoints[1] = point2.y;
			matrix.mapPoints(outputPoints);
			toPoint(outputPoints, point2);
		}
		return point2;
	}

	@Override
	public final GeoPoint toGeoPoint(int i, int j)
	{
		android.graphics.Point point = new android.graphics.Point(i, j);
		android.graphics.Point point1 = rotatePoint(point.x, point.y, point);
		return baseProjection.toGeoPoint(point1.x, point1.y);
	}

	public final void rotateRect(Rect rect)
	{
		tempRect.set(rect);
		inverseMatrix.mapRect(tempRect);
		tempRect.round(rect);
	}

	/**
	 * Shifts coordinates so the map center lands at the view center: map width 800, center x 1000,
	 * input 1000 gives 400. Without a center point the input comes back unchanged.
	 */
	final android.graphics.Point toCenteredPoint(int i, int j, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(i, j);
		else
			point.set(i, j);
		MapView mapview = mapView;
		android.graphics.Point point1 = mapview.centerPoint;
		if (point1 != null)
		{
			point.x = (mapview.getMapWidth() >> 1) - point1.x + i;
			point.y = (mapview.getMapHeight() >> 1) - point1.y + j;
		}
		return point;
	}

	/**
	 * Inverse of toCenteredPoint: map width 800, center x 1000, input 400 gives 1000.
	 */
	final android.graphics.Point fromCenteredPoint(int i, int j, android.graphics.Point point)
	{
		if (point == null)
			point = new android.graphics.Point(i, j);
		else
			point.set(i, j);
		MapView mapview = mapView;
		android.graphics.Point point1 = mapview.centerPoint;
		if (point1 != null)
		{
			point.x = point1.x - (mapview.getMapWidth() >> 1) + i;
			point.y = point1.y - (mapview.getMapHeight() >> 1) + j;
		}
		return point;
	}
}
