/*
 * Queues one recompute request on the line's simplifier handler.
 */
package unnamed;

import com.solviren.android.maps.LineOverlay;

/**
 * Asks the line's simplifier thread to recompute its points.
 */
public final class LinePointsUpdater implements Runnable {
    private final LineOverlay overlay;

    /**
     * The projection is not kept.
     */
    public LinePointsUpdater(LineOverlay overlay, Projection projection) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        LineSimplificationHandler handler = LineOverlay.getSimplifierHandler(overlay);
        if (handler != null) {
            // Dropping any pending request first keeps repeated calls down to one queued
            // recompute; nothing happens while the handler is null.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
