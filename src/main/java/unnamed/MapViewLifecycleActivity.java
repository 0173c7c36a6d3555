package unnamed;

import android.app.Activity;

import com.solviren.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that keeps the MapViews created in it and passes its lifecycle on to them: tile
 * downloads stop on pause and resume with the activity, memory is flushed when low, and the maps
 * are destroyed with the activity.
 */
public class MapViewLifecycleActivity extends Activity {

	private final List<MapView> mapViews = new ArrayList<MapView>();

	public void registerMapView(MapView mapView) {
		if (!mapViews.contains(mapView)) {
			mapViews.add(mapView);
		}
	}

	public void unregisterMapView(MapView mapView) {
		mapViews.remove(mapView);
	}

	@Override
	protected void onPause() {
		for (MapView mapView : new ArrayList<MapView>(mapViews)) {
			mapView.stopTileDownload();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (MapView mapView : new ArrayList<MapView>(mapViews)) {
			mapView.resumeTiles();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (MapView mapView : new ArrayList<MapView>(mapViews)) {
			mapView.flushMemoryCache();
		}
	}

	@Override
	protected void onDestroy() {
		// destroyMap unregisters the map, so a copy of the list is walked
		for (MapView mapView : new ArrayList<MapView>(mapViews)) {
			mapView.destroyMap();
		}
		super.onDestroy();
	}
}
