/*
 * Callbacks for a map view being attached, detached or refreshed.
 */
package unnamed;

import com.solviren.android.maps.MapView;

public interface MapViewListener {
    void onAttach(MapView mapView);
    void onDetach(MapView mapView);
    void onRefresh();
}
