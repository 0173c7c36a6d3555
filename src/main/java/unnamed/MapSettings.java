package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Preferences of a MapView.
 */
public final class MapSettings {
    public String apiKey;
    private final MapView mapView;

    public MapSettings(MapView mapView) {
        this.mapView = mapView;
    }
}
