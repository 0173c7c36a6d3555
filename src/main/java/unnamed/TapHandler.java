package unnamed;

import android.graphics.Point;

import com.solviren.android.maps.MapView;

public interface TapHandler {

    /**
     * point here is an android.graphics.Point, not a GeoPoint.
     */
    public boolean onTapAt(int x, int y, Point point, MapView mapView);

}
