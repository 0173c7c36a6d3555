package com.solviren.android.maps;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

import unnamed.MultiTouchDetector;

/**
 * Keeps track of multi-touch taps for the map view: if the user makes two 2-touch gestures
 * within 1000ms, the map controller is called with the center of the touch points.
 */
public class TouchEventHandler$MultiTouchDoubleTapHandler extends TouchEventHandler$AbstractMultiTouchHandler {
    private long lastTapTime;
    private MapView mapView;
    
    public TouchEventHandler$MultiTouchDoubleTapHandler(TouchEventHandler touchEventHandler, MapView mapView) {
        super(touchEventHandler);
        // -1 means no first tap is pending.
        lastTapTime = -1L;
        this.mapView = mapView;
    }

    /**
     * False while no tap is pending, because the difference is then the current time plus one.
     */
    public final boolean isWithinDoubleTapWindow() {
        long timeSinceLast = System.currentTimeMillis() - lastTapTime;
        return timeSinceLast < 1000L;
    }

    @Override
    public final boolean onMultiTouch(android.view.MotionEvent motionEvent, MultiTouchDetector multiTouchDetector, android.graphics.PointF apointf[])
    {
        // Any move cancels a pending tap, so a drag between two touches is not counted as a double
        // tap.
        int i = motionEvent.getAction() & multiTouchDetector.getActionMask();
        if(i == MotionEvent.ACTION_MOVE)
            lastTapTime = -1L;
        else
        if(i == multiTouchDetector.actionPointerDown)
        {
            // The first pointer-down only opens the 1000 ms window.
            if(lastTapTime == -1L)
            {
                lastTapTime = System.currentTimeMillis();
            } else
            {
                long timeSinceLast = System.currentTimeMillis() - lastTapTime;
                // A pan to the fingers' midpoint needs exactly two points. The window restarts
                // either way, so a third quick tap can trigger again.
                if((timeSinceLast < 1000L) && apointf.length == 2)
                {
                    ArrayList<PointF> touchPoints = new ArrayList<PointF>();
                    syncPoints(touchPoints, apointf);
                    PointF pointf = computeCenter(touchPoints);
                    mapView.getMapController().panBy((int)pointf.x - mapView.getCenterPoint().x, (int)pointf.y - mapView.getCenterPoint().y);
                }
                lastTapTime = System.currentTimeMillis();
            }
        }
        // Always false: this handler never reports an event as consumed.
        return false;
    }

    @Override
    public final boolean onMultiTouchEnd()
    {
        return false;
    }
}
