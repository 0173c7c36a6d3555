/*
 * Runs the property-search map screen. onCreate reloads recently visited listings, builds the
 * action bar and the shared results overlay, wires the zoom, pager and search controls, and
 * centers and zooms the map from stored settings. Searches go through runSearch or sendHttpGet,
 * which add either the drawn polygon or the visible bounding box to the query and pass it to
 * MobileServicesApi.getAsync with a PropertySearchCallback; onPositionChanged then turns the
 * result counts into status text and pager button states. State is shared through static fields,
 * mainly the static instance, the drawing overlay and MapHelper fields. onPause saves listings,
 * center and zoom and tears down the GPS layer, while the instance-state callbacks carry zoom and
 * polygon across recreation.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solviren.android.maps.MapView;
import com.solviren.android.maps.MyLocationOverlay;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MapUtils;
import unnamed.MapControlClickListener;
import unnamed.SearchStartRunnable;
import unnamed.SearchEndRunnable;
import unnamed.GeocodeCallback;
import unnamed.StatusLabelUpdater;
import unnamed.MapControlLongClickListener;
import unnamed.PagerClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchButtonClickListener;
import unnamed.GpsLocationOverlay;
import unnamed.LocationFixRunnable;
import unnamed.PropertySearchCallback;
import unnamed.GpsEventListener;
import unnamed.MapViewPair;
import unnamed.DeviceInfo;
import unnamed.MobileServicesApi;
import unnamed.ResponseHandler;
import unnamed.BalloonClickHandler;
import unnamed.MapOverlay;
import unnamed.GeoPoint;
import unnamed.MapViewLifecycleActivity;
import unnamed.MapController;
import unnamed.MapEventListener;
import unnamed.SettingsDatabase;
import unnamed.ImageLoader;
import unnamed.MapHelper;
import unnamed.SearchCounter;
import unnamed.ActionBarItem;

import widget.ActionBar;

public class MapViewActivity extends MapViewLifecycleActivity implements View.OnFocusChangeListener, GestureDetector.OnGestureListener, MapEventListener {
	/**
	 * Set by both the constructor and onCreate, so it holds the most recently constructed
	 * activity. Static helpers such as runSearch and sendHttpGet use it as the Context and to read
	 * the map bounds.
	 */
	private static MapViewActivity instance = null;
    /**
     * Created once per activity and handed out through getGeocodeHandler; it is built with this
     * activity at field initialization.
     */
    private ResponseHandler geocodeHandler = new GeocodeCallback(this);
    private MapController mapController;
    private MapView mapView;
	/**
	 * Static, so it outlives a single activity instance; toggleDrawing treats null as "not
	 * drawing" and non-null as "drawing in progress".
	 */
	private static DrawingOverlay drawingOverlay = null;

	/**
	 * Each listener is built with this activity at field initialization. onCreate attaches one
	 * instance to both the prev and next buttons and another to both zoom buttons.
	 */
	private final View.OnClickListener pagerClickListener = new PagerClickListener(this);
	private final View.OnClickListener zoomClickListener = new MapControlClickListener(this);
	private final View.OnLongClickListener zoomLongClickListener = new MapControlLongClickListener(this);

    private TextView legalLabel;
	private Button zoomInButton;
	private Button zoomOutButton;
	private ImageButton nextPageButton;
	private ImageButton prevPageButton;
	private EditText searchField;
	private Button searchButton;
	private ProgressBar progressBar;
	private ActionBar actionBar = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Last "action" extra seen by handleIntent. It starts as "" so the startsWith test there
	 * always has a string, and it keeps its old value when a later intent has no "action" extra.
	 */
	private String action = "";
	/**
	 * Assigned in onCreate. toggleGps and resetGpsLocationLayer use it to add and remove the GPS
	 * status listener, so it must be set before either runs.
	 */
	public LocationManager locationManager = null;
	public GpsEventListener gpsStatusListener = null;
	public MyLocationOverlay gpsOverlay = null;
	private TextView statusLabel = null;
    public Location lastLocation;
    public long lastTimestamp = 0;
    public boolean isReady = false;

	/**
	 * True from the start of toggleGps's "on" branch until resetGpsLocationLayer finishes;
	 * toggleGps reads it to decide which way to toggle.
	 */
	private boolean gpsActive = false;

	public MapViewActivity() {
		// Runs before onCreate, so the static instance exists before the layout does. The listener
		// pair is created only when none exists yet, so later instances keep the first pair.
		instance = this;

		if (MapHelper.mapListener == null) {
			MapHelper.mapListener = new MapViewPair(this, instance);
		}
	}

	/**
	 * Writes value under "settings." + name and creates the settings database first if needed. It
	 * returns 1 when putSetting returns non-null and -1 otherwise. For example,
	 * setSetting("lastMapZoom", "12") writes key "settings.lastMapZoom"; a null value is stored as
	 * the text "null" because of the + "" concatenation.
	 */
	private int setSetting(String name, String value) {
		int result = -1;

		if (MainActivity.appSettings == null) {
			MainActivity.appSettings = new SettingsDatabase(this);
		}

		String key = "settings." + name;

		if (MainActivity.appSettings.putSetting(key, value + "") != null) {
			result = 1;
		}

		return result;
	}

	public Button getZoomOutButton() {
		return this.zoomOutButton;
	}

	public EditText getSearchField() {
		return this.searchField;
	}

	public static ImageButton getPrevPageButton(MapViewActivity activity) {
		return activity.prevPageButton;
	}

	public ProgressBar getProgressBar() {
		return this.progressBar;
	}

	public TextView getStatusLabel() {
		return this.statusLabel;
	}

	public ResponseHandler getGeocodeHandler() {
		return this.geocodeHandler;
	}

	public static MapViewActivity getInstance() {
		return instance;
	}

	public static MapView getMapView(MapViewActivity activity) {
		return activity.mapView;
	}

	public MapController getMapController() {
		return this.mapController;
	}

	/**
	 * Returns default_value when the prefixed key is absent and the stored value otherwise. Any
	 * exception returns "" instead of the default. For example, onCreate then splits "" and gets a
	 * one-element array holding "", so recentSearches starts with a single empty entry.
	 */
	private String getSetting(String name, String default_value) {
		if (MainActivity.appSettings == null) {
            MainActivity.appSettings = new SettingsDatabase(this);
        }

		try {
			if (!MainActivity.appSettings.hasSetting("settings." + name)) {
                return default_value;
            }

            default_value = MainActivity.appSettings.getSettingOrDefault("settings." + name, default_value);
        } catch (Exception e) {
			Log.e("SQLITE_ERR", e.toString());
			e.printStackTrace();
			default_value = "";
		}

		return default_value;
	}

	/**
	 * Returns "" for a null object or a missing key. Otherwise any JSON type is turned into text
	 * with + "", so the number 3 becomes "3" and JSONObject.NULL becomes "null".
	 */
	public static String getJsonString(JSONObject jsonData, String name) {
		String result = "";
		if (jsonData == null) {
            return result;
        } else if (!jsonData.has(name)) {
			return result;
		}

		try {
			result = jsonData.get(name) + "";
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("getJSONVALUE", "^^^ getJSON(" + name + ") ERROR - NOT FOUND: " + e.toString());
			Log.w("getJSONVALUE", "JSON DATA: \n" + jsonData.toString());
		}

		return result;
	}

    /**
     * Scans MapHelper.jsonSearchResponse's "Listings" array in order and returns the first entry
     * whose trimmed "Ln" equals the trimmed query. The result is null when there is no array or no
     * match. It is also null when a JSONException stops the scan, for example an entry without
     * "Ln". jsonSearchResponse itself must be non-null because has() is called on it.
     */
    public static JSONObject findListing(String QueryString) {
        JSONObject result = null;
        if (MapHelper.jsonSearchResponse.has("Listings")) {
            try {
                JSONArray propListings = MapHelper.jsonSearchResponse.getJSONArray("Listings");
                Log.d("mainwindow", "length" + propListings.length());
                for (int i = 0; i < propListings.length(); i++) {
                    if (propListings.getJSONObject(i).getString("Ln").trim().equals(QueryString.trim())) {
                        result = propListings.getJSONObject(i);
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e("ERROR", e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

	public static ActionBar getActionBar(MapViewActivity activity) {
		return activity.actionBar;
	}

	/**
	 * Detaches the shared results overlay from the map and then empties its items. The overlay
	 * object stays in MapHelper so it can be added again. postInvalidate requests the redraw and
	 * can be called from any thread. A null map (after onDestroy) throws inside the try and is
	 * only logged.
	 */
	public static void removeAllPushpins(MapViewActivity activity) {
		try {
			if (MapHelper.resultsOverlay != null) {
				activity.getOverlays().remove(MapHelper.resultsOverlay);
				Log.e("PRE-remove_MAPOverlays", "MapOverlays().size()=" + activity.getOverlays().size());
				MapHelper.resultsOverlay.clearItems();
				Log.e("POST-remove_MAPOverlays", "MapOverlays().size()=" + activity.getOverlays().size());
				activity.mapView.postInvalidate();
			}
		} catch (Exception e) {
			Log.e("ERROR.RemoveAllPushpins", "RemoveAllPushpins Error: " + e.toString());
		}
	}

	/* Runs the current search query */
	public static void runSearch(MapEventListener callback) {
        // A "cid" setting of at least five characters is required. Without one the sign-up screen
        // is opened through the static instance and the method returns before sending anything or
        // calling setListener.
        String cid = MainActivity.appSettings.getSettingOrDefault("cid","");
        if (cid == null || cid.length() < 5) {
            // no CID yet - ask the user to sign up first
            instance.startActivity(new Intent(instance, SignupPageActivity.class));
            return;
        }

		// The default "?" is one character long, so with no stored query the length test below
		// sends the request.
		String currArgs = MainActivity.appSettings.getSettingOrDefault("app.lastSearchQuery", "?");
		String condensedQueryString = MobileServicesApi.buildSearchUrlSafe(instance);

		if (currArgs.length() < 5 || currArgs != condensedQueryString) {
			try {
				// The query is recorded as the last search before the request goes out, so it
				// stays recorded even if sending throws.
				MainActivity.appSettings.putSetting("app.lastSearchQuery", condensedQueryString);
				sendHttpGet(condensedQueryString, "search", callback);
			} catch (Exception e) {
				e.printStackTrace();
				// The cast requires callback to be a Context; in this class it is the activity
				// itself.
				MapUtils.reportError("MapViewActivity", e.toString(), (Context) callback);
			}
		}
		// Runs whether or not a request was sent; for this activity it schedules a map redraw.
		callback.setListener(callback);
	}

	/* Sends HTTP Requests for Map Functions - mobile search and snap2view requests */
	public static void sendHttpGet(String query, String queryType, MapEventListener callback) {
		Log.w("HC_QUERY_" + queryType, "" + query);
		MapViewActivity activity = null;

        // For a non-activity callback, activity stays null and no search-start UI is posted. That
        // null is passed on to PropertySearchCallback.
        if (callback != null && callback instanceof MapViewActivity) {
			activity = (MapViewActivity)callback;
            activity.runOnUiThread(new SearchStartRunnable(activity));
        }

        // Check 3G, Data, etc - is there a valid connection?
		try {
			// Connectivity problems are only printed; the request is still built and sent.
			MainActivity.checkConnection(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The "0" prefix turns an empty setting into 0; "12" is parsed as "012", which is 12.
		int wid = Integer.parseInt("0" + MainActivity.appSettings.getSetting("wid"), 10);
		
		// Queries under six characters are logged and dropped, including a null searchurl coming
		// from onActivityResult.
		if (query == null || query.length() < 6) {
			Log.e("BAD_HTTP_REQ", "query:" + query + " \t-\tmode:" + queryType);
			return;
		} else {
			// This string decides whether the request is limited by the drawn polygon or by the
			// visible bounding box.
			String modifiedPolygon = MapHelper.buildPolygonString();
			
			// Is it a regular basic run of the mill simple search query?
			if (queryType == "search" || queryType == null || (modifiedPolygon != null && query.toLowerCase().indexOf("polygoncsv") < 0 )) {
				MapHelper.searchQuery = "" + query;

				if (modifiedPolygon != null && modifiedPolygon.length() > 5 && query.toLowerCase().indexOf("polygoncsv") < 0) {
					// The URL-encoded polygon is appended, and every "&bounds" is renamed so only
					// the polygon limits the search. For example, "...&bounds=x" becomes
					// "...&bounds_disabled=x&polygoncsv=...". Encoding turns any '&' inside the
					// polygon into "%26", so the rename cannot touch it.
					query = query.concat("&polygoncsv=" + URLEncoder.encode(modifiedPolygon)).replaceAll("&bounds", "&bounds_disabled");
				} else {
					// only add the bounds if they haven't been
					if (query.toLowerCase().indexOf("&bounds=") < 0) {
						Log.e("ADDING_BOUNDS", "ADDING BOUNDING BOX DATA!!!");

						query = query.concat("&bounds=" + URLEncoder.encode("" + instance.getBoundsString()));
					} else {
						Log.v("MapViewActivity.sendHttpGet", "Bounds already in workingQuery! - Successfully set Search.Bounds prior to Http Get Request Function.. As required.");
					}
				}
			}

			// build the HttpRequest handler object
			ResponseHandler responseHandler = new PropertySearchCallback(activity, queryType,callback,wid);
			MobileServicesApi.getAsync((Context) callback, query, null, responseHandler);
		}
	}

	/* Handles Incoming Intents from onResume() */
	private boolean handleIntent() {
        boolean result = false;

        // Cleared on every call. onResume calls this only while the flag is true, so each time the
        // flag is set the intent is handled once.
        MapHelper.mapEnabled = false;
        try {
            // prefer the pending intent when it carries extras
            Intent loadIntent = this.getIntent();
            // The pending intent replaces the activity's own intent only when it carries at least
            // one extra.
            if (MapHelper.pendingIntent != null && MapHelper.pendingIntent.getExtras().size() > 0) {
                loadIntent = MapHelper.pendingIntent;
            }

			if (loadIntent != null) {
				if (loadIntent.hasExtra("action")) {
                    action = loadIntent.getStringExtra("action");
                    Log.e("^^^CURRENT_ACTION SET ***",action);
				}

                // Snap actions return false before any searchurl is sent. Every other path returns
                // true, even after a caught exception.
                if (action.startsWith("snap")) {
                    return result;
                }

                if (loadIntent.hasExtra("searchurl")) {
                    String urlCommand = loadIntent.getStringExtra("searchurl");
                    // The current action string is used as the query type, so anything other than
                    // "search" or null reaches the polygon branch only under the polygoncsv
                    // condition.
                    sendHttpGet(urlCommand, this.action, this);
                }
			}
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("MapViewActivity", ex.toString());
        }

		result = true;
		return result;
	}

	public static boolean isGpsActive(MapViewActivity activity) {
		return activity.gpsActive;
	}

	public Button getZoomInButton() {
		return this.zoomInButton;
	}

	public static ImageButton getNextPageButton(MapViewActivity activity) {
		return activity.nextPageButton;
	}

	private String saveMapState() {
        String result = "";

		// save current coords and zoom level!
		try {
            Log.e("SAVE_MAP_STATE", "Saved!");
			// Saves the center as "lat,lon" under settings.lastMapCenter and the zoom as text
			// under settings.lastMapZoom. It returns the center string, or "ERROR: " plus the
			// exception text. Callers are onPause and each unconsumed finger lift in onTouchEvent.
			GeoPoint lastLocation = mapView.getCenter();
            result = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
			setSetting("lastMapCenter", result);

			int zoomLevel = mapView.getZoomLevel();
			setSetting("lastMapZoom", zoomLevel + "");

            Log.e("SAVE_MAP_STATE", "Saved!");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("MapViewActivity", ex.toString());
            result = "ERROR: " + ex.toString();
        }

        return result;
	}

	/**
	 * Static wrapper that lets code holding only the activity reference run the private GPS
	 * teardown.
	 */
	public static void resetGpsLayer(MapViewActivity activity) {
		activity.resetGpsLocationLayer();
	}

	private boolean saveVisitedListings() {
        boolean result = true;

		try {
			// Each entry is written with a leading comma and the first character is dropped
			// afterward. For example, ["a","b"] becomes ",a,b" and then "a,b". An empty list
			// stores "", and a list holding one empty entry gives ",", which is stored unchanged
			// because its length is not over 1.
			StringBuilder recentSearchesBuilder = new StringBuilder(256);

			for (int i = 0; i < MapHelper.recentSearches.size(); i++) {
				recentSearchesBuilder.append("," + MapHelper.recentSearches.get(i));
			}

			// strip the leading comma
			String visitedListings = recentSearchesBuilder.toString();
			if (visitedListings.length() > 1) {
				setSetting("visitedlistings", visitedListings.substring(1));
			} else {
				setSetting("visitedlistings", visitedListings);
			}
		} catch (Exception ex) {
			Log.e("saveVisitedListing_ERROR", "Info: " + ex.toString());
            result = false;
        }

        return result;
	}

	private void resetGpsLocationLayer() {
		// Steps run in order: stop following, stop location updates, pause the compass, remove the
		// overlay from the map, then drop the reference. After that the GPS status listener is
		// unregistered. An exception part-way leaves gpsActive true, so the next toggleGps call
		// takes the "off" branch again.
		Log.v("ResetGpsLocationLayer", "START");
		try {
			if (gpsOverlay != null) {
				if (gpsOverlay.isFollowLocation()) {
                    gpsOverlay.setFollowLocation(false);
                }
				if (gpsOverlay.isListening()) {
                    gpsOverlay.stopUpdates();
                }

				if (gpsOverlay.isCompassAvailable()) {
                    gpsOverlay.onPause();
                }

				if (mapView != null && mapView.getOverlays().contains(gpsOverlay)) {
					Log.w("ResetGpsLocationLayer", "FOUND LAYER: TRUE");
					mapView.getOverlays().remove(gpsOverlay);
				} else {
					Log.e("ResetGpsLocationLayer", "DIDN'T FIND LAYER ON MAP!!!");
				}

				gpsOverlay = null;
            }
			if (gpsStatusListener != null) {
				// Needs locationManager, which onCreate assigns.
				locationManager.removeGpsStatusListener(gpsStatusListener);
				gpsStatusListener = null;
			}
			gpsActive = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final MapView getMapView() {
        return this.mapView;
    }

	/**
	 * Returns the visible map area as a bounding box string.
	 */
	final public String getBoundsString() {
        String result = "";
        try {
            // Builds "lat,lon|lat,lon" for the corner at center plus half the spans and the corner
            // at center minus half the spans. Despite the X/Y names, X is latitude. Example:
            // center (40000000, -74000000) E6 with spans 200000 and 300000 gives
            // "40.1,-73.85|39.9,-74.15". Any exception, such as a null map after onDestroy,
            // returns "".
            GeoPoint centerPoint = mapView.getCenter();
            int centerX = centerPoint.latitudeE6;
            int centerY = centerPoint.longitudeE6;
            int spanX = mapView.getLatitudeSpan();
            int spanY = mapView.getLongitudeSpan();
            int[][] boundingBox = new int[2][2];

            boundingBox[0][0] = centerX + (spanX / 2);
            boundingBox[0][1] = centerY + (spanY / 2);

            boundingBox[1][0] = centerX - (spanX / 2);
            boundingBox[1][1] = centerY - (spanY / 2);

            result = boundingBox[0][0] / 1e6 + "," + boundingBox[0][1] / 1e6 + "|" + boundingBox[1][0] / 1e6 + "," + boundingBox[1][1] / 1e6;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

		return result;
	}

	public final List<MapOverlay> getOverlays() {
        List<MapOverlay> result = null;
		// Returns null once onDestroy has cleared mapView; callers such as toggleDrawing then fail
		// inside their own try blocks.
		if (mapView != null) {
            result = mapView.getOverlays();
        }
		return result;
	}

	public final ActionBar getMapActionBar() {
        return this.actionBar;
    }

	/* Draw Polygon */
	public final void toggleDrawing() {
		try {
			// Cancelling the drawing resets the "draw" label, clears the stored polygon and
			// removes the overlay. Starting a drawing labels the button "reset", schedules a
			// redraw in 25 ms and creates a new overlay bound to this map.
			if (drawingOverlay != null) {
				actionBar.setButtonLabel("draw","draw");
				MapHelper.clearPolygon();
				List<MapOverlay> overlays = this.getOverlays();
				overlays.remove(drawingOverlay);
				drawingOverlay = null;
				showStatus(this.getString(R.string.mapDrawingCanceled),false);
			} else {
				actionBar.setButtonLabel("draw","reset");
				mapView.postInvalidateDelayed(25);
				drawingOverlay = new DrawingOverlay(mapView);
				showMessage(R.string.mapDrawingHelpLine);
			}

            // Runs after both branches, so it adds only a newly created overlay; after a cancel
            // the field is null and nothing is added.
            List<MapOverlay> overlays = this.getOverlays();
			if (drawingOverlay != null) overlays.add(drawingOverlay);

			Log.w("BTN_ACTION_DRAW", "Child count: " + actionBar.findActionView("draw").getChildCount());
			
			actionBar.setButtonBackground("draw",R.drawable.actionbar_btn_pressed);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FATAL_BAD_toggleDrawing", "'toggleDrawing'  \t\t" + e.toString());
		}

		Log.d("OVERLAYED", "Successfully added!");
	}

	public final void showMessage(final int stringId) {
        // Shows a string resource in the status bar without stopping the progress indicator.
        showStatus(this.getString(stringId),false);
    }

	// Interface methods
    @Override
    public final void onPositionChanged(int totalSearchCount, int currentPageResultsCount) {
        try {
            // When the server total is missing or zero but the page holds more than one result,
            // the page count stands in for the total.
            if (totalSearchCount <= 0 && currentPageResultsCount > 1) {
                totalSearchCount = currentPageResultsCount;
            }

            // Page number and page size come from settings with the "0" prefix, so absent values
            // parse as 0 and are then clamped: page 0 becomes 1, and any size outside 5–100
            // becomes 30.
            int currPageNum = Integer.parseInt("0" + MainActivity.appSettings.getSetting("Prop.PageNum"), 10);
            int currPageLimit = Integer.parseInt("0" + MainActivity.appSettings.getSetting("Prop.MaxRecs"), 10);

            if (currPageNum <= 0) {
                currPageNum = 1;
            }
            if (currPageLimit < 5 || currPageLimit > 100) {
                currPageLimit = 30;
            }

            // Ceiling division through truncating integer math. Total 95 with limit 30 gives 94/30
            // + 1 = 4 pages, and total 0 gives -1/30 + 1 = 1 page.
            int searchPages = ((totalSearchCount - 1) / currPageLimit) + 1;

            Log.i("Count_Info", "TotalCount: " + totalSearchCount + " currentPageResultsCount: " + currentPageResultsCount + " currPageNum: " + currPageNum + " currPageLimit: " + currPageLimit);

            MapHelper.totalResultCount = totalSearchCount;
            if (totalSearchCount > 0 && totalSearchCount > currPageLimit && searchPages > 1) {
                // pager controls
                showStatus(" Found " + MapHelper.totalResultCount + " Matches.\n Page #" + currPageNum + "/" + searchPages, false);
                Log.i("Pager_IDs", "next: " + nextPageButton.getId() + "\tprev: " + prevPageButton.getId());

                // On page 1 the stored page number is reset, prev is disabled and next is enabled.
                // Later pages enable prev and leave next as it was, until the last-page check
                // below disables next. For example, page 4 of 4 ends with prev on and next off.
                if (currPageNum <= 1) {
                    // first page
                    MobileServicesApi.resetPageNum();
                    prevPageButton.setEnabled(false);
                    nextPageButton.setEnabled(true);
                } else if (currPageNum >= 2) {
                    prevPageButton.setEnabled(true);
                }

                if (currPageNum >= searchPages) {
                    // reached the last page
                    prevPageButton.setEnabled(true);
                    nextPageButton.setEnabled(false);
                }

                // Alpha follows the enabled state: 255 when enabled, 30 when faded.
                if (nextPageButton.isEnabled()) {
                    nextPageButton.setAlpha(255);
                } else {
                    nextPageButton.setAlpha(30);
                }

                if (prevPageButton.isEnabled()) {
                    prevPageButton.setAlpha(255);
                } else {
                    prevPageButton.setAlpha(30);
                }
            } else {
                if (searchPages >= 2) {
                    MobileServicesApi.resetPageNum();
                }

                // disable the pager
                prevPageButton.setEnabled(false);
                nextPageButton.setEnabled(false);

                // A zero or negative total shows the no-results string; otherwise a single-page
                // count is shown with the pager disabled.
                if (totalSearchCount <= 0) {
                    showMessage(R.string.no_results);
                } else {
                    showStatus(" Found " + MapHelper.totalResultCount + " Matches. ", false);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric page setting, is only printed, and the pager
            // keeps its previous state.
            e.printStackTrace();
        }
    }

    public final void showSnapNoResults(int messageId, boolean shortToast) {
        // Always shows the fixed snap2view no-results string as a short message through showToast.
        showToast(getString(R.string.snap2view_no_results_message), true);
	}

    public final void showMessageText(String msg) {
        showStatus(msg, false);
    }

    public final void showToast(String message, boolean shortToast) {
		// The status bar comes first. A toast appears only if showStatus throws, and only for
		// messages of five or more characters; shortToast picks LENGTH_SHORT over LENGTH_LONG.
		try {
			showStatus(message,false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// fall back to a toast when the status bar can't be updated
			if (message != null && message.length() >= 5) {
				if (shortToast) {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/* Toggles the 'where am i?' GPS location layer */
	public final void toggleGps() {
		try {
			// Turning GPS off restores the button background, shows the select-area help and tears
			// the layer down.
			if (gpsActive) {
				showMessage(R.string.help_map_selectarea);
				actionBar.setButtonBackground("gps",R.drawable.actionbar_btn);
				resetGpsLocationLayer();
			} else {
				// Set before setup, so a failure below still leaves the flag true and the next
				// call takes the teardown branch.
				gpsActive = true;
				// notify them it's activated
				actionBar.setButtonBackground("gps",R.drawable.actionbar_btn_pressed);
				actionBar.postInvalidate();

				try {
					// Starts the GPS overlay (which looks for the user's GPS location and displays it on screen)
                    showStatus("Finding position...", true);

					// Setup happens only when no overlay exists. The icon and accuracy circle use
					// alphas of 170 and 50 out of 255. Updates start before the located runnable
					// is registered and before follow mode is turned on.
					if (gpsOverlay == null) {
						gpsOverlay = new GpsLocationOverlay (this,this,mapView);

						Drawable icon = this.getResources().getDrawable(R.drawable.location_marker_blue);
						icon.setAlpha(170);

						gpsOverlay.setLocationIcon(icon,3);

						mapView.setAnimationCacheEnabled(false);
						mapView.setAlwaysDrawnWithCacheEnabled(true);
						
						Paint accuracyStrokePaint = new Paint();
						accuracyStrokePaint.setColor(Color.DKGRAY);
						accuracyStrokePaint.setStrokeWidth(2.0f);
						accuracyStrokePaint.setStyle(Paint.Style.STROKE);
						accuracyStrokePaint.setAntiAlias(true);
						accuracyStrokePaint.setAlpha(170);
	
						Paint accuracyFillPaint = new Paint();
						accuracyFillPaint.setColor(Color.GRAY);
						accuracyFillPaint.setStyle(Paint.Style.FILL);
						accuracyFillPaint.setAntiAlias(true);
						accuracyFillPaint.setAlpha(50);

						gpsOverlay.setPulseEnabled(true);
						gpsOverlay.setAccuracyStrokePaint(accuracyStrokePaint);
						gpsOverlay.setAccuracyFillPaint(accuracyFillPaint);
						gpsOverlay.startUpdates();

						gpsOverlay.runWhenLocated(new LocationFixRunnable(this));

						gpsOverlay.setFollowLocation(true);
						List<MapOverlay> overlays = mapView.getOverlays();
						// The overlay is added to the map's list only after it is fully
						// configured.
						overlays.add(gpsOverlay);

						GpsEventListener gpsListener = new GpsEventListener(this);
						locationManager.addGpsStatusListener(gpsListener);
						// The listener is kept in a field so resetGpsLocationLayer can unregister
						// the same instance.
						gpsStatusListener = gpsListener;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ERROR", e.toString());
		        }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ERROR", ex.toString());
		}
	}

    public final void showMessageResource(int stringId, boolean stopProgress) {
		// stopProgress is passed straight to showStatus.
		showStatus(getString(stringId), stopProgress);
	}

	@Override
	public final void setListener(MapEventListener callback) {
		// Schedules a map redraw 180 ms later.
		mapView.postInvalidateDelayed(180);
	}

	public final void showStatus(String message, boolean stopProgress) {
        // Every status update is posted through runOnUiThread, so callers on other threads go
        // through the UI thread.
        this.runOnUiThread(new StatusLabelUpdater(this, stopProgress, message));
	}

    public final void hideKeyboard() {
        try {
            // With no focused view there is no window token to use, so nothing is done.
            if (this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            Log.e("SOFTKEYBOARD_ERROR", ex.toString());
        }
    }

	/**
	 * Posts the end-of-search update to the UI thread.
	 */
	public final void updateStatusLabel() {
        // Posts SearchEndRunnable with this activity through runOnUiThread.
        this.runOnUiThread(new SearchEndRunnable(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = null;
		
		// Snap2Image Response
		if (resultCode == 37 || requestCode == 37) {
			// take the image data from the result, else from the pending intent
			if (data != null && data.hasExtra("imagedata")) {
				intent = data;
			} else if (MapHelper.pendingIntent != null) {
				intent = MapHelper.pendingIntent;
			}

			if (intent != null && intent.hasExtra("imagedata")) {
				try {
					intent.getByteArrayExtra("imagedata");
					// Missing coordinates default to 0.0, and a value of exactly 0.0 in either one
					// is treated as "no location" and shows the long toast.
					Double lat = intent.getDoubleExtra("cur.lat", 0.0);
					Double lon = intent.getDoubleExtra("cur.lon", 0.0);
					
					if (lat != 0.0 && lon != 0.0) {
						String query = MobileServicesApi.buildSearchUrlSafe(this) + "&Lat=" + lat + "&Lon=" + lon;

						try {
							// Encodes the center and a distance of 1609.34 times
							// MapHelper.defaultZoom. For example, lat 40.0, lon -74.0 and
							// defaultZoom 2 give "40.0,-74.0|>3218.68".
							MapHelper.pendingPolygon = lat + "," + lon + "|>" + (1609.34 * MapHelper.defaultZoom);
							Log.d("POLYGON_NEXT_OVERRIDE", "MapSettings.polygonCsvNEXT: " + MapHelper.pendingPolygon);
							
							showMessageResource(R.string.snap2view_searching_message, true);

							sendHttpGet(query, "snap2view", this);
						} catch (Exception e) {
							e.printStackTrace();
            				MapUtils.reportError("MapViewActivity", e.toString(), this);
						}
					} else {
						Toast.makeText(this, "No Location Info Found! Please adjust your settings and try again.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/* Handle Intent Data */
		if ((data != null && data.hasExtra("searchurl")) ||
            (resultCode == Activity.RESULT_OK && requestCode == 12) ||
            requestCode == 420) {
			// This block does not depend on the image block, so a code-37 result carrying both
			// "imagedata" and "searchurl" sends both a snap2view and a regular search.
			String searchUrl = data.getStringExtra("searchurl");
			
			Log.d("MapViewActivity_onactivityresult", "searchurl: " + searchUrl);

			sendHttpGet(searchUrl, "search", this);
		}
	}

	/* START Map Activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("MapViewActivity", "onCreate Fired");
		super.onCreate(savedInstanceState);

		try {
			// Reassigned here as well as in the constructor, so static helpers use the activity
			// currently being created.
			instance = this;

            // load recently visited listings
            Log.w("VisitedListings", "List: " + getSetting("visitedlistings",""));
            // The loop adds before testing, so it stops after index 200 and keeps at most 201
            // entries.
            String[] visitedListings = getSetting("visitedlistings","").split(",");

            MapHelper.recentSearches = new ArrayList<>(visitedListings.length);
            for (int i = 0; i < visitedListings.length; i++) {
                MapHelper.recentSearches.add(visitedListings[i]);
                if (i >= 200) {
                    break;
                }
            }

			// Window features must be requested before setContentView below, or Android rejects
			// them.
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.requestWindowFeature(Window.FEATURE_PROGRESS);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.map_view);

			if (MapHelper.mapListener == null) {
				MapHelper.mapListener = new MapViewPair(this, this);	
			}
			
			if (MapHelper.deviceInfo == null) {
				MapHelper.deviceInfo = new DeviceInfo(this);
			}

			// Needed by toggleGps and resetGpsLocationLayer to manage the GPS status listener.
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

			mapView = (MapView)findViewById(R.id.mapview);

			if (actionBar == null) {
				actionBar = (ActionBar) findViewById(R.id.actionbar);
				
				// titlebar label
				actionBar.setTitle("");

				// the buttons
				actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_64_settings, "edit"));
				// The item names "draw" and "gps" are the ones toggleDrawing, toggleGps and
				// onStart use to look buttons up.
				actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_64_search, "search"));
				actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_64_draw, "draw"));
				actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_64_listview, "list"));
				// The "gps" item is added only when DeviceInfo.locationSupported is false;
				// onResume starts GPS automatically under the same condition.
				if (!DeviceInfo.locationSupported) {
					actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_64_location, "gps"));
				}

				actionBar.addActionItem(new ActionBarItem(this, null, R.drawable.toolbar_camera_64, "snap"));
			}

			// white background
			mapView.setBackgroundColor(Color.WHITE);
			mapView.setAlwaysDrawnWithCacheEnabled(true);
	
			// initialize the pushpin overlay
			if (MapHelper.resultsOverlay == null) {
				// Static and created once, with the green pushpin and a balloon click handler.
				// onDestroy nulls it, so the next onCreate builds a new one.
				MapHelper.resultsOverlay = new ResultsOverlay<>(getResources().getDrawable(R.drawable.pushpin_green), this);
				MapHelper.resultsOverlay.setListener(new BalloonClickHandler(this));
            }

			searchButton = (Button)findViewById(R.id.searchButton);
			searchField = (EditText)findViewById(R.id.searchQuery);
			// Lets onFocusChange swap the hint out while the field is focused.
			searchField.setOnFocusChangeListener(this);

			legalLabel = (TextView)findViewById(R.id.mapLegal);
			progressBar = (ProgressBar)findViewById(R.id.progressBar);
			statusLabel = (TextView)findViewById(R.id.statusBarLabel);

			prevPageButton = (ImageButton) findViewById(R.id.btnPrevPage);
			nextPageButton = (ImageButton) findViewById(R.id.btnNextPage);

			prevPageButton.setOnClickListener(this.pagerClickListener);
			nextPageButton.setOnClickListener(this.pagerClickListener);
            
            zoomOutButton = (Button)findViewById(R.id.btnZoomOut);
            zoomInButton = (Button)findViewById(R.id.btnZoomIn);

            zoomOutButton.setOnClickListener(zoomClickListener);
            zoomInButton.setOnClickListener(zoomClickListener);
            zoomOutButton.setOnLongClickListener(zoomLongClickListener);
            zoomInButton.setOnLongClickListener(zoomLongClickListener);

            // hide page buttons
			prevPageButton.setAlpha(30);
			nextPageButton.setAlpha(30);

			try {
				mapController = mapView.getMapController();

                // Regions shorter than three characters are replaced from the "Agent.mls" setting,
                // falling back to "Original.mls".
                if (MapHelper.agentRegion.length() < 3) {
                    MapHelper.agentRegion = MainActivity.appSettings.getSettingOrDefault("Agent.mls",MainActivity.appSettings.getSetting("Original.mls"));
                }

                String mls = MapHelper.agentRegion;

                int searchCountTotal = SearchCounter.getTotalSearches();
                String lastMapCenter = MainActivity.appSettings.getSettingOrDefault("Settings.lastMapCenter", MapHelper.getCityCoordinates(this));
                // Zoom text is read with the "0" prefix, so "12" becomes "012", which is 12.
                // Values outside 3–22 fall back to 10.
                int zoomLevel = Integer.parseInt("0" + MainActivity.appSettings.getSettingOrDefault("Settings.lastMapZoom", "10"), 10);

                // load default zoom & map center
                if (zoomLevel < 3 || zoomLevel > 22) { zoomLevel = 10; }

                // first launch or no stored center: fall back to the default city center
                boolean firstRun = searchCountTotal <= 0;
                // With no counted searches, or a stored center under five characters, the city
                // center is used at zoom 9. With at most one search it is also saved and reported.
                if (firstRun || lastMapCenter.length() < 5) {
                    Log.w("FIRST LAUNCH, AUTO GPS", "Started: " + lastMapCenter + " @ " + zoomLevel);

                    lastMapCenter = MapHelper.getCityCoordinates(this);

                    if (searchCountTotal <= 1 && lastMapCenter.length() > 3) {
                        MapUtils.reportError("OVERRIDE DEFAULT MAP CENTER", lastMapCenter + " @ " + zoomLevel, null);
                        setSetting("lastMapCenter", lastMapCenter);
                    }

                    zoomLevel = 9;
                }

                Log.d("INFO_lastMapCenter", "searchCountTotal: " + searchCountTotal + " \t\tmls: " + mls + "\t\tzoomLevel: " + zoomLevel + " \r\n lastMapCenter: " + lastMapCenter);
                Log.e("INFO_lastMapCenter", "searchCountTotal: " + searchCountTotal + " \t\tmls: " + mls + "\t\tzoomLevel: " + zoomLevel + " \r\n lastMapCenter: " + lastMapCenter);
                Log.d("INFO_lastMapCenter", "searchCountTotal: " + searchCountTotal + " \t\tmls: " + mls + "\t\tzoomLevel: " + zoomLevel + " \r\n lastMapCenter: " + lastMapCenter);

                // Only a value containing a comma is parsed, as "lat,lon" into E6 integers;
                // "40.5,-74.25" becomes GeoPoint(40500000, -74250000). A parse failure jumps to
                // the catch, so setZoom is skipped as well.
                if (lastMapCenter.indexOf(",") >= 0) {
                    String[] coordinates = lastMapCenter.split(",");

                    Double x = Double.parseDouble(coordinates[0]);
                    Double y = Double.parseDouble(coordinates[1]);
                    GeoPoint lastGeoPoint = new GeoPoint((int)(x * 1e6), (int)(y * 1e6));
                    mapController.setCenter(lastGeoPoint);
                }

                mapController.setZoom(zoomLevel);
                // The built-in zoom controls are hidden because the custom zoom buttons above
                // handle zooming.
                mapView.setZoomControlsEnabled(false);
            } catch (Exception ex) {
				ex.printStackTrace();
				Log.e("FATAL_BAD_LastMapCenter", "'lastMapCenter'  \t\t" + ex.toString());
			}
			
			// Change the Legal Text
			if (legalLabel != null && !MapHelper.agentRegion.startsWith("DE")) {
				legalLabel.setText("");
            }
			
			searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
			searchButton.setOnClickListener(new SearchButtonClickListener(this));
		} catch (Exception e) {
            // A failure anywhere here is reported and the activity keeps running with whatever
            // fields were assigned before it.
            MapUtils.reportError("MapViewActivity.OnCreate",e.toString(), this);
		}
	}
	/* END OnCreate */

	/* onDestroy is fired when Activity is CLOSED */
	@Override
	public void onDestroy() {
		Log.e("MainWindow_Destroyed", "onDestroy Fired");
		
		// Dropping the static overlay and the map reference makes getOverlays return null from
		// here on.
		gestureDetector = null;
		MapHelper.resultsOverlay = null;
		mapView = null;
	
		super.onDestroy();
	}

	/**
	 * Notified, when the Touchscreen detects "down" touch action
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.v("MapViewActivity.ONDOWN", "Event x: " + e.getX() + "  y: " + e.getY());
		// Returning false tells GestureDetector the down event was not consumed.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			if (v instanceof EditText) {
				EditText focused = (EditText) v;

				if (hasFocus) {
					// set the hint text to the tag & backup the setting
					if (focused.getHint().length() > 0) {
						focused.setTag(R.id.hint_setting, focused.getHint().toString());
						focused.setHint("");
						focused.postInvalidate();
					}
				} else {
					if (focused.getText().length() <= 0) {
						// restore the hint text if the user didn't add anything
						String hint = (String)focused.getTag(R.id.hint_setting);
						focused.setHint(hint);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
            MapUtils.reportError("MapViewActivity", e.toString(), this);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	protected void onPause() {
		try {
			// Both saves run before GPS teardown. A null results overlay throws at pause(), so the
			// flush and the GPS teardown are skipped and only the report runs.
			saveVisitedListings();
			saveMapState();

			MapHelper.resultsOverlay.pause();
			
			// Called after both save steps have issued their setSetting writes.
			MainActivity.appSettings.flushPendingUpdates();
			resetGpsLocationLayer();
		} catch (Exception e) {
			MapUtils.reportError("MapViewActivity.onPause", "" + e.toString(), this);
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		Log.d("RESTORE_INSTANCE_STATE", "MapViewActivity Start @ " + startTime);

		try {
			if (gestureDetector == null) {
                // Created only here, on the first restore.
                gestureDetector = new GestureDetector(this, this);
            }

			Log.d("MapViewActivity", "onRestoreInstanceState Fired");

			// look for a lastzoom value
			if (savedInstanceState.containsKey("lastzoom") && ("" + savedInstanceState.get("lastzoom")).length() > 0) {
				mapController.setZoom(Integer.parseInt("0" + savedInstanceState.get("lastzoom")));
			} else {
				mapController.setZoom(10);
			}

			// look for polygoncsv - if found split it and reload it into the polygon points
			if (savedInstanceState.containsKey("polygoncsv") && savedInstanceState.getString("polygoncsv").length() > 1) {
				String rawPolygon = savedInstanceState.getString("polygoncsv");
				// The split pattern escapes '|' because split takes a regex. For example,
				// "40.1,-74.2|40.3,-74.0" gives two points, (40100000, -74200000) and (40300000,
				// -74000000).
				String[] polygonPoints = rawPolygon.split("\\|");

				// The shared list's monitor is held while it is cleared and refilled. A malformed
				// entry throws part-way and leaves the list partly filled.
				synchronized (MapHelper.polygonPoints) {
					Log.w("MapViewActivity_polygonGeoPoints", "size(): " + MapHelper.polygonPoints.size());
					MapHelper.polygonPoints.clear();

					Log.w("MapViewActivity_polygonGeoPoints", "points.length: " + polygonPoints.length);

					for (int i = 0; i < polygonPoints.length; i++) {
						String[] coordinates = polygonPoints[i].split(",");
						GeoPoint newPoint = new GeoPoint((int)(Double.parseDouble(coordinates[0]) * 1e6), (int)(Double.parseDouble(coordinates[1]) * 1e6));
						MapHelper.polygonPoints.add(newPoint);
					}

					Log.w("MapViewActivity_polygonGeoPoints", "*** LOADED: points.length: " + polygonPoints.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MapViewActivity.ONRESTOREINSTANCESTATE", e.toString() + "\n MESSAGE:" + e.getMessage());
		}
		
		// Integer division by 1000 reports whole seconds, so short restores log 0.
		Log.d("RESTORE_INSTANCE_STATE", "MapViewActivity Runtime: " + ((System.currentTimeMillis() - startTime) / 1000) + " secs.");
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        try {
            // we still need our values
            MapHelper.initialize(this);

            // Moves focus onto the legal label so the search field does not hold focus when the
            // screen comes back.
            legalLabel.requestFocusFromTouch();

            // handle the intent again for recreate action & extra data!
            if (MapHelper.mapEnabled) {
                handleIntent();
            }

            // While the counter reads 0 or 1, it is raised by one here and GPS may start
            // automatically; later resumes only show the select-area help.
            if (SearchCounter.getTotalSearches() <= 1) {
                // update search count
                int searchCount = SearchCounter.getTotalSearches();
                MainActivity.appSettings.putSetting("counter.total_search", (searchCount + 1) + "");

                if (!DeviceInfo.locationSupported) {
                    showToast("Finding your location. Make sure your GPS is enabled.", true);
                    toggleGps();
                }
            } else {
                showMessageResource(R.string.help_map_selectarea, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MapUtils.reportError("MapViewActivity.ONRESUME", e.toString() + "\n MESSAGE:" + e.getMessage(), this);
        }
    }

	/**
	 * Stores the polygon, zoom level and map center.
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		long startTime = System.currentTimeMillis();

		Log.d("SAVE_INSTANCE_STATE", "MapViewActivity Start @ " + startTime);
		
		try {
			/* store polygon csv */
			outState.putString("polygoncsv", MapHelper.buildPolygonString());
			
			/* store last search zoom level */
			outState.putInt("lastzoom", mapView.getZoomLevel());

			/* store the center point of the mapview before it is destroyed */
			GeoPoint currCenter = mapView.getCenter();
			// Stored through GeoPoint.toString for logging together with the other saved values.
			outState.putString("center", currCenter.toString());

			Log.v("SAVE_STATE", "polygoncsv: " + outState.getString("polygoncsv"));
			Log.d("SAVE_STATE", "lastzoom: " + outState.getInt("lastzoom"));
			Log.d("SAVE_STATE", "CENTER: " + outState.getString("center"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MapViewActivity.onSaveInstanceState", e.toString() + "\n MESSAGE:" + e.getMessage());
		}
		
		Log.d("SAVE_INSTANCE_STATE", "MapViewActivity Runtime: " +  ((System.currentTimeMillis() - startTime) / 1000) + " secs.");

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.v("MapViewActivity.onShowPress", "Event x: " + e.getX() + "  y: " + e.getY());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("MapViewActivity.onSingleTapUp", "Event x: " + e.getX() + "  y: " + e.getY());
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
            // reset the drawing button state
            actionBar.setButtonLabel("draw","draw");
		} catch (Exception e) {
			e.printStackTrace();
			
			MapUtils.reportError("MapViewActivity.ONSTART", e.toString() + "\n MESSAGE:" + e.getMessage(), this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

        // clear the image cache
        ImageLoader imageLoader = MainActivity.imageLoader;
        // The memory cache is cleared, and only the top-level files of the disk cache directory
        // are deleted. listFiles returns null when the directory cannot be read, which the null
        // check covers.
        if (imageLoader.memoryCache != null) {
            imageLoader.memoryCache.clear();
        }
		
		if (imageLoader.diskCache != null) {
			File[] files = imageLoader.diskCache.directory.listFiles();
			
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/* Handle Gesture */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();

            // Activity.onTouchEvent only receives touches that no view consumed. Each such finger
            // lift saves the center and zoom without waiting for onPause.
            if (action == MotionEvent.ACTION_UP) {
                // save our state before the user has to search again
                saveMapState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			try {
				// Each time the window regains focus, the connection is checked again and failures
				// are reported.
				MainActivity.checkConnection(instance);
			} catch (Exception ex) {
				MapUtils.reportError("MapViewActivity.ONRESUME", ex.toString() + "\n MESSAGE:" + ex.getMessage(), this);
				ex.printStackTrace();
			}
		}
	}
}
