/*
 * Groups property items into screen-space clusters for a map view. addItem keeps items inside the
 * current view bounds and attaches each one to the newest cluster whose anchor lies within
 * GRID_SIZE pixels, or else starts a new cluster. Items outside the bounds are parked in outside
 * until regroupItems retries them. selectItem breaks up and rebuilds clusters made at another zoom
 * level, and scheduleRefresh starts a repeating timer task once the visible bounds change.
 * mapBounds holds the bounds last seen; isItemInBounds and scheduleRefresh both set it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.zalvodex.remaxpros.PropertyItem;
import com.solviren.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PropertyOverlay {
    public  MapBounds mapBounds;
    public  MapView mapView;
    private static Paint reticle;
    public Bitmap icon;
    public boolean pending;
    public List<PropertyOverlay> shadows;
    public Bitmap shadow;
    // Items in view, their clusters, and items outside the view (grouped again by regroupItems).
    public List<PropertyItem> items = new ArrayList<>();
    public List<MarkerCluster> clusters = new ArrayList<>();
    public List<PropertyItem> outside = new ArrayList<>();
    // Screen pixels either side of a cluster's anchor that an item may lie within to join it (a pin's width).
    private static final int GRID_SIZE = 32;

    /**
     * The radius is a tenth of the view's shorter side, and the crosshair lines reach 5 px beyond
     * the circle on each side. For a 480x800 view: radius 48, size 106, lines from point-53 to
     * point+53. The dashed paint is created once and shared by every instance.
     */
    public static void drawReticle(Canvas canvas, View view, Point point) {
        int radius = Math.min(view.getWidth(), view.getHeight()) / 10;
        int size = radius * 2 + 10;
        int left = point.x - (size >> 1);
        int top = point.y - (size >> 1);
        if (reticle == null) {
            reticle = new Paint(Paint.ANTI_ALIAS_FLAG);
            reticle.setDither(true);
            reticle.setStyle(Paint.Style.STROKE);
            reticle.setColor(Color.GRAY);
            reticle.setStrokeWidth(1.0f);
            reticle.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f));
        }
        canvas.drawCircle((float) point.x, (float) point.y, (float) radius, reticle);
        canvas.drawLine((float) point.x, (float) top, (float) point.x, (float) (top + size), reticle);
        canvas.drawLine((float) left, (float) point.y, (float) (left + size), (float) point.y, reticle);
    }

    public void addItem(PropertyItem item) {
        // Besides answering, isItemInBounds stores the current view bounds in mapBounds.
        if (!isItemInBounds(item)) {
            this.outside.add(item);
            return;
        }
        this.items.add(item);
        int size = this.clusters.size();
        Projection projection = this.mapView.getProjection();
        // The item's screen position is computed once. Each anchor is projected on every call, so
        // the grouping follows the current projection.
        Point location = projection.toScreen(item.getLocation(), null);
        for (int i = size - 1; i >= 0; i--) {
            MarkerCluster cluster = this.clusters.get(i);
            GeoPoint anchor = cluster.getAnchor();
            if (anchor != null) {
                Point anchorPoint = projection.toScreen(anchor, null);
                // An inclusive square test: an anchor at (100,100) accepts items with x and y both
                // in 68..132. Clusters are tried newest first, and the first match wins.
                if (location.x >= anchorPoint.x - GRID_SIZE && location.x <= anchorPoint.x + GRID_SIZE && location.y >= anchorPoint.y - GRID_SIZE && location.y <= anchorPoint.y + GRID_SIZE) {
                    cluster.addItem(item);
                    return;
                }
            }
        }
        // Reached when no cluster anchor is close enough, or no cluster has an anchor.
        addNewCluster(item);
    }

    public void addItems(List<PropertyItem> list) {
        // Adds from last to first, then retries the parked outside items against the current
        // bounds.
        for (int i = list.size() - 1; i >= 0; i--) {
            addItem(list.get(i));
        }
        regroupItems();
    }

    public void addNewCluster(PropertyItem item) {
        MarkerCluster cluster = new MarkerCluster(this, this);
        cluster.addItem(item);
        this.clusters.add(cluster);
    }

    public Point getAnchorPoint() {
        return null;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public List<MarkerCluster> getItemsInBounds() {
        MapBounds bounds = getViewBounds();
        ArrayList<MarkerCluster> inBounds = new ArrayList<>();
        int i = 0;
        // Keeps the clusters that report an overlap with the view bounds, in list order.
        while (i < this.clusters.size()) {
            MarkerCluster cluster = this.clusters.get(i);
            if (cluster.overlaps(bounds)) {
                inBounds.add(cluster);
            }
            i++;
        }
        return inBounds;
    }

    public MapBounds getViewBounds() {
        Projection projection = this.mapView.getProjection();
        // Bounds run from the geo point under the top-left pixel to the one under the bottom-right
        // pixel. isItemInBounds relies on this: start has the higher latitude and end the higher
        // longitude.
        return new MapBounds(projection.toGeoPoint(0, 0), projection.toGeoPoint(this.mapView.getWidth(), this.mapView.getHeight()));
    }

    public int getZIndex() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public Bitmap getShadow() {
        return this.shadow;
    }

    public boolean isItemInBounds(PropertyItem item) {
        boolean inBounds = false;
        this.mapBounds = getViewBounds();
        MapBounds bounds = this.mapBounds;
        GeoPoint loc = item.getLocation();
        // All comparisons are inclusive and in microdegrees. Latitude must lie between end and
        // start, and longitude between start and end. A null location counts as outside.
        if (loc != null && loc.latitudeE6 <= bounds.start.latitudeE6 && loc.latitudeE6 >= bounds.end.latitudeE6 && loc.longitudeE6 >= bounds.start.longitudeE6 && loc.longitudeE6 <= bounds.end.longitudeE6) {
            inBounds = true;
        }
        return inBounds;
    }

    public void refreshItems() {
        for (int i = 0; i < this.clusters.size(); i++) {
            this.clusters.get(i).createOverlay();
        }
    }

    public void regroupItems() {
        if (this.outside.size() != 0) {
            // The parked list is copied and cleared first because addItem appends still-invisible
            // items back onto outside. Looping over outside directly would keep meeting those
            // items again.
            ArrayList tmp = new ArrayList();
            tmp.addAll(this.outside);
            this.outside.clear();
            for (int i = 0; i < tmp.size(); i++) {
                addItem((PropertyItem) tmp.get(i));
            }
        }
    }

    public void scheduleRefresh() {
        if (!this.pending) {
            MapBounds current = getViewBounds();
            // Needs mapBounds already set by an earlier isItemInBounds or scheduleRefresh call.
            if (!this.mapBounds.sameAs(current)) {
                // While pending is true, no further timer is started here. The daemon timer runs
                // IdleCheckTask every 500 ms after a 500 ms delay.
                this.pending = true;
                this.mapBounds = current;
                new Timer(true).schedule(new IdleCheckTask(this), 500L, 500L);
            }
        }
    }

    public MarkerCluster selectItem() {
        List<MarkerCluster> inBounds = getItemsInBounds();
        List<PropertyItem> releasedItems = new ArrayList<>();
        int releasedCount = 0;
        for (int i = 0; i < inBounds.size(); i++) {
            MarkerCluster current = inBounds.get(i);
            // A cluster built at a zoom other than the map's current one is broken up. Its items
            // are collected, the cluster is released, and it is removed from clusters.
            int oldZoom = current.zoom;
            if (this.mapView.getZoomLevel() != oldZoom) {
                releasedItems.addAll(current.items);
                current.release();
                releasedCount++;
                for (int j = 0; j < this.clusters.size(); j++) {
                    if (current == this.clusters.get(j)) {
                        this.clusters.remove(j);
                    }
                }
            }
        }
        // The collected items are re-added, so they cluster again at the current zoom and
        // projection. Then every cluster's overlay is recreated.
        addItems(releasedItems);
        refreshItems();
        // Only if at least one cluster was broken up: returns the first cluster that reports
        // isShown, or, if there is none, deselects every in-view item and returns null.
        if (releasedCount > 0) {
            for (int i = 0; i < this.clusters.size(); i++) {
                MarkerCluster shown = this.clusters.get(i);
                if (shown.isShown()) {
                    return shown;
                }
            }
            int i = 0;
            while (i < this.items.size()) {
                this.items.get(i).deselect(false);
                i++;
            }
            return null;
        }
        return null;
    }
}
