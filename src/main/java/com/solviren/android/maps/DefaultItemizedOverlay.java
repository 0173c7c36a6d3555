/*
 * Serves ItemizedOverlay from a private list that hides the inherited public items field; size and
 * createItem read it, so populate copies it into the inherited list, and translateIndex keeps list
 * order instead of the sorted order.
 */
package com.solviren.android.maps;

import java.util.ArrayList;
import java.util.List;

import unnamed.GeoPoint;
import unnamed.MapMarker;

/**
 * The most basic itemized overlay.
 *
 */
public class DefaultItemizedOverlay
    extends ItemizedOverlay <MapMarker>
{
    private List<MapMarker> items;

    @Override
    public final int size()
    {
        return items.size();
    }

    @Override
    protected final int translateIndex(int index)
    {
        return index;
    }

    @Override
    protected final MapMarker createItem(int index)
    {
        return items.get(index);
    }

    @Override
    public final void destroy()
    {
        clearItems();
    }

    @Override
    protected final boolean onTapIndex(int index)
    {
        return true;
    }

    @Override
    public final boolean onLongPress(GeoPoint p, MapView mapView)
    {
        // The inherited handling still focuses and flags a hit item, but false is returned so the
        // press is never consumed.
        super.onLongPress(p,
                          mapView);
        return false;
    }

    @Override
    public final void clearItems()
    {
        super.clearItems();
        items.clear();
    }

    protected DefaultItemizedOverlay()
    {
        super(null);
        items = new ArrayList<MapMarker>();
    }
}
