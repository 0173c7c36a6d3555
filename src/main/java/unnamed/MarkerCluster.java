/*
 * Group of property items that share one map overlay. addItem collects items and fixes the anchor
 * at the first item's location. overlaps tests the anchor's screen position against a bounds
 * rectangle. createOverlay adds a ClusterOverlay to the map only when the anchor lies within the
 * manager's current view bounds and no overlay exists yet. release removes that overlay and drops
 * the item list. The zoom level is recorded at construction so overlaps can see a later zoom
 * change.
 */
package unnamed;

import android.graphics.Point;

import com.zalvodex.remaxpros.PropertyItem;

import java.util.ArrayList;
import java.util.List;

import mapcluster.ClusterOverlay;

public final class MarkerCluster {
   public List<PropertyItem> items;
   public int zoom;
   public final PropertyOverlay manager;
   private PropertyOverlay owner;
   private GeoPoint anchor;
   private ClusterOverlay overlay;

   public MarkerCluster(PropertyOverlay owner, PropertyOverlay manager) {
      this.owner = owner;
      this.items = new ArrayList<PropertyItem>();
      this.manager = manager;
      this.overlay = null;
      this.zoom = owner.mapView.getZoomLevel();
   }

   public final GeoPoint getAnchor() {
      return this.anchor;
   }

   public final void release() {
      if(this.overlay != null) {
         List<MapOverlay> overlays;
         if((overlays = this.owner.mapView.getOverlays()).contains(this.overlay)) {
            overlays.remove(this.overlay);
         }

         this.overlay = null;
      }

      // After release the list is null, so addItem on a released cluster throws
      // NullPointerException.
      this.items = null;
   }

   public final void addItem(PropertyItem item) {
      // Only the first item sets the anchor; later items never move it.
      if(this.anchor == null) {
         this.anchor = item.getLocation();
      }

      this.items.add(item);
   }

   public final boolean isShown() {
      // The overlay exists only after createOverlay has added it and before release, so calling
      // this outside that window throws NullPointerException.
      return this.overlay.isVisible();
   }

   public final boolean overlaps(MapBounds bounds) {
      boolean visible = false;
      // A cluster with no anchor, meaning no items were added, is never reported as in view.
      if(this.anchor != null) {
         Projection projection = this.owner.mapView.getProjection();
         Point startPoint = projection.toScreen(bounds.start, null);
         Point endPoint = projection.toScreen(bounds.end, null);
         Point anchorPoint = projection.toScreen(this.anchor, null);
         visible = true;
         int margin = 0;
         if(this.zoom != this.owner.mapView.getZoomLevel()) {
            margin = (int)(Math.pow(2.0D, (double)(this.owner.mapView.getZoomLevel() - this.zoom)) * 0.0D);
         }

         // The tests assume start projects to the top-left and end to the bottom-right. The x test
         // is skipped when both corners share an x. Example: corners (0,0) and (480,800) with
         // margin 0 reject an anchor at (500,300), because 500 > 480.
         if(startPoint.x != endPoint.x && (anchorPoint.x + margin < startPoint.x || anchorPoint.x - margin > endPoint.x)) {
            visible = false;
         }

         if(visible && (anchorPoint.y + margin < startPoint.y || anchorPoint.y - margin > endPoint.y)) {
            visible = false;
         }
      }

      return visible;
   }

   public final void createOverlay() {
      // The bounds are checked first, and an existing overlay is never duplicated. The new overlay
      // takes the owner's shadows setting.
      if(this.overlaps(this.manager.getViewBounds()) && this.overlay == null) {
         this.overlay = new ClusterOverlay(null, this, this.owner.shadows, 0.0F);
         this.owner.mapView.getOverlays().add(this.overlay);
      }
   }
}
