/*
 * Linear layout that holds a map balloon's content. It narrows the width measure spec it is given
 * to at most 278dp before measuring, and logs its layout, measure and window-visibility callbacks.
 * Each override passes the call on to LinearLayout after logging.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

final class BalloonLayout extends LinearLayout {
   private float density;

   public BalloonLayout(BalloonOverlayView owner, Context context) {
      super(context);
      // Density is read once here, so the pixel cap in onMeasure uses the density the context had
      // at construction.
      this.density = context.getResources().getDisplayMetrics().density;
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      Log.w("BALLOON_OVERLAY", "POSITION: " + left + " " + top + " " + right + " " + bottom);
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Only the size is reduced and the parent's mode is kept. Example at density 2.0: the cap is
      // (int)(556 + 0.5) = 556px, so an offered 800px becomes 556 while an offered 400px stays
      // 400.
      int mode = MeasureSpec.getMode(widthMeasureSpec);
      // Caps the balloon width at 278dp.
      int cappedWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), (int)(278.0F * this.density + 0.5F)), mode);
      Log.w("BALLOON_OVERLAY", "onMeasure triggered: " + widthMeasureSpec + " x height: " + heightMeasureSpec);
      super.onMeasure(cappedWidthSpec, heightMeasureSpec);
   }

   @Override
   protected final void onWindowVisibilityChanged(int visibility) {
      Log.w("BALLOON_OVERLAY", "visibility changed: " + visibility);
      super.onWindowVisibilityChanged(visibility);
   }
}
