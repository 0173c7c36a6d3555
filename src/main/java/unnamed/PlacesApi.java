/*
 * Starts a geocoding lookup for a map search and keeps its results in the static results list
 * shared with PlacesResponseHandler. geocode clears old results, shows progress bars when given an
 * Activity, hides the keyboard and sends an asynchronous GET limited to a fixed bounding box. The
 * handler fills results and hides the progress bars when done. The context must be a
 * MapViewActivity, because it is cast to one on both paths.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public final class PlacesApi 
{

    private static String lastQuery = null;
    public static ArrayList<PlaceItem> results = new ArrayList<PlaceItem>(5);
    
    /** Cleared when a geocoding request finishes. */
    public static boolean busy;
    
    public static void storeLastJson(JSONObject json){
    }
    
    public static void geocode(Context context, String query, ResponseHandler apiHandler)
    {
    	
    	// "a" is rejected and "ab" is sent; on rejection, the hint shows only when the last query
    	// sent is missing or shorter than four characters.
    	if (query != null && query.length() > 1)
    	{ 
            lastQuery = "" + query;

            Activity theActivity = (context instanceof Activity) ? (Activity) context : null;

            if (theActivity != null){
                theActivity.setProgressBarIndeterminateVisibility(true);
                theActivity.setProgressBarVisibility(true);
            }

            ((MapViewActivity)context).hideKeyboard();
            results.clear();

            if(apiHandler == null){
                apiHandler = new PlacesResponseHandler((MapViewActivity) context, theActivity);
            }

            String googleUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode("" + query) + "&sensor=true";

            googleUrl += "&bounds=" + URLEncoder.encode("37.292627,-106.836818|41.038966,-103.904689");

            Log.d("GEOCODER_API","Url: " + googleUrl);
            MobileServicesApi.getAsync(context, googleUrl, null, apiHandler);


    	}
    	else
    	{
    		Log.w("GOOGLE_PLACES","REQUEST FAILED, CHECK DEVICE CONFIG!!! ");
	        if ( results == null || lastQuery == null || lastQuery.length() < 4 ){
                ((MapViewActivity)context).showMessage(R.string.findLocation_hintText );
            }
    		
	    	
    	}

    }
}
