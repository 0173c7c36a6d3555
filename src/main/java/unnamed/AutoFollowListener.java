/*
 * Switches the location overlay's "center on fix" mode in response to map callbacks. A refresh
 * turns centering off once a location is known with an accuracy value of 32 or less. Attaching
 * turns it back on when the overlay follows location, centering is off, and the user's point is
 * within 15 pixels of the map center. All state is read and written on the overlay through
 * MyLocationOverlay's static accessors.
 */
package unnamed;

import android.graphics.Point;

import com.solviren.android.maps.MapView;
import com.solviren.android.maps.MyLocationOverlay;

public final class AutoFollowListener implements MapViewListener {

    private MyLocationOverlay overlay;

    public AutoFollowListener(final MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onRefresh() {
        // The null test must come first, because getLastLocation is called a second time to read
        // the accuracy.
        if (MyLocationOverlay.getLastLocation(overlay) != null
            && MyLocationOverlay.getLastLocation(overlay).getAccuracy() <= 32.0f) {
            MyLocationOverlay.setCenterOnFix(overlay, false);
        }
    }

    @Override
    public final void onAttach(final MapView mapView) {
        if (MyLocationOverlay.isFollowLocation(overlay) && !MyLocationOverlay.isCenterOnFix(overlay)) {
            Float distance;
            GeoPoint myLocation = MyLocationOverlay.getGeoPoint(overlay);
            // With no known location the distance counts as 0, so centering is switched on as if
            // the map were already centered.
            if (myLocation == null) {
                distance = 0.0f;
            } else {
                Projection projection = mapView.getProjection();
                // The center and the user's point go through the same projection, so
                // MapUtils.distance compares screen pixels. For example, a result of 10 is within
                // the 15-pixel epsilon and turns centering on.
                Point centerPoint = projection.toScreen(mapView.getCenter(), new Point());
                Point myPoint = projection.toScreen(MyLocationOverlay.getGeoPoint(overlay), new Point());
                distance = MapUtils.distance(centerPoint, myPoint);
            }
            float epsilonInPixels = 15.0f;
            if (distance <= epsilonInPixels) {
                MyLocationOverlay.setCenterOnFix(overlay, true);
            }

        }
    }

    @Override
    public final void onDetach(final MapView mapView) {
    }

}
