/*
 * Logs the stored user in against the mobile-services endpoint and writes the reply into the
 * shared settings store. onPreExecute runs on the UI thread, shows a progress dialog unless
 * silent, and reads the email, password, IDs and access code from MainActivity.appSettings to
 * build the URL. doInBackground sends the request, files each JSON key under an "Agent." or
 * "Lead." prefix, saves new WebID and ConsumerID values, then flushes pending updates. The dialog
 * is dismissed on completion or on cancellation.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * asynctask class to do logins/autologins
 */
public final class LoginTask extends AsyncTask<String, Void, Void> {

    /**
     * Lowercase and comma-delimited with a comma at each end, so searching for ",key," matches
     * whole names only; "mls" finds ",mls," but "ml" finds nothing.
     */
    public static final String AGENT_FIELDS = (",WebID,MLS,Ag,DirectPhone,MobilePhone,OfficePhone,Fax,AgentEmail,SiteLink,CompanyName,Status," +
                                               "MobileAccessCode,Slogan,SloganURL,VendorSlogan,VendorSloganUrl," +
                                               "RelativePhotoPath120,RelativeLogoPath120,PhotoLogoDate,MobileAppID,OfficeAddress,MarketWizard,").toLowerCase();
    private final ProgressDialog progressDialog;
    private Context context = null;
    private SettingsDatabase settings = null;
    private String loginUrl = "";
    private boolean silent = false;
    private HttpGet request = null;
    private String email; 
    private String password;
    private String consumerId;
    private String webId; 
    private String accessCode;
    
    public LoginTask(Context context, boolean silent){
        this.context = context;
        
        // Reuses the app-wide settings store when present so every task writes to the same
        // instance; otherwise it creates one and publishes it for onPreExecute and doInBackground.
        if (MainActivity.appSettings != null)
        {
            this.settings = MainActivity.appSettings;
        }
        else
        {
        	MainActivity.appSettings = new SettingsDatabase(this.context);
            this.settings = MainActivity.appSettings;
        }
        progressDialog = new ProgressDialog(this.context);
        this.silent = silent;
    }

    @Override
    protected final void onPreExecute() {
    	if (!this.silent)
    	{
	        progressDialog.setMessage("Please wait \r\nLoading...");
	        progressDialog.show();
    	}
        
    	// Resets the lead-deleted marker to "N/A" before each attempt.
    	MainActivity.appSettings.updateSetting("lead.leaddeleted","N/A"); 
        this.email = MainActivity.appSettings.getSettingOrDefault("Original.Email", ""); 
        // The password falls back from Lead.Password to Original.Password. The next check also
        // takes Original.Password when Lead.Password exists but is empty, so Lead.Password "" with
        // Original.Password "pw" gives "pw".
        this.password = MainActivity.appSettings.getSettingOrDefault("Lead.Password", MainActivity.appSettings.getSettingOrDefault("Original.Password", ""));
        if (this.password.length() <= 0 && MainActivity.appSettings.getSettingOrDefault("Original.Password", "").length() > 0)
        	this.password = MainActivity.appSettings.getSettingOrDefault("Original.Password", "");
        // Missing IDs default to "0", which is still sent in the URL.
        this.consumerId = MainActivity.appSettings.getSettingOrDefault("cid", "0");
        this.webId = MainActivity.appSettings.getSettingOrDefault("wid", "0"); 
        this.accessCode = MainActivity.appSettings.getSettingOrDefault("Original.MobileAccessCode", "");
        // The "0" prefix lets an empty appid resource parse as 0 instead of throwing; "12" becomes
        // "012" and parses as 12.
        Integer appId = Integer.parseInt("0" + context.getText(R.string.appid).toString());
        String userToken = MainActivity.appSettings.getSettingOrDefault("Lead.UserToken",""); 
        String mls = MainActivity.appSettings.getSettingOrDefault("Agent.MLS",MainActivity.appSettings.getSettingOrDefault("Original.MLS",""));

        // Every value except ConsumerID is URL-encoded, and the shared parameters from
        // MobileServicesApi.buildCommonParams come last.
        this.loginUrl = "https://www.mobileservices.example/MobileServices.aspx?Action=DoLogin&WebID=" + URLEncoder.encode( webId ) + "&Email=" + URLEncoder.encode( email ) + "&Password=" + URLEncoder.encode( password ) + "&ConsumerID=" + consumerId 
                        + "&AccessCode=" + URLEncoder.encode(accessCode) + MobileServicesApi.buildCommonParams(context);
        
        // the password is masked so it never reaches the log
        Log.d( "LOGIN", "Login URL: " + this.loginUrl.replace("&Password=" + URLEncoder.encode( password ) + "&", "&Password=***&"));
    }

    @Override
    protected final Void doInBackground(String... args) {
        try 
        {
        	
        	// An email shorter than five characters marks the login as needing signup.
        	// cancel(false) only flags the task, so the request below still runs, and onCancelled
        	// is called instead of onPostExecute.
        	if (email.length() < 5)
        	{
        		Log.e("SIGNUP REQUIRED","UNKNOWN USER LOGIN");
        		cancel(false);
        	}
        	
        	// Runs on the worker thread; any network or JSON failure jumps to the catch and skips
        	// the flush.
        	String raw = EntityUtils.toString(MobileServicesApi.executeGet(context, loginUrl).getEntity());
        	

            final JSONObject json = new JSONObject(raw);

            for (Iterator<?> iterator = json.keys(); iterator.hasNext();) 
            { 
            	String key = (String) iterator.next();
            	// Keys listed in AGENT_FIELDS go to "Agent."+key and all others to "Lead."+key, so
            	// "MLS" becomes Agent.MLS, which onPreExecute reads back, and "Password" becomes
            	// Lead.Password.
            	if (AGENT_FIELDS.indexOf(","+key.toLowerCase()+",") >= 0)
            		MainActivity.appSettings.updateSetting( "Agent." + key, json.get(key).toString() ); 
            	else
            		MainActivity.appSettings.updateSetting( "Lead." + key, json.get(key).toString() ); 
            }
                
            // IDs shorter than five characters are not saved, so the previous wid and cid values
            // stay in place.
            if (json.has("WebID") && json.getString("WebID").length() >= 5){
                settings.putSetting("wid", json.getString("WebID"));
            } 
            
            if (json.has("ConsumerID") && json.getString("ConsumerID").length() >= 5){
                settings.putSetting("cid", json.getString("ConsumerID"));
            }           


            if (json.has("WebID")){
            	Log.d("LOGIN_SUCCESS","Assigned Agent webID: " + json.getString("WebID"));
            }else{
            	Log.d("LOGIN_FATAL","BAD JSON: " + json.toString());
            } 

            // Commits the updates made above; it is skipped when any earlier step throws.
            settings.flushPendingUpdates();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("LOGIN", "Error: " + ex.toString());
        }

        return null;
    }

    @Override
    protected final void onCancelled() {
    	// Only a run that was not silent showed the dialog, so only that run dismisses it.
    	if(!this.silent)
    	{
	        if(progressDialog.isShowing()){
	            progressDialog.dismiss();
	        }
    	}
        super.onCancelled();
    }

	@Override
	protected final void onPostExecute(Void result) {
    	if(!this.silent)
    	{
    		if(progressDialog.isShowing()){
	            progressDialog.dismiss();
	        }
    	}
	}
}
