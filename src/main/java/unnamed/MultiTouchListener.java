/*
 * Callbacks from MultiTouchDetector: pointer positions for each event, and the end of a gesture.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

public interface MultiTouchListener {

    public boolean onMultiTouch(MotionEvent event, MultiTouchDetector detector, PointF[] points);
    public boolean onMultiTouchEnd();
}
