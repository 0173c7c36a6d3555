package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.solviren.android.maps.LineOverlay;
import com.solviren.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler on the line simplifier thread. LineOverlay hands it no points (its point accessors
 * return null), so it has no work of its own; pool holds reusable points.
 */
public final class LineSimplificationHandler extends Handler {
    public final List<GeoPoint> pool = new ArrayList<GeoPoint>();

    public LineSimplificationHandler(LineOverlay overlay, MapView mapView, Looper looper) {
        super(looper);
    }
}
