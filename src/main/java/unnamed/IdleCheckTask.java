/*
 * Timer task that watches the map's visible bounds until they stop changing. When two consecutive
 * runs see identical bounds, it clears the overlay's pending flag, cancels itself and posts an
 * IdleRunnable to the map view's thread.
 */
package unnamed;

import java.util.TimerTask;

public final class IdleCheckTask extends TimerTask {
   final PropertyOverlay overlay;

   public IdleCheckTask(PropertyOverlay overlay) {
      super();
      this.overlay = overlay;
   }

   @Override
   public final void run() {
      MapBounds bounds = this.overlay.getViewBounds();
      if(this.overlay.mapBounds.sameAs(bounds)) {
         this.overlay.pending = false;
         this.cancel();
         this.overlay.mapView.post(new IdleRunnable(this));
      }

      // The bounds are stored on every run, so the next run compares against this snapshot.
      this.overlay.mapBounds = bounds;
   }
}
