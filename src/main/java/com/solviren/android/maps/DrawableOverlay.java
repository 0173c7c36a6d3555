package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.MapOverlay;

/**
 * The DrawableOverlay class represents the Android Drawable
 * that we will overlay on top of the MapQuest Map.
 */
public class DrawableOverlay
    extends MapOverlay
{

    //============================================================================================
    // PRIVATE INSTANCE VARIABLES
    //============================================================================================

    /**
     * The drawable for this DrawablesOverlay.
     */
    private Drawable drawable;
    /**
     * Cached bounding box.
     */
    private  BoundingBox boundingBox;

    //============================================================================================
    // PUBLIC API METHODS
    //============================================================================================

    @Override
    public final void destroy()
    {
        // Both references are dropped so they can be collected once the overlay is destroyed.
        drawable     = null;
        boundingBox  = null;
    }

    /**
     * draw draws nothing here. It is not final, so subclasses can supply the drawing.
     */
    @Override
    public void draw(Canvas canvas,
                      MapView mapView,
                      boolean shadow)
    {
    }

    //============================================================================================
    // PUBLIC CALLBACK METHODS
    //============================================================================================

    @Override
    public final boolean onTouchEvent(MotionEvent e,
                                      MapView mapView)
    {
        // Touch events are never reported as handled by this overlay.
        return false;
    }

    @Override
    public final boolean onLongPress(GeoPoint p,
                                     MapView mapView)
    {
        // Long presses are never reported as handled either.
        return false;
    }
}
