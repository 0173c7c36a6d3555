package com.solviren.android.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;

import unnamed.EventTracker;
import unnamed.MultiTouchDetector;
import unnamed.TouchGestureListener;

/**
 * Routes touches from a MapView: multi-touch handlers get the first pass, and the platform gesture
 * detector gets whatever they decline.
 */
public final class TouchEventHandler {
    protected static void notifyPinchStarted() {
        EventTracker.sendEvent(0xb);
    }

    public static MapView getMapView(TouchEventHandler touchEventHandler) {
        return touchEventHandler.mapView;
    }

    public static MultiTouchDetector getMultiTouchDetector(TouchEventHandler touchEventHandler) {
        return touchEventHandler.multiTouchDetector;
    }

    public static void noOp() {
        return;
    }

    public static boolean isGestureActive(TouchEventHandler touchEventHandler) {
        return touchEventHandler.gestureActive;
    }

    public static boolean setGestureActive(TouchEventHandler touchEventHandler, boolean gestureActive) {
        return touchEventHandler.gestureActive = true;
    }

    private MultiTouchDetector multiTouchDetector;
    private MapView mapView;
    private GestureDetector gestureDetector;
    private boolean gestureActive;
    public TouchEventHandler$MultiTouchDoubleTapHandler doubleTapHandler;
    
    public TouchEventHandler(com.solviren.android.maps.MapView mapView) {
        gestureActive = false;
        doubleTapHandler = null;
        this.mapView = mapView;
        multiTouchDetector = new MultiTouchDetector(this);
        gestureDetector = new GestureDetector(new TouchGestureListener(this, (byte)0));

        doubleTapHandler = new TouchEventHandler$MultiTouchDoubleTapHandler(this, mapView);
        // The detector's list is cleared first, so only these two handlers are registered, with
        // double-tap added before pinch.
        multiTouchDetector.listeners.clear();
        multiTouchDetector.addListener(doubleTapHandler);
        multiTouchDetector.addListener(new TouchEventHandler$PinchHandler(this, mapView));
    }

    public final boolean onTouchEvent(android.view.MotionEvent motionEvent)
    {
        boolean handled = true;
        // The single-touch path runs only when the multi-touch detector does not handle the event.
        // A finger lift while gestureActive is set tracks event 0x17 once and clears the flag.
        if(!multiTouchDetector.handleTouchEvent(motionEvent))
        {
            if((motionEvent.getAction() & multiTouchDetector.actionMask) == MotionEvent.ACTION_UP && gestureActive)
            {
                EventTracker.sendEvent(0x17);
                gestureActive = false;
            }
            // With no gesture detector, the event is reported as unhandled.
            if(gestureDetector != null)
                handled = gestureDetector.onTouchEvent(motionEvent);
            else
                handled = false;
        }
        return handled;
    }
}
