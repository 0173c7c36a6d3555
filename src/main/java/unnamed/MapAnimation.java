package unnamed;

import com.solviren.android.maps.MapView;

/**
 * An operation run by the map one frame at a time: start() once, step() per frame until it
 * returns false, then finish().
 */
public abstract class MapAnimation {
    protected MapView mapView;
    /**
     * Length in ms; 0 lets the subclass pick its default.
     */
    protected int duration = 0;

    public MapAnimation(MapView mapView) {
        this.mapView = mapView;
    }

    public void start() {
    }

    public abstract boolean step();

    public void finish() {
    }
}
