package unnamed;

import java.util.Comparator;

/**
 * Comparator that OverlayList uses for sorting. compare returns 0 for every pair, so the stable
 * sort keeps insertion order.
 */
final class PriorityComparator implements Comparator {

    PriorityComparator(final OverlayList overlayList) {
    }

    @Override
    public final int compare(final Object object1, final Object object2) {
        MapOverlay o1 = (MapOverlay) object1;
        MapOverlay o2 = (MapOverlay) object2;


        return 0;
    }
}
