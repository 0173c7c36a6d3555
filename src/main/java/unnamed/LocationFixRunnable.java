/*
 * Runs once the GPS overlay has a fix. It moves itself to the UI thread, stores the fix as the
 * activity's last location, and saves it as both the last map centre and the last location in the
 * app settings. It then centres the map at zoom 16 and, 7.5 s later, runs GpsDisableRunnable to
 * stop following.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.MapViewActivity;

public final class LocationFixRunnable implements Runnable {
	/**
	 * Package-visible so GpsDisableRunnable can reach the map screen.
	 */
	final MapViewActivity activity;

	public LocationFixRunnable(MapViewActivity activity) {
		this.activity = activity; 		
	}

	@Override
	public final void run() {
		// runWhenLocated starts this on a new thread; the map is moved on the UI thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(this);
			return;
		}
		try {									
			GeoPoint location = activity.gpsOverlay.getGeoPoint();
			activity.lastLocation = activity.gpsOverlay.getLastLocation();
			activity.showMessageText("Found your location");
			Log.d("onLocationChanged.UPDATING COORDS", "*** settings.lastmapcenter = " + location.getLatitude() + "," + location.getLongitude());
			// Both settings get the same "lat,lon" text built from the overlay's GeoPoint.
			MainActivity.appSettings.putSetting("settings.lastmapcenter", location.getLatitude() + "," + location.getLongitude());
			MainActivity.appSettings.putSetting("app.lastlocation", location.getLatitude() + "," + location.getLongitude());
			activity.getMapView().getMapController().setCenter(location);
			activity.getMapView().getMapController().setZoom(16);
			activity.getMapView().postDelayed(new GpsDisableRunnable(LocationFixRunnable.this), 7500);
		} catch (Exception lcex) {
			lcex.printStackTrace();
		}
	}
}
