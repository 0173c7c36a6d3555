/*
 * Handles the JSON reply of a property search. onSuccess keeps the reply in MapHelper, reads the
 * total and page counts into MapHelper, and reports them to mapCallback. It then fills
 * MapHelper.resultsOverlay with one PropertyItem per listing that has a usable latitude and adds
 * the overlay to the map. searchType picks which empty-result message appears, and offset decides
 * whether a LoginTask runs afterwards. The status label is refreshed on finish, on failure and on
 * success.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.PropertyItem;
import com.zalvodex.remaxpros.R;
import com.zalvodex.remaxpros.ResultsOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PropertySearchCallback extends JsonResponseHandler {
	/**
	 * Checked after a successful listing load; at or below 10000 a LoginTask is run.
	 */
	private int offset;
	/**
	 * Receives the result counts and is also cast to Context, for resources and for each
	 * PropertyItem, so it must be a Context.
	 */
	private MapEventListener mapCallback;
	/**
	 * Its prefix (snap, alert, book, save) picks the empty-result message; "search" or an empty
	 * type gets the no-results messages on failure and on an empty listing array.
	 */
	private String searchType;
	private MapViewActivity activity;

	public PropertySearchCallback(MapViewActivity mapViewActivity, String type, MapEventListener mapEventListener, int offset) {
		super();
		activity = mapViewActivity;
		searchType = type;
		mapCallback = mapEventListener;
		this.offset = offset;
	}

	@Override
	public final void onFinish() {
		activity.updateStatusLabel();
		Log.e("GET", "onFinish");
		super.onFinish();
	}

	@Override
	public final void onFailure(Throwable e, String errorResponse) {
		if(activity != null) {
			activity.updateStatusLabel();
		}	
		Log.e("GET", "onFailure - " + errorResponse);
		// A failure shows the connection message only when it came with an exception.
		if (e != null && (searchType == "search" || searchType == "")) {
			activity.showToast("No Results Found. Please check your wireless connection and try again.", false);
			activity.showStatus("No Results Found. Please check your wireless connection and try again.", false);
		}
		super.onFailure(e, errorResponse);
	}

	@Override
	public final void onSuccessArray(JSONArray json) {
		// An array reply is only stored in MapHelper.jsonResults; no pins are drawn from it.
		Log.e("UNEXPECTED RESPONSE!!", "GET.onSuccess - JSONArray");
		MapHelper.jsonResults = json;
		activity.updateStatusLabel();
	}

	@Override
	public final void onSuccess(JSONObject json) {
		Log.i("GET", "onSuccess - JSONObject");
		// The whole reply is kept in MapHelper.jsonSearchResponse before any parsing.
		MapHelper.jsonSearchResponse = json;
		try {						
			// Old balloons are hidden and pins removed before parsing, so a reply without Listings
			// leaves no old results shown.
			if(MapHelper.resultsOverlay != null) MapHelper.resultsOverlay.hideAllBalloons();
			if (activity != null) MapViewActivity.removeAllPushpins(activity);	

			if (MapHelper.jsonSearchResponse.has("Summary") && MapHelper.jsonSearchResponse.getJSONObject("Summary").has("TotalCount")) {
				Log.i("SEARCH_SUMMARY", MapHelper.jsonSearchResponse.getJSONObject("Summary").toString(4));
				// The "0" prefix makes an empty count parse as 0, after any "[TotalCount]" text is
				// stripped; e.g. "25" becomes "025", which parses as 25, and "[TotalCount]"
				// becomes "0". A non-numeric count such as "-5" throws NumberFormatException,
				// which the JSONException handler does not catch.
				MapHelper.totalResultCount = Integer.parseInt("0" + MapHelper.jsonSearchResponse.getJSONObject("Summary").get("TotalCount").toString().replace("[TotalCount]", ""), 10);
				// Count is read with no has check, so a Summary that has TotalCount but no Count
				// throws JSONException and skips all the listing parsing below.
				MapHelper.pageResultCount = Integer.parseInt("0" + MapHelper.jsonSearchResponse.getJSONObject("Summary").get("Count").toString().replace("[Count]", ""), 10);
				mapCallback.onPositionChanged(MapHelper.totalResultCount, MapHelper.pageResultCount);
			}

			if (MapHelper.jsonSearchResponse.has("Listings")) {										
				MapHelper.jsonListings = MapHelper.jsonSearchResponse.getJSONArray("Listings");																			

				if (activity.getOverlays() != null) {															
					if (MapHelper.resultsOverlay.getItemCount() > 0) Log.e("mapOverlays", "ALREADY CONTAINS POINTS!");
					// If the overlay is no longer among the map's overlays, a fresh green-pin
					// overlay with a balloon click handler replaces the shared one before items
					// are added.
					if (!activity.getOverlays().contains(MapHelper.resultsOverlay)) {
						Log.d("mapOverlays", "MISSING- RE-ADDING IT TO MAPVIEW's OVERLAYS");
						MapHelper.resultsOverlay = new ResultsOverlay<PropertyItem>(((Context) (mapCallback)).getResources().getDrawable(R.drawable.pushpin_green), MapViewActivity.getInstance());
						MapHelper.resultsOverlay.setListener(new BalloonClickHandler(MapViewActivity.getInstance()));
					}
				} else {
					Log.e("mapOverlays", "ERROR: mapOverlays == null");
				}

				// This message is only for plain searches; other types get theirs below, once the
				// overlay turns out empty.
				if (MapHelper.jsonListings.length() <= 0 && (searchType == "search" || searchType == "")) {
					activity.showToast("No Results Found. Please edit your search and tap the 'search' button again.", true);
					activity.showStatus("No Results Found. Please edit your search and tap the 'search' button again.", false);
				}
				Log.w("Loading_" + MapHelper.jsonListings.length(), "Loading_" + MapHelper.jsonListings.length());
				for (int i = 0; i < MapHelper.jsonListings.length(); i++) {
					JSONObject currentProperty = MapHelper.jsonListings.getJSONObject(i);
					// listings without a usable latitude are not placed on the map
					if (currentProperty.getString("Lat") != null && currentProperty.getString("Lat").length() > 5) {																		
						// Degrees become integer microdegrees by truncation; e.g. 43.5 gives
						// 43500000.
						double propLat = Double.valueOf(currentProperty.getString("Lat")) * 1000000;
						double propLng = Double.valueOf(currentProperty.getString("Lon")) * 1000000;										
						GeoPoint propLoc = new GeoPoint((int) propLat, (int) propLng);

						String propertyDescription = MapViewActivity.getJsonString(currentProperty, "Remarks");
						// A non-empty Notes value replaces Remarks as the description.
						if(MapViewActivity.getJsonString(currentProperty, "Notes").length() > 0) propertyDescription = MapViewActivity.getJsonString(currentProperty, "Notes");

						// An empty or missing Br or Ba reads as 0; any other Br must parse as an
						// integer and Ba as a number, or a NumberFormatException escapes the
						// JSONException handler.
						PropertyItem propItem = new PropertyItem((Context) mapCallback, propLoc, MapViewActivity.getJsonString(currentProperty, "Address"), 
								MapViewActivity.getJsonString(currentProperty, "Price"), MapViewActivity.getJsonString(currentProperty, "Ln"), 
								MapViewActivity.getJsonString(currentProperty, "Address"), Integer.parseInt("0" + MapViewActivity.getJsonString(currentProperty, "Br"), 10), 
								Double.parseDouble("0" + MapViewActivity.getJsonString(currentProperty, "Ba")), MapViewActivity.getJsonString(currentProperty, "Bkr"), 
								propertyDescription, MapViewActivity.getJsonString(currentProperty, "Price"));	

						// The index is the listing's position in the Listings array, so it still
						// matches MapHelper.jsonListings when earlier listings were skipped.
						propItem.setIndex(i);
						MapHelper.resultsOverlay.addItem(propItem);										
					}
				}															

				MapHelper.resultsOverlay.closeBalloon();
				activity.updateStatusLabel();

				// The overlay is added to the map only after all items are in it.
				activity.getOverlays().add(MapHelper.resultsOverlay);										
				MapHelper.jsonListings.length();
				// An offset of 10000 or less starts a LoginTask after each successful load.
				if (offset <= 10000) (new LoginTask(MapViewActivity.getInstance(), false)).execute(new String[0]);
				if (activity != null &&activity.getMapView() != null) {
					activity.getMapView().postInvalidateDelayed(500);
					// Empty-overlay messages depend on searchType's prefix; other types show
					// nothing here.
					if (MapHelper.resultsOverlay.getItemCount() <= 0) {
						if (searchType.startsWith("snap")) {
							activity.showSnapNoResults(R.string.snap2view_no_results_message, true);
							activity.showMessageResource(R.string.snap2view_no_results_message, false);
						} else if (searchType.startsWith("alert")) {
							activity.showToast("No alerts were found. Please check back tomorrow for any updates.", true);
							activity.showStatus("No alerts were found. Tap to 'edit' or to 'search' the map right away.", false);										
						} else if (searchType.startsWith("book") || searchType.startsWith("save")) {
							activity.showToast("You don't have any saved properties yet. Press the search icon!", true);												
							activity.showStatus("No saved listings found. TAP to 'edit' or to 'search' the map right away.", false);										
						}
					}
				}
			} else {
				Log.w("UNKNOWN_JSON", "Warning: Unrecognized JSON Encountered. Access using MapLoader.getLastJSON()");
			}
			if(activity != null) activity.getMapActionBar().resetActionButtons();
		} catch (JSONException jsex) {
			Log.e("JSON_ERROR", jsex.getMessage());
			jsex.printStackTrace();
		}
		// Runs after a JSONException too, so the label is refreshed on every path through
		// onSuccess that does not throw.
		if(activity != null) {
			activity.updateStatusLabel();
		}	
	}
}
