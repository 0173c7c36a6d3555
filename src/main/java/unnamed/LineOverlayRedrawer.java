package unnamed;

import com.solviren.android.maps.LineOverlay;
import com.solviren.android.maps.MapView;

/**
 * Drops a line's simplified points when the map stops moving, so the next draw rebuilds them.
 */
public final class LineOverlayRedrawer implements MapViewListener {
    private final LineOverlay overlay;

    public LineOverlayRedrawer(LineOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAttach(MapView mapView) {
        LineOverlay.setSimplifiedPoints(overlay, null);
        mapView.postInvalidate();
    }

    @Override
    public final void onDetach(MapView mapView) {
    }

    @Override
    public final void onRefresh() {
    }
}
