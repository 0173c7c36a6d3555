/*
 * Fetches the mobile app settings for the ID in the first argument on a background thread. It
 * copies every top-level key of the JSON reply into MainActivity.appSettings under an "App."
 * prefix, then stamps the fetch time. The callback also serves as the Context for the HTTP call,
 * so it must be a Context at runtime, or the cast fails inside the try block and is only logged.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Task to retrieve the application settings, including parsing the JSON, and manipulating the applications settings with these new settings
 */
public final class AppSettingsTask extends AsyncTask<String, Void, Boolean> {

    private ScreenCallback callback;
    /**
     * Holds the raw reply of the last fetch that got a response; it stays empty if the request
     * throws before the body is read.
     */
    private String responseBody = "";

    public AppSettingsTask(ScreenCallback callback){
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... args)
    {
    	boolean bContinue = true;
        
    	String url = "http://www.mobileservices.example/MobileServices.aspx?Action=GetMobileAppSettings&MobileAppID=" + args[0];
        
        // MLS is added only when a second argument of at least three characters is given, so args
        // {"12","AB"} send no MLS parameter.
        if (args.length >= 2 && args[1].length() >= 3)
        	url += "&MLS=" + URLEncoder.encode( "" + args[1]);
        
        Log.i("APP_SETTINGS_URL",url); 
        
        try 
        {      
           	String raw = EntityUtils.toString(MobileServicesApi.executeGet((Context) callback, url).getEntity());
           	this.responseBody = raw;
        	
           	Log.e("JSON_APP_SETTINGS",raw);
            JSONObject json = new JSONObject(raw);

            // Each value is stored in its toString form, so nested objects or arrays are saved as
            // JSON text; a key "Theme" becomes setting "App.Theme".
            for (Iterator<?> iterator = json.keys(); iterator.hasNext();) 
            { 
            	String key = (String) iterator.next();
                MainActivity.appSettings.putSetting( "App." + key, json.get(key).toString() ); 
            }
            
            // Epoch milliseconds as a string, written only when the whole parse succeeded.
            MainActivity.appSettings.putSetting("service.created.time", "" + Calendar.getInstance().getTimeInMillis());
            
        } catch (Exception ex) 
        { 
            // Any network, parse or storage error ends here, and settings already written before
            // the failure remain.
            ex.printStackTrace();
            Log.e("EXCEPTION_APP_SETTINGS", url + "\r\n\t\t\t\t" + ex.toString());
        }  
        
        return bContinue;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
    
}
