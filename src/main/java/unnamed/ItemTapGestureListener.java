package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solviren.android.maps.ItemizedOverlay;
import com.solviren.android.maps.MapView;

/**
 * Touch gestures of an ItemizedOverlay. A press on an item marks it pressed; a tap on it goes to the overlay's tap
 * handling at that item's point. The press itself is declined, so the map gets the touch and a drag pans it.
 */
public final class ItemTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ItemizedOverlay overlay;
    private MapView mapView;
    private int hitIndex = -1;

    public ItemTapGestureListener(ItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    public final void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        hitIndex = ItemizedOverlay.indexAtPoint(overlay, mapView, (int) e.getX(), (int) e.getY());
        if (hitIndex >= 0) {
            ItemizedOverlay.setTappedIndex(overlay, hitIndex);
        }
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (hitIndex < 0) {
            return false;
        }
        MapMarker item = overlay.getItem(hitIndex);
        hitIndex = -1;
        overlay.onLongPress(item.getLocation(), mapView);
        mapView.invalidate();
        return true;
    }
}
