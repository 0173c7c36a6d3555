package unnamed;

import android.graphics.Point;

import com.solviren.android.maps.MapView;

public interface TapHandler {

    /**
     * geoPoint here is an android.graphics.Point, not a GeoPoint.
     */
    public boolean onTapAt(int targetxA, int targetyA, Point geoPoint, MapView mapView);

}
