package unnamed;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;

import com.solviren.android.maps.MapView;

/**
 * The MapController moves the map object: it delegates
 * panning and zooming to a {@link MapScroller} and a {@link MapZoomer}.
 */
public final class MapController implements View.OnKeyListener {
    private MapView mapView;
    private MapScroller scroller;
    private MapZoomer zoomer;

    public MapController(MapView mapView) {
        this.mapView = mapView;
        this.scroller = new MapScroller(mapView);
        zoomer = new MapZoomer(this, mapView);
    }

    public final MapScroller getScroller() {
        return scroller;
    }

    public final void stopMotion() {
        scroller.flingAnimation.setActive(false);
    }

    public final void zoomBy(int zoomDiff) {
        zoomer.zoomBy(zoomDiff);
    }

    public final void panBy(int dx, int dy) {
        // convert the offset center pixel to a geo point and fly there
        Projection proj = mapView.getProjection();
        GeoPoint dest = proj.toGeoPoint(mapView.getCenterPoint().x + dx, mapView.getCenterPoint().y + dy);
        zoomer.flyTo(dest);
    }

    /**
     * A null destination is ignored. Any callback set earlier is cleared before the animator
     * starts with the fling handler.
     */
    public final void animateTo(GeoPoint dest) {
        MapScroller scroller = this.scroller;
        if (dest != null) {
            scroller.flingAnimation.setTarget(dest);
            scroller.flingAnimation.setCallback(null);
            scroller.animator.start(scroller.flingAnimation);
        }
    }

    public final boolean zoomInAtCurrent() {
        return zoomInAt(mapView.getCenterPoint().x, mapView.getCenterPoint().y);
    }

    /**
     * Returns false and changes nothing when isValidZoom rejects one level above getZoomLevel().
     * destZoom rounds getZoomLevel()
     * minus log2 of scaleFactor, e.g. getZoomLevel() = 10 and scaleFactor = 2 gives round(10 - 1) = 9.
     */
    public final boolean zoomInAt(int x, int y) {
        boolean valid = false;
        // determine where we should end up after the pending zoom animation finishes
        int destZoom = (int) Math.round(mapView.getZoomLevel() - MapUtils.log2(mapView.scaleFactor));
        Point viewPoint = new Point(x, y);
        if (mapView.isValidZoom(mapView.getZoomLevel() + 1)) {
            valid = true;
            scroller.handleGesture(destZoom,
                    mapView.getZoomLevel() + 1,
                    mapView.scaleFactor,
                    viewPoint,
                    false);
        }
        return valid;
    }

    /**
     * Returns false for every key, so key events are never consumed here.
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Clears mapView and scroller, so any later call that uses them throws NullPointerException;
     * zoomer keeps its reference.
     */
    public final void release() {
        mapView = null;
        scroller = null;
    }

    public final boolean zoomIn() {
        return zoomInAtCurrent();
    }

    public final boolean zoomOut() {
        return zoomOutAtCurrent();
    }

    /**
     * Moves the map to the point at once, without animation or move events; null is ignored.
     */
    public final void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.setCenterAndZoom(point, mapView.getZoomLevel());
            mapView.loadTiles();
        }
    }

    /**
     * Sets the zoom level at once, clamped to 1..18.
     */
    public final void setZoom(int zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
        mapView.loadTiles();
    }

    public final void centerOn(GeoPoint point) {
        zoomer.flyTo(point);
    }

    public final boolean zoomOutAtCurrent() {
        return zoomOutAt(mapView.getCenterPoint().x, mapView.getCenterPoint().y);
    }

    /**
     * Mirror of zoomInAt that targets one level below getZoomLevel() instead of above.
     */
    public final boolean zoomOutAt(int x, int y) {
        boolean valid = false;
        // determine where we should end up after the pending zoom animation finishes
        int destZoom = (int) Math.round(mapView.getZoomLevel() - MapUtils.log2(mapView.scaleFactor));
        Point viewPoint = new Point(x, y);
        if (mapView.isValidZoom(mapView.getZoomLevel() - 1)) {
            valid = true;
            scroller.handleGesture(destZoom,
                    mapView.getZoomLevel() - 1,
                    mapView.scaleFactor,
                    viewPoint,
                    false);
        }
        return valid;
    }
}
