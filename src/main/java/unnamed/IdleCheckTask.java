package unnamed;

import java.util.TimerTask;

/**
 * Timer task that waits for the map to settle. When two successive runs see the same bounds, it
 * clears refreshPending and cancels itself.
 */
public final class IdleCheckTask extends TimerTask {
   final PropertyOverlay mapView;

   public IdleCheckTask(PropertyOverlay mapView) {
      super();
      this.mapView = mapView;
   }

   @Override
   public final void run() {
      MapBounds bounds = this.mapView.getViewBounds();
      if(this.mapView.mapBounds.sameAs(bounds)) {
         this.mapView.pending = false;
         this.cancel();
         this.mapView.mapView.post(new IdleRunnable(this));
      }

      // Stored so the next run compares against this check's bounds.
      this.mapView.mapBounds = bounds;
   }
}
