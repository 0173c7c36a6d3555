package unnamed;

import com.solviren.android.maps.ItemizedOverlay;

import java.util.Comparator;

/**
 * Orders item positions south to north, so southern markers come first: they are painted last
 * (on top) and hit-tested first.
 */
public final class ZIndexComparator implements Comparator<Integer> {
    private final ItemizedOverlay overlay;

    public ZIndexComparator(ItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final int compare(Integer a, Integer b) {
        int latA = ((MapMarker) overlay.items.get(a)).getLocation().latitudeE6;
        int latB = ((MapMarker) overlay.items.get(b)).getLocation().latitudeE6;
        return latA < latB ? -1 : (latA == latB ? 0 : 1);
    }
}
