/*
 * Draws a drawable at a fixed GeoPoint, with the drawable's own bounds read as offsets from the
 * projected point. The icon is skipped when those offset bounds miss the canvas clip. Touch, tap
 * and long press are never consumed.
 */
package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import unnamed.GeoPoint;
import unnamed.MapOverlay;

public class RotatableIconOverlay extends MapOverlay
{
	private GeoPoint position;
	private Drawable icon;

	public RotatableIconOverlay(GeoPoint position, Drawable icon)
	{
		this.position = position;
		this.icon = icon;
	}

	@Override
	public final void destroy()
	{
		position = null;
		icon = null;
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		android.graphics.Point point = mapView.getProjection().toScreen(position, null);
		RectF iconRect = new RectF();
		iconRect.set(icon.getBounds());
		iconRect.offset(point.x, point.y);
		RectF clipRect = new RectF();
		clipRect.set(canvas.getClipBounds());
		if (RectF.intersects(iconRect, clipRect))
			try
			{
				// Translating the canvas puts the bounds' origin at the projected point. Restoring
				// it in finally undoes the translation even if icon.draw throws.
				canvas.save();
				canvas.translate(point.x, point.y);
				icon.draw(canvas);
				return;
			}
			finally
			{
				canvas.restore();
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
