/*
 * Handles a pick in the geocode match dialog. idx indexes PlacesApi.results, which GeocodeCallback
 * fills in the same order as the dialog rows. It centres the map on the chosen place, resets
 * paging and the drawn polygon, saves the map bounds, and starts a property search there.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.MapViewActivity;

final class MatchSelectListener implements DialogInterface.OnClickListener {
	private GeocodeCallback parent;

	MatchSelectListener(GeocodeCallback geocodeCallback) {
		parent = geocodeCallback;
	}

	@Override
	public final void onClick(DialogInterface dlg, int idx) {
		parent.activity.showStatus("Located " + PlacesApi.results.get(idx).name, false);
		try {
			// Paging restarts and any drawn polygon is cleared, so the new search starts from the
			// first page over the moved map.
			MobileServicesApi.resetPageNum();
			MapHelper.clearPolygon();
			parent.activity.getMapController().setCenter(PlacesApi.results.get(idx).point);
			MainActivity.appSettings.putSetting("prop.Bounds", parent.activity.getBoundsString() + "");
			if (dlg != null) dlg.dismiss();
			String sUrl = MobileServicesApi.buildSearchUrlSafe(MapViewActivity.getInstance());
			Log.d("AUTO-SEARCH-AFTERFIND", "searchurl: " + sUrl);
			MapViewActivity.sendHttpGet(sUrl, "search", MapViewActivity.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
