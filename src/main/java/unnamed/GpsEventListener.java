/*
 * Tracks whether the map screen has a usable fix by setting MapViewActivity.isReady from GPS
 * status events. A first-fix event sets it. On each satellite-status event, the age of the
 * activity's last location decides the flag: fixes younger than 20 seconds keep it true and older
 * ones clear it. Started and stopped events are only logged.
 */
package unnamed;

import android.location.GpsStatus;
import android.os.SystemClock;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;

public final class GpsEventListener implements GpsStatus.Listener
{
    private MapViewActivity mapActivity;

    public GpsEventListener(MapViewActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public final void onGpsStatusChanged(int gpsStatus) {
        Log.w("GPS EVENT", "onGpsStatusChanged STARTING");
        switch(gpsStatus) {
        default:
            break;
        case GpsStatus.GPS_EVENT_STARTED:
            Log.i("GPS", "Started!");
            break;
        case GpsStatus.GPS_EVENT_STOPPED:
            Log.i("GPS", "Stopped");
            break;
        case GpsStatus.GPS_EVENT_FIRST_FIX:
            Log.i("GPS", "First Fix/ Refix");
            mapActivity.isReady = true;
            break;
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            // With no location yet, readiness is left unchanged.
            if (mapActivity.lastLocation != null)
            {
                // Nanoseconds are divided down to milliseconds to match
                // SystemClock.elapsedRealtime; a fix at 100000 ms read at 115000 ms is 15000 ms
                // old and counts as current.
                if ((SystemClock.elapsedRealtime() - mapActivity.lastLocation.getElapsedRealtimeNanos() / 1000000L) < 20000L)
                {
                    if(!mapActivity.isReady)
                        Log.i("GPS", "Fix Acquired");
                    mapActivity.isReady = true;
                    break;
                }
                if(MapViewActivity.isGpsActive(mapActivity))
                {
                    Log.i("GPS", "Fix Lost (expired)");
                } else
                {
                    Log.d("LocationSvcs", "");
                }
                mapActivity.isReady = false;
            }
            break;
        }
    }

}
