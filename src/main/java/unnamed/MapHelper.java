/*
 * Holds map and search state in static fields shared across the app. It also builds the polygon
 * path string sent with map searches. buildPolygonString prefers a pending polygon string, and
 * otherwise encodes polygonPoints as pipe-separated "lat,lng" pairs. Large polygons are thinned
 * and the path is closed with its first point. initialize loads settings, the app id, the agent
 * region and device info on demand. getCityCoordinates uses initialize to pick a default map
 * center for that region.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.PropertyItem;
import com.zalvodex.remaxpros.R;
import com.zalvodex.remaxpros.ResultsOverlay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared map state and helpers for building polygon search paths.
 */
public final class MapHelper {
	public static DeviceInfo deviceInfo;
	public static JSONArray jsonListings;
	public static JSONArray jsonResults;
	public static JSONObject jsonSearchResponse;
	public static ResultsOverlay<PropertyItem> resultsOverlay;
	/** Points of the polygon drawn on the map */
	public static java.util.ArrayList<GeoPoint> polygonPoints = new java.util.ArrayList<GeoPoint>();
	public static java.util.ArrayList<String> recentSearches = new java.util.ArrayList<String>();
	/** Listing IDs saved by the user; updated by the save/delete tasks */
	public static java.util.ArrayList<String> savedListingIds = new java.util.ArrayList<String>();
	public static Intent pendingIntent = new Intent();
	public static MapViewPair mapListener = null;
	/** Parsed from R.string.appid */
	private static int appId = -1;
	/** Agent MLS abbreviation, read from the settings */
	public static String agentRegion = "";
	public static int pageResultCount = -1;
	public static int totalResultCount = -1;
	public static boolean mapEnabled = true;
	public static String pendingPolygon = "";
	public static int defaultZoom = 3;
	public static String searchLocation;
	public static String searchQuery;

	/** Returns the setting stored under map.name */
	public static Object getMapValue(String name) {
		return MainActivity.appSettings.getSetting("map." + name);
	}
	/**
	 * Builds a pipe-separated "lat,lng" path from the polygon points,
	 * thinning large polygons and closing the path with the first point.
	 */
	public static String buildPolygonString() {
		String drawnPoly = "";
		try {
			// A pending polygon string takes precedence and is consumed, so it is returned by only
			// one call.
			if (MapHelper.pendingPolygon.length() > 0) {
				drawnPoly = MapHelper.pendingPolygon;
				MapHelper.pendingPolygon = "";
			}
			else if (MapHelper.polygonPoints == null || MapHelper.polygonPoints.size() < 2) {
				// With fewer than two points, the list is replaced with an empty one and "" is
				// returned.
				MapHelper.polygonPoints = new java.util.ArrayList<GeoPoint>(24);
			}
			else {
				int skipCounter = 0;
				StringBuilder polyPath = new StringBuilder(1024);
				GeoPoint prevPoint = null;
				GeoPoint thisPoint;
				String firstPoint = "";
				int thisLat;
				int thisLng;
				int ptIndex = 0;
				double latDegrees;
				double lngDegrees;
				int skipEveryXPoints = 0;

				// Locks the list object that is current at this moment; clearPolygon swaps in a
				// new list rather than clearing this one.
				synchronized (MapHelper.polygonPoints) {
					// Thinning tiers by point count, e.g. 250 points gives 4, so roughly one point
					// in four is kept.
					if (MapHelper.polygonPoints.size() >= 400) {
						skipEveryXPoints = 8;
					}
					else if (MapHelper.polygonPoints.size() >= 300) {
						skipEveryXPoints = 6;
					}
					else if (MapHelper.polygonPoints.size() >= 200) {
						skipEveryXPoints = 4;
					}
					else if (MapHelper.polygonPoints.size() >= 100) {
						skipEveryXPoints = 2;
					}
					else if (MapHelper.polygonPoints.size() > 0) {
						skipEveryXPoints = 0;
					}
					else {
						skipEveryXPoints = 2;
					}

					Log.w("SKIPPING_POINTS", MapHelper.polygonPoints.size() + " Polygon Points Found! skipEveryXPoints: " + skipEveryXPoints);

					for (ptIndex = 0; ptIndex < MapHelper.polygonPoints.size(); ++ptIndex) {
						thisPoint = MapHelper.polygonPoints.get(ptIndex);
						thisLat = thisPoint.latitudeE6;
						thisLng = thisPoint.longitudeE6;
						// Points are stored as integer micro-degrees, e.g. 39741400 becomes
						// 39.7414.
						latDegrees = (double) thisLat / 1000000;
						lngDegrees = (double) thisLng / 1000000;

						// Latitude is cut to 8 characters and longitude to 10, e.g. -104.049408
						// becomes "-104.04940".
						String lat_lng = MapHelper.formatCoordinate(latDegrees, 8) + "," + MapHelper.formatCoordinate(lngDegrees, 10);

						// && binds tighter than ||, so the first point is always kept and later
						// ones only when they differ from the previous point and the counter is at
						// zero.
						if (prevPoint == null || !prevPoint.equals(thisPoint) && skipCounter == 0) {
							if (firstPoint == "") firstPoint = lat_lng;
							polyPath.append("|");
							polyPath.append(lat_lng);
						}

						// only every skipEveryXPoints-th point is added
						skipCounter++;
						// With skip 4 the counter cycles 0,1,2,3, so indices 0, 4, 8... are
						// candidates; with skip 0 it resets every step and every point is a
						// candidate.
						if (skipCounter >= skipEveryXPoints) skipCounter = 0;

						prevPoint = thisPoint;
					}
					// Closes the ring by repeating the first coordinate, e.g. points A,B,C give
					// "A|B|C|A".
					if (firstPoint.length() > 5) {
						polyPath.append("|");
						polyPath.append(firstPoint);
					}
				}

				// Drops the leading "|" that precedes the first appended coordinate.
				drawnPoly = polyPath.toString().substring(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure yields "" instead of a partial path.
			drawnPoly = "";
		}
		return drawnPoly;
	}
	/**
	 * Truncates the string form of a coordinate to maxLen characters.
	 */
	private static String formatCoordinate(double readout, int maxLen) {
		// Truncates the text without rounding, so precision is lost by character count rather than
		// by decimal places.
		String input = String.valueOf(readout);
		String result = "";
		if ((input != null) & (input.length() > maxLen)) {
			input = input.substring(0, maxLen);
		}
		result += input;
		return result;
	}

	/**
	 * Returns the default map center coordinates for the agent's MLS region.
	 */
	public static String getCityCoordinates(Context context){
		// A region shorter than three characters is taken as not yet loaded.
		if(agentRegion.length() < 3){
			initialize(context);
		}
		// Region codes are compared case-insensitively, top to bottom; appId 17 selects its branch
		// unless an earlier region matched, and anything else gets the last value.
		return "de6".equals(agentRegion.toLowerCase()) ? "39.74140,-104.05353" :
				"de5".equals(agentRegion.toLowerCase()) ? "39.74140,-104.05353" :
				"de4".equals(agentRegion.toLowerCase()) ? "39.74140,-104.05353" :
				"de3".equals(agentRegion.toLowerCase()) ? "39.74140,-104.05353" :
				"de2".equals(agentRegion.toLowerCase()) ? "39.74140,-104.05353" :
				"den".equals(agentRegion.toLowerCase()) ? "39.79950,-104.04940" :
				"chi".equals(agentRegion.toLowerCase()) ? "41.877558,-87.985382" :
				"emc".equals(agentRegion.toLowerCase()) ? "30.448300,-86.195411" :
				"ire".equals(agentRegion.toLowerCase()) ? "40.274056,-104.91729" :
				"lon".equals(agentRegion.toLowerCase()) ? "39.353978,-76.240466" :
				"mrs".equals(agentRegion.toLowerCase()) ? "39.050883,-77.089448" :
				"ppa".equals(agentRegion.toLowerCase()) ? "38.864175,-104.81815" :
				"sax".equals(agentRegion.toLowerCase()) ? "32.954920,-117.07495" :
				(appId == 17 || "sib".equals(agentRegion.toLowerCase())) ? "39.213800,-84.401800" :
				"39.82995,-104.049408";
	}
	public static String getMapValueAsString(String name) {
		// A missing setting produces the text "null" through string concatenation.
		return "" + MainActivity.appSettings.getSetting("map." + name);
	}
	public static void clearPolygon() {
		// Replaces the list instead of clearing it, so a buildPolygonString call already holding
		// the old list finishes with its own points.
		MapHelper.polygonPoints = new java.util.ArrayList<GeoPoint>();
		MapHelper.pendingPolygon = "";
	}

	/** Loads the settings, app id, agent region and device info if not loaded yet */
	public static void initialize(Context context) {
		try {
			if (MainActivity.appSettings == null) {
				MainActivity.appSettings = new SettingsDatabase(context);
			}

			// Reloads when either value is missing; the region falls back from Agent.mls to
			// Original.mls.
			if (MapHelper.appId < 0 || MapHelper.agentRegion.length() < 3) {
				// A non-numeric app id throws here, is caught below, and device info is then not
				// created on this call.
				MapHelper.appId = Integer.parseInt(context.getResources().getString(R.string.appid), 10);
				MapHelper.agentRegion = MainActivity.appSettings.getSettingOrDefault("Agent.mls", MainActivity.appSettings.getSetting("Original.mls"));
			}
			if (MapHelper.deviceInfo == null) {
				MapHelper.deviceInfo = new DeviceInfo(context);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("searchButton.Click", e.toString());
		}
	}
	/**
	 * Stores the listing ID under map.currentlistingid.
	 */
	public static void setCurrentListingId(String listingID) {
		MainActivity.appSettings.updateSetting("map." + "currentlistingid", listingID);
	}
}
