package com.solviren.android.maps;

/**
 * State of the map's default trackball handling: a press toggles between zooming and panning.
 */
final class DefaultTrackballHandler {
    boolean zoomMode = false;
    final MapView mapView;

    DefaultTrackballHandler(MapView mapView) {
        this.mapView = mapView;
    }
}
