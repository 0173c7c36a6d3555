/*
 * Delayed task posted by LocationFixRunnable. If GPS is still active, it stops the location
 * overlay from following and pulsing and sets the gps action-bar button back to its normal
 * background.
 */
package unnamed;

import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.R;

final class GpsDisableRunnable implements Runnable {
    private LocationFixRunnable owner;

    GpsDisableRunnable(LocationFixRunnable locationFixRunnable) {
        owner = locationFixRunnable;
    }

    @Override
    public final void run() {
        Log.d("AUTO-DISABLE GPS", "GPS Delayed Switch");
        if(MapViewActivity.isGpsActive(owner.activity)) {							
            owner.activity.gpsOverlay.setFollowLocation(false);
            owner.activity.gpsOverlay.setPulseEnabled(false);
            owner.activity.getMapActionBar().setButtonBackground("gps", R.drawable.actionbar_btn);
        }
    }
}
