/*
 * Holds the map's overlays in a synchronized OverlayList and passes drawing and input to them.
 * Drawing runs two passes over all overlays, first with shadow true and then false, so every
 * shadow lies under every overlay body. Event dispatch walks the list in order and stops at the
 * first overlay that returns true. Iteration holds the list's lock, as
 * Collections.synchronizedList requires.
 */
package unnamed;

import android.graphics.Canvas;

import com.solviren.android.maps.MapView;

import java.util.Collections;
import java.util.List;

public final class OverlayManager {
    public List<MapOverlay> overlays = null;

    public OverlayManager(final MapView mapView) {
        overlays = Collections.synchronizedList(new OverlayList(this));
    }

    public final void drawOverlays(final Canvas canvas, final MapView mapView) {
        // The size check runs outside the lock as a quick exit; an overlay added at the same
        // moment may miss this frame.
        if (overlays.size() <= 0) {
            return;
        }
        synchronized (overlays) {
            for (MapOverlay overlay : overlays) {
                try {
                    // An exception skips only this overlay for this pass; the rest still draw.
                    overlay.drawFrame(canvas, mapView, true, mapView.getDrawingTime());
                } catch (Exception e) {
                    // skip frame
                }
            }
            for (MapOverlay overlay : overlays) {
                try {
                    overlay.drawFrame(canvas, mapView, false, mapView.getDrawingTime());
                } catch (Exception e) {
                    // skip frame
                }
            }
        }
    }

    public final boolean dispatchKeyDown(final int keyCode, final android.view.KeyEvent event, final MapView mapView) {
        boolean handled = false;
        if (overlays.size() <= 0) {
            return false;
        }
        synchronized (overlays) {
            for (final MapOverlay overlay : overlays) {
            }
        }
        return handled;
    }

    /**
     * Touch events go to overlays in list order, and the first one returning true stops the walk.
     */
    public final boolean dispatchTouchEvent(final android.view.MotionEvent event, final MapView mapView) {
        if (overlays.size() <= 0) {
            return false;
        }
        boolean reallyDispatched = false;
        synchronized (overlays) {

            for (MapOverlay overlay : overlays) {
                if (overlay.onTouchEvent(
                    event, mapView)) {
                    reallyDispatched = true;
                    break;
                }
            }
        }
        return reallyDispatched;
    }

    /**
     * Long presses follow the same first-true-wins order as touches.
     */
    public final boolean dispatchLongPress(final GeoPoint geoPoint, final MapView mapView) {
        boolean handled = false;

        if (overlays.size() <= 0) {
            return false;
        }
        synchronized (overlays) {
            for (MapOverlay overlay : overlays) {
                if (overlay.onLongPress(geoPoint, mapView)) {
                    handled = true;
                    break;
                }

            }
        }
        return handled;
    }

    public final boolean dispatchKeyEvent(final int keyCode, final android.view.KeyEvent event, final MapView mapView) {
        boolean handled = false;
        if (overlays.size() <= 0) {
            return false;
        }
        synchronized (overlays) {
            for (MapOverlay overlay : overlays) {
                if (overlay.onKeyEvent(keyCode, event, mapView)) {
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Taps stop at the first overlay whose onTap returns true; the result is false when none does.
     */
    public final boolean dispatchTap(final android.view.MotionEvent event, final MapView mapView) {
        boolean handled = false;

        if (overlays.size() <= 0) {
            return false;
        }
        synchronized (overlays) {

            for (MapOverlay overlay : overlays) {
                if (overlay.onTap(event, mapView)) {
                    handled = true;
                    break;
                }
            }
        }

        return handled;
    }

}
