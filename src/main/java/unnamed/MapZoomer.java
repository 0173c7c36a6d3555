/*
 * Changes the zoom by whole levels through the scroller's animated zoom, and flies to a point
 * through the controller.
 */
package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Zooms by whole levels and flies the map to a point.
 */
public final class MapZoomer {
    private final MapController controller;
    private final MapView mapView;

    public MapZoomer(MapController controller, MapView mapView) {
        this.controller = controller;
        this.mapView = mapView;
    }

    public final void zoomBy(int zoomDiff) {
        int zoom = mapView.getZoomLevel();
        // A target level the map view rejects is ignored, and nothing animates.
        if (mapView.isValidZoom(zoom + zoomDiff)) {
            // The level currently shown, with scaling included. For example, zoom 10 with
            // scaleFactor 2 gives round(10 − 1) = 9.
            int shownZoom = (int) Math.round(zoom - MapUtils.log2(mapView.scaleFactor));
            controller.getScroller().handleGesture(shownZoom, zoom + zoomDiff, mapView.scaleFactor,
                    mapView.getCenterPoint(), false);
        }
    }

    public final void flyTo(GeoPoint point) {
        controller.animateTo(point);
    }
}
