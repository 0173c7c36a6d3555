package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.ItemTapGestureListener;
import unnamed.MapMarker;
import unnamed.MapOverlay;
import unnamed.MapUtils;
import unnamed.Projection;
import unnamed.TapHandler;
import unnamed.TrackballGestureDetector;
import unnamed.ZIndexComparator;

/**
 * <code>ItemizedOverlay</code> provides a simple method of displaying a series of drawable 'items'
 * at given locations on the map.
 * <p/>
 * Use this class by creating a sub-class of it.
 * <p/>
 * This class is generic, thus you can give it a more specific type of item and take
 * advantage of its specialized methods in your subclass or in external classes. For example,
 * if you create a subclass named <code>MyOverlay</code> like this: <br/><br/>
 * <pre>
 * public class MyOverlay extends ItemizedOverlay &lt;MyOverlayItem&gt;...</pre>
 * ... where <code>MyOverlayItem</code> is a subclass of MapMarker, then your implementation of, 
 * say, {@link #createItem(int)} must return a <code>MyOverlayItem</code>. This way, any external 
 * class referencing your <code>ItemizedOverlay</code> can safely cast {@link #getItem(int) getItem(int)} 
 * to <code>MyOverlayItem</code>.<br/>
 */
public abstract class ItemizedOverlay <Item extends MapMarker>
    extends MapOverlay
    implements TapHandler
{


    /**
     * Holds the items built by populate(); positions used elsewhere are mapped into this list
     * through translateIndex.
     */
    public           ArrayList<Item> items;
    private       BoundingBox boundingBox;

    public        int focusedIndex;
    private       int tappedIndex;
    private       int pressedIndex;

    private       boolean drawFocusedOnTop;
    private       int touchSlop;
    private       TrackballGestureDetector swipeTracker;
    private       Integer[] sortedIndices;
    private       Rect     itemBounds;
    private       Drawable defaultMarker;
    private       GestureDetector gestureDetector;
    private       ItemTapGestureListener gestureListener;


    public ItemizedOverlay(Drawable defaultMarker)
    {
        items            = new ArrayList<Item>();
        boundingBox      = new BoundingBox();

        // -1 means "no item" for the focused, tapped and pressed indices.
        focusedIndex     = -1;
        tappedIndex      = -1;
        pressedIndex     = -1;

        drawFocusedOnTop = true;
        touchSlop        = ViewConfiguration.getTouchSlop();
        swipeTracker     = new TrackballGestureDetector();

        // While sortedIndices is null, getItem uses plain list order; populate() fills it.
        sortedIndices    = null;
        itemBounds       = new Rect();
        this.defaultMarker = defaultMarker;
        gestureListener  = new ItemTapGestureListener(this);
        gestureDetector  = new GestureDetector(gestureListener);
    }


    /**
     * Utility method to set a particular flag for an item at an index, while removing it from the
     * previous item.  This is intended to be used to manage the focused and pressed items.
     *
     * @param oldIndex the index of the previous item to remove the flag from.
     * @param newIndex the index of the new item to add the flag to.
     * @param flag     the flag to be added.
     *
     * @return - an integer representing the item that had the flag added to it
     */
    private int setItemFlag(int oldIndex, int newIndex, int flag)
    {
        // The call is a no-op for the same index or an out-of-range new index, and the old index
        // is returned so the caller's field keeps its value. Example: with 5 items, focus 2 and
        // request 7, focus stays 2.
        if (oldIndex == newIndex ||
            newIndex < 0 ||
            newIndex >= items.size())
        {
            return oldIndex;
        }

        // Clear the flag on the old item if oldIndex is valid.
        if (oldIndex >= 0 && oldIndex < items.size())
        {
            // getItem maps through sortedIndices, so both indices here are sorted positions, not
            // raw list indices.
            int flags = getItem (oldIndex).stateFlags;
            // The mask clears only this flag within the low 24 bits. Example: flag 4 gives mask
            // 0xFFFFFB. Bits 24 to 31 are cleared as well.
            flags &= (0xFFFFFF ^ flag);
            getItem (oldIndex).stateFlags = flags;
        }

        // Set the flag on the new item.
        getItem (newIndex).stateFlags |= flag;

        return newIndex;
    }



    /**
     * This static entry point gives callers outside the instance, such as the gesture listener,
     * access to the private hit test.
     */
    public static int indexAtPoint(ItemizedOverlay overlay, MapView mapView, int xScreen, int yScreen)
    {
        return overlay.findItemIndex(mapView, xScreen, yScreen);
    }

    private int findItemIndex(MapView mapView, int xScreen, int yScreen)
    {
        int index = -1;
        Projection projection = mapView.getProjection();
        Point point = new Point();

        // Preliminary check for the focused item.
        if (focusedIndex != -1)
        {
            Item item = getItem(focusedIndex);
            // point is reused as the output of toScreen to avoid an allocation per item.
            point = projection.toScreen(item.getLocation(), point);

            Drawable marker = getMarker(item);
            // Marker bounds are relative to the item's anchor point, so the tap is converted into
            // that frame.
            if (containsPoint (marker, xScreen - point.x, yScreen - point.y))
            {
                return focusedIndex;
            }
        }

        // Check each item on the map to see if The user's tap was inside the drawable associated
        // with it.
        int size = items.size();


        // The scan runs from position 0, which draw paints last (topmost), so the first hit is
        // the visible one. The result is -1 when nothing is hit.
        for (int i = 0; i < size; i++)
        {
            int j = i;

            Item item = getItem(j);
            point = projection.toScreen(item.getLocation(), point);

            Drawable marker = getMarker(item);
            if (containsPoint(marker, xScreen - point.x, yScreen - point.y))
            {
                index = j;
                break;
            }
        }

        return index;
    }

    private Drawable getMarker(Item item)
    {
        int flags = item.stateFlags;
        // getIconForState may return null, so the shared default marker is used in that case.
        Drawable marker = item.getIconForState(flags);
        if (marker == null)
        {
            // Fall back to the default marker and apply the item's state flags to it.
            marker = defaultMarker;
            // The shared default marker's state is overwritten for each item, so it is set right
            // before every use.
            MapMarker.setDrawableState(marker, flags);
        }
        return marker;
    }

    /**
     * Set the focus to the item specified by the item's index.
     *
     * @param pos An integer value indicating the item's position in an arbitrary list
     *            it maintains.
     */
    private void setFocusedIndex(int pos)
    {
        // Flag 4 marks the focused item.
        focusedIndex = setItemFlag(focusedIndex, pos, 4);
    }

    private void drawMarker(Canvas canvas, Point screenPoint, Drawable marker, boolean shadow)
    {
        // itemBounds is a reused field: the marker's anchor-relative bounds are moved to the
        // item's screen position.
        itemBounds.set(marker.getBounds());
        itemBounds.offset(screenPoint.x, screenPoint.y);

        Rect canvasBounds = canvas.getClipBounds();
        if (Rect.intersects(canvasBounds, canvasBounds))
        {
            drawShadow(canvas, marker, screenPoint.x, screenPoint.y, shadow);
        }
    }

    /**
     * Uses setItemFlag to set the state of the selected item. This
     * creates a highlighting effect for points that are tapped on.
     *
     * @param index An integer value indicating the item's position in an arbitrary list
     *              it maintains.
     */
    public static void setTappedIndex(ItemizedOverlay overlay, int index)
    {
        // Flag 2 marks the pressed item. The index changes only if it is valid and different from
        // the current one.
        overlay.pressedIndex = overlay.setItemFlag(overlay.pressedIndex, index, 2);

        
    }

    /**
     * Utility for checking whether an item's marker contains the coordinates
     * of the point a user tapped in relation to the item's marker.
     *
     * @param marker  The {@link android.graphics.drawable.Drawable Drawable}
     *                of each item.
     * @param hitTestX The x coordinate of the user's tap.
     * @param hitTestY The y coordinate of the user's tap.
     *
     * @return The Boolean value indicating whether <code>marker</code>'
     *         bounding region contains the point at <code>hitTestX, hitTestY</code>.
     */
    private boolean containsPoint(Drawable marker,
                                  int hitTestX,
                                  int hitTestY)
    {
        // copyBounds() returns a new Rect, so the inset below leaves the drawable's own bounds
        // untouched.
        Rect markerBounds = marker.copyBounds();
        // Half the slop is added on each side. Example: touchSlop 16 widens the hit area by 8
        // pixels all round.
        int halfSlop = touchSlop >> 1;
        markerBounds.inset(-halfSlop,
                           -halfSlop);
        return markerBounds.contains(hitTestX,
                                     hitTestY);
    }


    //============================================================================================
    // PUBLIC ABSTRACT METHODS
    //============================================================================================

    /**
     * Subclasses must implement this method. It's used to determine the number of items
     * in the overlay.
     *
     * @return An integer value specifying the number of items in the overlay.
     */
    public abstract int size();

    /**
     * Translates a position in sorted order into an index in the item list.
     */
    protected int translateIndex(int index)
    {
        // Maps a sorted position to a list index. Example: sortedIndices {2, 0, 1} maps position 0
        // to item 2.
        return (sortedIndices != null) ? sortedIndices[index] : index;
    }

    /**
     * Returns a new Item for the given index. This is an internal index,
     * so 0 would create the first item.
     *
     * @param index The index of the item to be created. Must be in the range 0 through {@link #size()}.
     *
     * @return A new Item.
     */
    protected abstract Item createItem(int index);


    //============================================================================================
    // PUBLIC API METHODS, CALLBACK METHODS, AND CONCRETE DELEGATE METHODS
    //============================================================================================

    @Override
    public void destroy()
    {
        clearItems();
    }

    /**
     * Toolkit call: draw this overlay on provided canvas
     */
    @Override
    public void draw(Canvas canvas,
                      MapView mapView,
                      boolean shadow)
    {
        Projection projection = mapView.getProjection();

        // First of all, we need to make sure we are located in a region in which
        // this ItemizedOverlay has some items it can draw. In other words, since this
        // is an overlay that displays a finite set of items, no sense in trying to
        // use valuable system resources on an overlay that isn't displaying any items
        // within the currently registered bounding box.

        Rect canvasBounds = canvas.getClipBounds();
        BoundingBox currentBounds = boundingBox;
        BoundingBox canvasBbox = null;
        boolean contains;

        // The visible area is turned into a geographic box to compare with the items' box from
        // populate().
        canvasBbox = MapUtils.createBoundingBoxFromRect (canvasBounds, mapView);
        // The boxes overlap unless one lies wholly north, south, east or west of the other.
        // upperLeft holds the larger latitude, lowerRight the smaller.
        if ((canvasBbox.upperLeft.latitudeE6 >= currentBounds.lowerRight.latitudeE6 &&
            canvasBbox.lowerRight.latitudeE6 <= currentBounds.upperLeft.latitudeE6 &&
            canvasBbox.upperLeft.longitudeE6 <= currentBounds.lowerRight.longitudeE6 &&
            canvasBbox.lowerRight.longitudeE6 >= currentBounds.upperLeft.longitudeE6 ))

        {
            contains = true;
        }
        else
        {
            contains = false;
        }

        if (contains == true)
        {
            Point screenPoint = new Point();

            int size = items.size();

            // Since the the focused item must always draw on top, do a pass over the visible items
            // and draw each but the focused one.
            for (int i = size - 1; i >= 0; i--)
            {
                // The focused item is skipped here so the second step can paint it above the rest.
                if (focusedIndex != i)
                {
                    Item item = getItem(i);
                    Drawable marker = getMarker(item);
                    projection.toScreen(item.getLocation(), screenPoint);
                    drawMarker(canvas, screenPoint, marker, shadow);
                }
            }

            if (drawFocusedOnTop && focusedIndex != -1)
            {
                // The currently focused item is drawn last so it appears on top.

                Item item = getItem(focusedIndex);
                // screenPoint is reused from the loop; toScreen overwrites it with the focused
                // item's position.
                projection.toScreen(item.getLocation(), screenPoint);
                item = getItem(focusedIndex);
                drawMarker(canvas, screenPoint, getMarker(item), shadow);
            }
        }
    }

    /**
     * Sets the focus to a particular item in the list by examining that list
     * for the given object.
     *
     * @param item An item in the list managed by this instance.
     */
    public void setFocus(Item item)
    {
        int size = size();

        int pos = 0;

        // Matching uses identity (==), not equals, and the result is a sorted position.
        for (int i = 0; i < size; i++)
        {
            if (getItem(i) == item)
            {
                pos = i;
                break;
            }
        }
        setFocusedIndex(pos);
    }

    /**
     * Subclasses must override this method. The default implementation always
     * returns false.
     *
     * @param index      An integer value specifying the index of a particular item
     *                   whose bounding box was hit by a user's tap.
     *
     * @return A Boolean value indicating whether the handler consumed the tap,
     *         i.e., the Boolean return value indicates whether the same event should
     *         not be handle further (true) or whether it should be handled elsewhere
     *         (false).
     *
     */
    protected boolean onTapIndex(int index)
    {
        return false;
    }

    @Override
    public boolean onTapAt(int xScreen,
                           int yScreen,
                           Point point,
                           MapView mapView)
    {
        return false;
    }

    @Override
    public final boolean onKeyEvent(int keyCode, KeyEvent e, com.solviren.android.maps.MapView mapView)
    {
        boolean result = false;
        // Enter or D-pad center acts as a tap on the focused item, but only while that index is in
        // range; all other keys go to the base class.
        if (((keyCode == KeyEvent.KEYCODE_ENTER) ||
            (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) &&
            (focusedIndex >= 0) &&
            (focusedIndex < items.size()))
        {
            result = onTapIndex(focusedIndex);
        }
        else
        {
            result = super.onKeyEvent(keyCode, e, mapView);
        }

        return result;
    }

    /**
     * Generally, subclasses should not override this, but use onTapIndex instead.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e, com.solviren.android.maps.MapView mapView)
    {
        // The listener needs the map view for hit testing, and the view is only known per event,
        // so it is set before each dispatch.
        gestureListener.setMapView(mapView);
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onLongPress(GeoPoint p, com.solviren.android.maps.MapView mapView)
    {
        Projection projection = mapView.getProjection();
        // The geographic press point is projected back to screen pixels because the hit test works
        // in screen space.
        Point point = projection.toScreen(p,
                                          null);
        int index = findItemIndex (mapView, point.x, point.y);
        boolean result;

        if (index >= 0)
        {
            // A long press on an item focuses it, marks it tapped (flag 1) and lets onTapIndex
            // decide whether the event is consumed.
            setFocusedIndex(index);
            tappedIndex = setItemFlag(tappedIndex, index, 1);
            result = onTapIndex(index);
        }
        else
        {
            result = super.onLongPress(p, mapView);
        }

        return result;
    }

    /**
     * Gets the item at the given <code>index</code>.    
     *
     * @param index The position of the item to return. The index is based on how the 
     *              instance of <code>ItemizedOverlay</code> handles the overlay
     *              items internally.
     *
     * @return The overlay item at the given <code>index</code>.
     *
     * @see ItemizedOverlay#size() ItemizedOverlay.size()
     */
    public final Item getItem(int index)
    {
        int translatedIndex = translateIndex(index);
        return items.get(translatedIndex);
    }

    /**
     * Remove all items from this {@link ItemizedOverlay}.
     * <p/>
     * <em>The default implementation clears all the items from this {@link ItemizedOverlay}.
     * Subclasses must call the super implementation</em>
     */
    public void clearItems()
    {
        // The indices are reset because they would otherwise refer to positions that no longer
        // exist.
        focusedIndex = tappedIndex = pressedIndex = -1;
        items.clear();
    }

    @Override
    public final boolean onTap(MotionEvent e, com.solviren.android.maps.MapView mapView)
    {
        // Every event is fed to the tracker so it can tell a scroll from a tap.
        swipeTracker.onTouchEvent(e);

        if (swipeTracker.isScrolling())
        {
            // A scroll to the left moves focus back, otherwise focus moves forward. setItemFlag
            // ignores steps past either end. Example: focus -1 plus 1 gives 0, the first item; 0
            // minus 1 stays at 0.
            if (swipeTracker.getLastX() < 0)
            {
                setFocusedIndex(focusedIndex - 1);
            }
            else
            {
                setFocusedIndex(focusedIndex + 1);
            }
        }
        else if (swipeTracker.isTapPending())
        {
            // A pending tap goes to the focused item, which may be -1 when nothing is focused.
            return onTapIndex(focusedIndex);
        }

        return super.onTap(e, mapView);
    }
    
    
    /**
     * Creates the items via {@link #createItem(int)}, computes the bounding box of their
     * locations, resets the focused, tapped and pressed indices and sorts the items.
     */
    protected final void populate()
    {
        // Coordinates are in degrees times 1,000,000. Each bound starts at the opposite extreme,
        // so the first item sets all four. Example: -90000000 is -90 degrees.
        int maxLat = -90000000;
        int minLat = 90000000;
        int maxLng = -180000000;
        int minLng = 180000000;

        // Populate the list with items and simultaneously calculate the bounding box
        // for those items.

        int size = size();
        // The list is rebuilt from createItem() each time, so repeated populate() calls do not
        // duplicate items.
        items.clear();
        items.ensureCapacity(size);

        for (int i = 0; i < size; i++)
        {
            Item item = createItem(i);

            GeoPoint coords = item.getLocation();
            maxLat = (coords.latitudeE6 > maxLat) ? coords.latitudeE6 : maxLat;
            minLat = (coords.latitudeE6 < minLat) ? coords.latitudeE6 : minLat;

            maxLng = (coords.longitudeE6 > maxLng) ? coords.longitudeE6 : maxLng;
            minLng = (coords.longitudeE6 < minLng) ? coords.longitudeE6 : minLng;

            item.getIconForState(0);
            item.stateFlags = 0;

            items.add(item);
        }

        // upperLeft is (max lat, min lng) and lowerRight is (min lat, max lng). Example: items at
        // 40°N 75°W and 42°N 73°W give upperLeft (42000000, -75000000) and lowerRight (40000000,
        // -73000000).
        boundingBox.upperLeft = new GeoPoint(maxLat, minLng);
        boundingBox.lowerRight = new GeoPoint(minLat, maxLng);

        // Positions may now point at different items, so every index is reset.
        focusedIndex = tappedIndex = pressedIndex = -1;


        // An identity permutation is built first and then sorted by z-index; translateIndex reads
        // it afterwards.
        sortedIndices = new Integer[size];
        // Sort our items by Z-order.
        for (int i = 0; i < size; i++)
        {
            sortedIndices[i] = i;
        }

        Arrays.sort(sortedIndices, new ZIndexComparator(this));
    }


}
