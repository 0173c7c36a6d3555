/*
 * Handles the JSON reply of a place lookup typed on the map screen. The raw reply is stored first.
 * Up to ten places that have coordinates and a name longer than one character become PlaceItems in
 * the shared static list PlacesApi.results, and their names become the rows of an "Available
 * Matches" picker. MatchSelectListener reads the picked place back from that list by row index. On
 * failure, or when a request finishes with the list still empty, the no-results message is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeocodeCallback extends JsonResponseHandler {
	/**
	 * Package-visible so MatchSelectListener can reach the map screen through this callback.
	 */
	final MapViewActivity activity;

	public GeocodeCallback(MapViewActivity mapActivity) {
		super();
		activity = mapActivity;		
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		// Checks the shared PlacesApi.results list that onSuccess fills, not the reply itself.
		if (PlacesApi.results.isEmpty()) activity.showMessageResource(R.string.no_results_google_map_find, false);
	}

	@Override
	public final void onFailure(Throwable e, String errorResponse) {
		super.onFailure(e, errorResponse);
		// A failed request shows the same no-results message as a reply with no usable places.
		activity.showMessageResource(R.string.no_results_google_map_find, false);
	}

	@Override
	public final void onSuccess(JSONObject json) {
		Log.i("searchButton.Click", "onSuccess - JSONObject");
		try {
			// The raw reply is stored before any parsing, so it is kept even when the parsing
			// below throws.
			PlacesApi.storeLastJson(json);
			// A status other than OK is only logged; parsing still goes on with whatever results
			// are present.
			if (json.has("status") && !"OK".equals(json.getString("status").trim())) Log.e("GEOCODER_ERROR", "Google Response: " + json.getString("status"));

			if (json.has("results")) {
				JSONArray jsonPlaces = json.getJSONArray("results");
				Log.w("searchButton.Click", "** results ** ~ jsPlaces.length(): " + jsonPlaces.length());

				JSONObject currentPlace = null;
				String placeName = "";
				String placeVicinity = "";
				JSONObject jsPlaceLocation = null;
				GeoPoint gpPlaceLocation = null;
				List<String> listTitles = new ArrayList<String>();
				// only the first ten places are offered
				for (int i = 0; i < 10 && i < jsonPlaces.length(); i++) {
					currentPlace = jsonPlaces.getJSONObject(i);
					if (currentPlace.has("geometry") && currentPlace.getJSONObject("geometry").has("location")) {

						jsPlaceLocation = currentPlace.getJSONObject("geometry").getJSONObject("location");
						// The name falls back to formatted_address, then to an empty string, which
						// the length checks below then drop.
						placeName = ((currentPlace.has("name")) ? currentPlace.getString("name") : ((currentPlace.has("formatted_address")) ? currentPlace.getString("formatted_address") : ""));
						placeVicinity = ((currentPlace.has("vicinity") ? currentPlace.getString("vicinity") : ""));
						
						Log.e("GEOMETRY", currentPlace.getJSONObject("geometry").toString());						
						Log.e("Location", jsPlaceLocation.toString());

						// Degrees are scaled to integer microdegrees by truncation toward zero;
						// e.g. lat 12.5 becomes 12500000 and -0.1234567 becomes -123456.
						gpPlaceLocation = new GeoPoint((int) (jsPlaceLocation.getDouble("lat") * 1000000), (int) (jsPlaceLocation.getDouble("lng") * 1000000));
						try {
							// Empty or one-character names get no picker row and are not kept.
							if (placeName.length() > 1) listTitles.add(placeName);
						} catch (Exception e) {
							Log.e("ERROR", "Error: " + e.toString());
							e.printStackTrace();
						}
						// MatchSelectListener looks the picked row up by its position in this
						// list, so it holds exactly the places listed in the picker.
						if (placeName.length() > 1) PlacesApi.results.add(new PlaceItem(gpPlaceLocation, placeName, placeVicinity));
					}
				}

				// The picker appears only when at least one titled place was found; otherwise a
				// help toast and message are shown, and the return skips the progress reset below.
				if (listTitles.size() > 0) {					
					AlertDialog.Builder dlgMatches = new AlertDialog.Builder(activity);
					dlgMatches.setTitle("Available Matches");
					String[] aryTitles = new String[listTitles.size()];
					listTitles.toArray(aryTitles);
					// The listener gets this callback so it can reach the activity field.
					dlgMatches.setItems(aryTitles, new MatchSelectListener(GeocodeCallback.this)).show();
				} else {
					activity.showToast(activity.getText(R.string.help_map_results).toString(), false);
					activity.showMessageResource(R.string.help_map_results, false);
					return;
				}
			} else {
				Log.e("searchButton.Click", "Warning: Unrecognized JSON Encountered. Access using GooglePlaces.getLastJSON()");
			}
			// Reached after the picker is shown or when the reply has no results key; it turns off
			// both title-bar progress indicators and redraws the map after 420 ms.
			activity.setProgressBarIndeterminateVisibility(false);
			activity.setProgressBarVisibility(false);
			activity.getMapView().postInvalidateDelayed(420);
		} catch (Exception e) {
			Log.e("searchButton.Click", e.getMessage());
			e.printStackTrace();
		}
	}
}
