package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import unnamed.GeoPoint;
import unnamed.MapOverlay;
import unnamed.Projection;

/**
 * A CircleOverlay is a circular area on the map that has a border of one color and an area filled
 * with a different color.
 */
public class CircleOverlay
    extends MapOverlay
{
    private GeoPoint center;
    /**
     * The radius in meters; draw turns it into pixels at the current zoom.
     */
    private float radius;
    private Paint paint;

    public CircleOverlay(GeoPoint center, float radius, Paint paint)
    {
        this.center = center;
        this.radius = radius;
        this.paint  = paint;
    }

    @Override
    /**
     * Toolkit call: free resources when they are about to be lost
     */
    public final void destroy()
    {
        // draw dereferences paint, so draw must not run after destroy.
        paint   = null;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        Projection proj = mapView.getProjection();
        Point centerPt = proj.toScreen(center,
                                              null);
        int xC = centerPt.x;
        int yC = centerPt.y;
        int r = (int) proj.metersToPixels(radius);

        Rect clipBounds = canvas.getClipBounds();

        Rect circleBounds = new Rect (xC - r,
                                      yC - r,
                                      xC + r,
                                      yC + r);

        // Half the stroke lies outside the circle's edge, so the bounds grow by half the stroke
        // width. A border that only touches the clip area is then still drawn. Example: a 5-pixel
        // stroke gives an inset of 2.
        int inset = (int) paint.getStrokeWidth() / 2;
        circleBounds.inset(-inset, -inset);
        // intersect() both tests for overlap and shrinks circleBounds to it; only the boolean
        // result is used.
        if (circleBounds.intersect (clipBounds))
        {
            canvas.drawCircle(xC,
                              yC,
                              r,
                              paint);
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
