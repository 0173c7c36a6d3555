package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.MapOverlay;
import unnamed.Projection;

/**
 * A EllipseOverlay is a elliptical area on the map that has a border of one color and an area filled
 * with a different color.
 */
public class EllipseOverlay
    extends MapOverlay
{
    private Paint paint;
    private BoundingBox boundingBox;

    public EllipseOverlay(BoundingBox boundingBox, Paint paint)
    {
        this.boundingBox = boundingBox;
        this.paint       = paint;
    }

    @Override
    /**
     * Toolkit call: free resources when they are about to be lost
     */
    public final void destroy()
    {
        paint   = null;
        // draw dereferences both paint and boundingBox, so it must not run after destroy.
        boundingBox = null;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        final String TAG = "com.solviren.android.maps.ellipseoverlay";
        
        Log.d(TAG, "EllipseOverlay.draw()");
    
        Projection proj = mapView.getProjection();
        // Both corners are projected again on every draw, so the oval follows pans and zooms.
        Point topLeft = proj.toScreen(boundingBox.upperLeft, null);
        Point lowerRight = proj.toScreen(boundingBox.lowerRight, null);
        
        RectF ellipseRect = new RectF();
        ellipseRect.set (topLeft.x,
                         topLeft.y,
                         lowerRight.x,
                         lowerRight.y);

        RectF clipBounds = new RectF();
        // The clip rect is copied into a RectF so it can be compared with the float ellipse rect.
        clipBounds.set (canvas.getClipBounds());

        // Ovals lying wholly outside the clip area are not drawn.
        if (RectF.intersects (ellipseRect, clipBounds))
        {
            canvas.drawOval(ellipseRect,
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
