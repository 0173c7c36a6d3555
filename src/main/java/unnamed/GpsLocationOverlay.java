/*
 * Location overlay that feeds the map screen's shared state. On each fix it decides whether to
 * replace activity.lastLocation; when it does, it marks the screen ready and copies the
 * coordinates into MapHelper.pendingIntent. Provider switches add or remove the gps action-bar
 * item, and disabling the provider also clears lastLocation and the ready flag.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.R;
import com.solviren.android.maps.MapView;
import com.solviren.android.maps.MyLocationOverlay;

public final class GpsLocationOverlay extends MyLocationOverlay {
	private MapViewActivity activity;

	public GpsLocationOverlay(MapViewActivity mapViewActivity, Context context, MapView mapView) {
		super(context, mapView);
		activity = mapViewActivity;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Null fixes are dropped before the base overlay sees them.
		if (location == null) return;
		try {
			super.onLocationChanged(location);
			// accept the new fix if the old one is missing, stale or less accurate
			boolean updateLocation = false;
			if (activity.lastLocation == null) updateLocation = true;
			else {
				// 180000 ms is three minutes; e.g. a stored fix with time t is replaced by any new
				// fix arriving after t+180000 ms, whatever its accuracy.
				if (System.currentTimeMillis() - activity.lastLocation.getTime() > 180000L) updateLocation = true;
				if (!activity.lastLocation.hasAccuracy() && location.hasAccuracy()) updateLocation = true;
				// A lower accuracy value means a tighter radius, so 12 m replaces 30 m. A fix
				// without accuracy never replaces one that has it, unless the stored fix is stale.
				if (activity.lastLocation.hasAccuracy() && location.hasAccuracy() && location.getAccuracy() < activity.lastLocation.getAccuracy()) updateLocation = true;
			}
			if (updateLocation) {
				activity.isReady = true;
				MapHelper.pendingIntent.putExtra("cur.lat", location.getLatitude());
				MapHelper.pendingIntent.putExtra("cur.lon", location.getLongitude());
				activity.lastLocation = location;
				Log.d("LOCATION_ORIENTATION", "Orientation: " + activity.gpsOverlay.heading);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure while updating resets the GPS layer through the activity.
			MapViewActivity.resetGpsLayer(activity);
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		super.onProviderDisabled(provider);
		activity.getMapActionBar().removeActionItem("gps");
		DeviceInfo.locationSupported = true;
		activity.isReady = false;
		activity.lastLocation = null;
	}

	@Override
	public final void onProviderEnabled(String provider) {
		super.onProviderEnabled(provider);
		DeviceInfo.locationSupported = false;	
		if(activity.getMapActionBar().findActionView("gps") == null) {
			activity.getMapActionBar().addActionItem(new ActionBarItem(activity, null, R.drawable.toolbar_64_location, "gps"));
		}	
	}
}
