/*
 * Turns a geocoding JSON reply into PlaceItem entries appended to PlacesApi.results. Every
 * callback clears PlacesApi.busy. onFinish also posts a ProgressHider to the map activity so the
 * progress bars are turned off on the UI thread. Each result with geometry.location becomes a
 * GeoPoint in microdegrees, named from name or else formatted_address, with vicinity when present.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlacesResponseHandler extends JsonResponseHandler{
    private MapViewActivity mapActivity;
    /**
     * Package-visible so ProgressHider can read it; it may be null, which ProgressHider checks.
     */
    final Activity progressActivity;
    PlacesResponseHandler(MapViewActivity mapActivity, Activity progressActivity){
        this.mapActivity = mapActivity;
        this.progressActivity = progressActivity;
    }

    @Override
    public void onFinish() {
        PlacesApi.busy = false;
        // runOnUiThread moves the progress-bar changes onto the UI thread.
        if (mapActivity != null) mapActivity.runOnUiThread(new ProgressHider(this));
        super.onFinish();
    }


    @Override
    public void onFailure(Throwable e, String response) {
        PlacesApi.busy = false;
        Log.e("GooglePlaces", "ERROR: " + e.toString());
        super.onFailure(e, response);
    }

    @Override
    public void onSuccess(JSONObject response) {

        PlacesApi.busy = false;

        Log.i("Places_Query", "onSuccess - JSONObject");
        PlacesApi.storeLastJson(response);
        try {

            // A reply without "results" adds nothing to the list.
            if (response.has("results")){
                final JSONArray results = response.getJSONArray("results");
                for (int i = 0; i < results.length(); i++){

                    final JSONObject result = results.getJSONObject(i);
                    if (result.has("geometry") && result.getJSONObject("geometry").has("location")) {
                        final JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        // Degrees are scaled by 1E6 and truncated to int; lat 12.5 becomes
                        // 12500000 and lng -0.25 becomes -250000.
                        final GeoPoint point = new GeoPoint((int) (location.getDouble("lat") * 1E6), (int) (location.getDouble("lng") * 1E6));

                        String name = "";
                        String vicinity = "";

                        // name wins over formatted_address; if both are absent, the name stays
                        // empty.
                        if(result.has("name")){
                            name = result.getString("name");
                        } else if(result.has("formatted_address")){
                            name = result.getString("formatted_address");
                        }

                        if(result.has("vicinity")){
                            vicinity = result.getString("vicinity");
                        }

                        PlacesApi.results.add(new PlaceItem(point, name, vicinity));
                    }
                }
            } else {
                Log.w("UNKNOWN_JSON", "Warning: Unrecognized JSON Encountered. Access using GooglePlaces.getLastJSON()");
            }



        } catch (JSONException jsonEx) {
            // A malformed entry stops the loop, and items already added are kept.
            Log.e("JSON_ERROR", jsonEx.getMessage());
            jsonEx.printStackTrace();
        }
    }
    
}
