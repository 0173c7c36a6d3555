package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Preferences of a MapView.
 */
public final class MapSettings {
    public String apiKey;
    public MapSettings(MapView mapView) {
    }
}
