package com.solviren.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

import unnamed.MapUtils;
import unnamed.MultiTouchDetector;

public class TouchEventHandler$PinchHandler extends TouchEventHandler$AbstractMultiTouchHandler {
    private ArrayList<PointF> touchPoints;
    private PointF pinchCenter;
    private float scaleFactor;
    private float lastScale;
    private boolean zoomStarted;
    private MapView mapView;
    private TouchEventHandler owner;

    public TouchEventHandler$PinchHandler(TouchEventHandler touchEventHandler, MapView mapView) {
        super(touchEventHandler);
        this.owner = touchEventHandler;
        touchPoints = new ArrayList<PointF>();
        pinchCenter = null;
        scaleFactor = 1.0F;
        lastScale = 1.0F;
        zoomStarted = false;
        this.mapView = mapView;
    }


    @Override
    public final boolean onMultiTouch(android.view.MotionEvent motionEvent, MultiTouchDetector multiTouchDetector, android.graphics.PointF apointf[])
    {
        // An empty list marks the first event of a gesture. That event records the points, folds
        // in the map's current scale and fixes the pinch center for the whole gesture. Both the
        // stored points and apointf need at least two entries.
        if(touchPoints.size() != 0)
        {
            int action = motionEvent.getAction() & multiTouchDetector.getActionMask();
            if(action == MotionEvent.ACTION_MOVE)
            {
                // Scale accumulates the ratio of the new finger distance to the previous one.
                // Example: 100 px to 150 px multiplies it by 1.5. Zoom 10 with a scale of 2
                // targets zoom 11.
                float f = MapUtils.distance((PointF)touchPoints.get(0), (PointF)touchPoints.get(1));
                scaleFactor *= MapUtils.distance(apointf[0], apointf[1]) / f;
                double d = mapView.getZoomLevel() + MapUtils.log2(scaleFactor);
                if(mapView.isValidZoom((int)Math.round(d)))
                {
                    // Pinch start is tracked only once per gesture.
                    if(!zoomStarted)
                    {
                        TouchEventHandler.notifyPinchStarted();
                        zoomStarted = true;
                    }
                    MapView mapView = this.mapView;
                    float f1 = scaleFactor;
                    float f2 = scaleFactor;
                    mapView.setScale(f1, pinchCenter.x, pinchCenter.y);
                    this.mapView.invalidate();
                    lastScale = scaleFactor;
                } else
                {
                    // Out-of-range zoom rolls back to the last accepted scale, so the view holds
                    // at the limit.
                    scaleFactor = lastScale;
                }
                // Syncing after every move makes the next ratio relative to this event.
                syncPoints(touchPoints, apointf);
            }
        } else
        {
            syncPoints(touchPoints, apointf);
            scaleFactor *= mapView.scaleFactor;
            lastScale = scaleFactor;
            pinchCenter = computeCenter(touchPoints);
        }
        return true;
    }

    @Override
    public final boolean onMultiTouchEnd()
    {
        // The zoom is animated only if a scale was shown: from the current level to the rounded
        // target, around the pinch center. Scale then resets to 1 for the next gesture.
        touchPoints.clear();
        if(zoomStarted)
        {
            int i = mapView.getZoomLevel();
            double d = i + MapUtils.log2(scaleFactor);
            mapView.getMapController().getScroller().handleGesture(i, (int)Math.round(d), scaleFactor, new Point((int)pinchCenter.x, (int)pinchCenter.y), true);
            zoomStarted = false;
        }
        scaleFactor = 1.0F;
        lastScale = 1.0F;
        return true;
    }
}
