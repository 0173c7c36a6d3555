/*
 * Drives the home screen of the app. Each resume reloads the web id, customer id and MLS code from
 * the shared SettingsDatabase, then calls initScreen. initScreen wires the buttons, starts
 * AppSettingsTask when the settings look stale, and either starts a StartupLoader on the scheduler
 * and opens signup, or runs LoginTask. updateButtonVisibility shows the member buttons once both
 * ids reach 10000, and then shuts the scheduler down. Button clicks pass their action to
 * MapViewActivity through the shared MapHelper.pendingIntent, and static helpers let other classes
 * read and change this activity's counters and ids.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppSettingsTask;
import unnamed.ConfirmDialogListener;
import unnamed.DismissClickListener;
import unnamed.DismissDialogListener;
import unnamed.ExitClickListener;
import unnamed.IgnoreAlertDialogListener;
import unnamed.ImageLoader;
import unnamed.LogItemClickListener;
import unnamed.LoginTask;
import unnamed.MainLongClickListener;
import unnamed.MapHelper;
import unnamed.MapUtils;
import unnamed.MobileServicesApi;
import unnamed.ScreenCallback;
import unnamed.SearchCounter;
import unnamed.SettingsDatabase;
import unnamed.StartupLoader;
import unnamed.UrlClickListener;

import widget.ActionBar;

/**
 * Main Activity App
 */
public class MainActivity extends Activity implements 
	View.OnClickListener, View.OnFocusChangeListener, ScreenCallback {
	/**
	 * Set to the current time in the device's time zone on each resume.
	 */
	private Time currentTime = null;
	private RelativeLayout footerBar = null;
	private ImageView agentPhoto;
    private ImageView logoBanner;
    private TextView progressMessage;
    private String mlsCode;
	private String agentPhotoPath;
	private String slogan = "";
	private String sloganUrl = "";
    private ActionBar actionBar;
    private ProgressBar progressBar;
    private String ownerEmail;
    private Button searchButton;
    private Button snapToViewButton;
    private Button savedPropertiesButton;
	private Button alertsButton;
    private Button shareButton;
    private Button contactAgentButton;
	/**
	 * Changed only through nextAttempt and read through getAttempt.
	 */
	private int attemptCount = 0;
	/**
	 * Reloaded from the "wid" setting; it becomes 0 when that setting is empty, and values of
	 * 10000 or more count as registered in updateButtonVisibility and onResume.
	 */
	private int webId = 0;
	/**
	 * Reloaded from the "cid" setting with the same rules as webId.
	 */
	private int customerId = 0;
	/**
	 * Read and advanced only through the static getTickCount and nextTick helpers.
	 */
	private int tickCount = 0;
	/**
	 * Its count is reset each time initScreen runs.
	 */
	private SearchCounter searchCounter = new SearchCounter();
	/**
	 * One loader shared by all instances; it is created in onCreate, or in onResume if it is still
	 * null.
	 */
	public static ImageLoader imageLoader=null;
	/**
	 * One settings store shared across the app; it is created lazily by whichever of onResume,
	 * initScreen or updateButtonVisibility runs first, and showDiagnostics depends on it already
	 * existing.
	 */
	public static SettingsDatabase appSettings=null;

	/**
	 * Stays -1 until onResume parses R.string.appid; -1 matches neither 21 nor 5, so the banner is
	 * shown instead of the agent photo.
	 */
	private int appId = -1;
	/**
	 * Main Task Scheduler
	 */
	private ScheduledExecutorService scheduler=null;

    /**
     * Returns the URL used for downloading each app.
     *
     * @param appId The unique application ID
     * @param platform The platform, e.g. iPhone or Android
     * @return The full url (including the http:// scheme) to the platform download page
     */
	private static String buildAppUrl(int appId, String platform){
		// Appends the id and platform as they are, so appId 12 with "Android" gives the base URL
		// followed by AppID=12&Platform=Android.
		StringBuilder link = new StringBuilder();
		link.append("http://apps.example/GetApp.aspx?AppID=");
		link.append(appId);
		link.append("&Platform=");
		link.append(platform);
		return link.toString();
	}

    /**
     * Returns the correct/approved MLS disclaimer
     * @param mlsCode The MLS 3 letter MLS Code
     * @return The approved MLS disclaimer
     */
    public static String disclaimerFor(String mlsCode) {
        // The constant is the receiver of equals, so a null mlsCode matches nothing here and falls
        // through to the default text; DEN and DE2 through DE7 share one disclaimer.
        if ("DEN".equals(mlsCode) || "DE2".equals(mlsCode) || "DE3".equals(mlsCode) || "DE4".equals(mlsCode) || "DE5".equals(mlsCode) || "DE6".equals(mlsCode) || "DE7".equals(mlsCode)) {
            return "Disclaimer: The data relating to real estate for sale in this web site comes in part " +
                    "from the Internet Data eXchange (IDX) program of METROLIST, INC. Real estate " +
                    "listings held by other brokers are marked with the IDX Logo. All data in this web site " +
                    "is deemed reliable but is not guaranteed.";
        } else if ("PPA".equals(mlsCode)){
            return "The real estate listing information and related content displayed on this site is provided " +
                    "exclusively for consumers personal, non-commercial use and may not be used for any purpose other than " +
                    "to identify prospective properties consumers may be interested in purchasing. Deemed reliable but not guaranteed.";
        } else if("IRE".equals(mlsCode)) {
            return "Info provided exclusively for consumers personal, non-commercial use and may not be used for any " +
                    "purpose other than to identify prospective properties consumers may be interested in purchasing. " +
                    "Copyright 2012 IRES, LLC. Provided for limited non-commercial use only under IRES Rules.";
        } else if ("SAX".equals(mlsCode)) {
            return "Listing Data provided by SANDICOR MLS. Information deemed reliable but not guaranteed. Copyright 2000-2012, All Rights Reserved";
        } else if("CHI".equals(mlsCode)) {
            return "The data relating to real estate for sale comes in part from the Broker Reciprocity Program of " +
                    "the Multiple Listing Service of Northern Illinois, Inc. Real estate listings held by other brokerage firms are marked with the " +
                    "Broker Reciprocity logo. Info deemed reliable but not guaranteed.";
        } else if("MRS".equals(mlsCode)) {
        	return "Information is believed to be accurate but should not be relied upon without verification. " +
                    "Listings come from many brokers and not all listings of the MRIS may be visible in this site.";
        } else if("LON".equals(mlsCode)) {
        	return "Information Deemed Reliable But Not Guaranteed";
        } else if("CRI".equals(mlsCode)) {
        	return "Information deemed reliable but not guaranteed. All properties are subject to prior " +
                    "sale, change or withdrawal. Neither listing broker(s) or information provider(s) shall be responsible " +
                    "for any typographical errors, misinformation, misprints and shall be held totally harmless.";
        } else if("TRB".equals(mlsCode)) {
            return "All information displayed is believed to be accurate but is not guaranteed and should be independently verified. No warranties or representations are made of any kind.";
        } else if("EMC".equals(mlsCode)) {
           return "All information including but not limited to square footage, dimensions and lot size is approximate. " +
            		"Buyers are expected to verify any specific information. Neither the Emerald Coast Association of Realtors " +
           		"nor any Realtor is liable for any inaccuracies herein. Copyright: 2012";
        }
        // Returned for null, empty or any code not matched above.
        return "Disclaimer: Information is believed to be accurate but should not be relied upon without verification. " +
                "Listings come from many brokers and not all listings may be visible in this site. All data is deemed reliable but is not guaranteed.";
    }

    /**
     * The main scheduler used for executing background tasks.
     */
	public static ScheduledExecutorService getScheduler(MainActivity activity){
		// Null before the first onResume; after updateButtonVisibility sees both ids, or after
		// onDestroy, it returns an executor that has been shut down.
		return activity.scheduler;
	}

    /**
     * Shows every stored setting in a list dialog.
     */
    public static void showDiagnostics(Context context){
        try {
            // If appSettings has not been created yet, the resulting exception is caught below and
            // no dialog appears; entries follow the HashMap's iteration order, not any sort.
            HashMap<String, String> settings = appSettings.loadAllSettings();
	        List<String> displayItems = new LinkedList<String>();
	
	        for (Map.Entry<String, String> item : settings.entrySet()) {
	            displayItems.add(item.getKey()+" = "+item.getValue());
	        }
	
	        // setItems takes an array, so the list is copied into one of the same length.
	        String[] items = new String[displayItems.size()];
	        for(int i=0; i < displayItems.size(); i++){
	            items[i] = displayItems.get(i);
	        }
	
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	        alertDialog.setTitle("Support / Diagnostic Data");
	        // The click listener gets the same array, so each index it receives maps to the row
	        // shown.
	        alertDialog.setItems(items, new LogItemClickListener(items))
	                .show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Verifies that the device is connected to the Internet.
     * @param context The current Application Context.
     * @return A value of true if the device is connected to the Internet or otherwise
     */
    public static boolean checkConnection(Context context){
    	// Stays false when the device is offline or when building the dialog throws; only a
    	// successful connectivity check sets it true.
    	boolean isConnected=false;
    	try {
	        if (!MapUtils.isConnected(context)) {
	            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	            alertDialog.setTitle("No Internet Connection");
	            alertDialog.setMessage(context.getString(R.string.error_connection));
	            // "Ignore" only dismisses the dialog, while "Exit" is handled by
	            // ExitClickListener.
	            alertDialog.setPositiveButton("Ignore", new DismissClickListener());
	            alertDialog.setNegativeButton("Exit", new ExitClickListener());
	            alertDialog.show();
	        } else {
	        	isConnected = true;
	        }
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	return isConnected;
    }

	/**
	 * @return The current tick count of the activity.
	 */
	public static int getTickCount(MainActivity activity){
		return activity.tickCount;
	}

    /**
     * Increments the tick count, returning its previous value.
     */
    public static int nextTick(MainActivity activity){
        // Post-increment: with a tick count of 3 this returns 3 and leaves the field at 4.
        return activity.tickCount++;
    }

	/**
	 * Only the field is assigned; onResume and updateButtonVisibility reload it from the "wid"
	 * setting, so a value not saved there is overwritten on the next resume.
	 */
	public static int setWebId(MainActivity activity, int webId){
		activity.webId = webId;
		return activity.webId;
	}

	public static int getWebId(MainActivity activity){
		return activity.webId;
	}

	/**
	 * Only the field is assigned; it is reloaded from "cid" in the same way as webId.
	 */
	public static int setCustomerId(MainActivity activity, int customerId){
		activity.customerId = customerId;
		return activity.customerId;
	}

	public static int getCustomerId(MainActivity activity){
		return activity.customerId;
	}

    public static Button getAlertsButton(MainActivity activity){
        return activity.alertsButton;
    }

    /**
     * Returns the progress message view.
     */
    public static TextView getProgressMessage(MainActivity activity){
        return activity.progressMessage;
    }

    /**
     * Increments the attempt count, returning its previous value.
     */
	public static int nextAttempt(MainActivity activity){
		// Post-increment, like nextTick: the first call returns 0 and leaves the count at 1.
		return activity.attemptCount++;
	}

	public static int getAttempt(MainActivity activity){
		return activity.attemptCount;
	}

	/**
	 * Reset's the currently displayed splash screen from a live signup page 
	 * or currently saved set customer/web id registration process.
	 */
	private void initScreen(){
		// Both start at -1 so that, on a first run with no stored creation time, their difference
		// is 0 and neither age check below passes.
		long timestamp = -1;
		long currTime = -1;
		
		try {		
	        // Needed when initScreen is reached through onActivityResult before onResume has
	        // created the store.
	        if(appSettings==null){
	        		appSettings = new SettingsDatabase(MainActivity.this);
	        }
	        
	        /*
	         * SEARCH COUNTER INIT...
	         */
            if(searchCounter != null){
                searchCounter.resetSearchCount();
            } else {
            		searchCounter = new SearchCounter();
					searchCounter.resetSearchCount();
        		}
	        
	        /*
	         * LOAD WEB AND CUSTOMER IDS....
	         */
		    if(webId <= 10000){
				// The "0" prefix makes an empty setting parse as 0, while "12345" becomes "012345"
				// and parses as 12345; ids already above 10000 are kept and not reloaded.
				webId = Integer.parseInt("0"+appSettings.getSetting("wid")); 
			}
			if(customerId <= 10000){
				customerId = Integer.parseInt("0"+appSettings.getSetting("cid")); 
			}
		
			// Uses "Agent.mls" and falls back to "Original.mls" only when the field is missing or
			// shorter than three characters.
			if(mlsCode==null || mlsCode.length() < 3){
				mlsCode = ""+appSettings.getSettingOrDefault("Agent.mls", appSettings.getSetting("Original.mls"));
			}
	        
	        /*
	         * FINISH SETTING UP SCREEN....
	         */
			if(footerBar==null){
				footerBar=(RelativeLayout)findViewById(R.id.footerBar);
			}

			/**
			 * Headers
			 */
			if(logoBanner==null){
				logoBanner=(ImageView)findViewById(R.id.logoBanner);
			}
			if(agentPhoto==null){
				agentPhoto=(ImageView)findViewById(R.id.agentPhoto);
			}
	
			if(searchButton==null){
				searchButton = (Button)findViewById(R.id.btnSearch);
			}
			
			if(snapToViewButton==null){
				snapToViewButton = (Button)findViewById(R.id.btnSnap2View);
			}
	
			if(savedPropertiesButton==null){
				savedPropertiesButton = (Button)findViewById(R.id.btnSavedProperties);
			}
			
			if(alertsButton==null){
				alertsButton = (Button)findViewById(R.id.btnAlerts);
			}
	        
		    if(this.contactAgentButton==null){
				this.contactAgentButton=(Button)findViewById(R.id.btnContactAgent);
			}
	        
	        if(shareButton==null){
				shareButton = (Button)findViewById(R.id.btnShare);
			}
	        
	        /*
	         * HIDE THE SOFT KEYBOARD....
	         */
		    try {
				// Hides any soft keyboard left open by the previous screen; a failure here is
				// ignored so it cannot stop the screen setup.
				InputMethodManager imm = (InputMethodManager) getSystemService( 
		        		Context.INPUT_METHOD_SERVICE); 
				if(getCurrentFocus() != null){
					imm.hideSoftInputFromWindow( getCurrentFocus() 
			            .getWindowToken(), 0 );
				}
				} catch(Exception e){
					
				}

			// Resets the paging state that MobileServicesApi keeps for result lists.
			MobileServicesApi.resetPageNum();
			/*
			 * CHECK TO SEE IF CONFIGURATION NEEDS/SHOULD BE UPDATED....
			 */
	        if(appSettings.hasSetting("service.created.time")){
	        	currTime = Calendar.getInstance().getTimeInMillis();
	        	timestamp = Long.parseLong(appSettings.getSetting("service.created.time"));
	        	// Multiplying by 0.001 turns elapsed milliseconds into seconds, so 7,200,000 ms
	        	// logs as 7200.0.
	        	Log.e("TIME_STAMP_EVAL", "SINCE UPDATED: "+((currTime - timestamp)*0.001));
	        } else {
	        	appSettings.putSetting("service.created.time", ""+System.currentTimeMillis());
				currTime = timestamp = -1;
	        }
	        
	        // A refresh runs when App.AvgLatLon has 5 or fewer characters (the default " " has 1)
	        // or when more than 24*60*60*250 = 21,600,000 ms, six hours, have passed since the
	        // stored creation time.
	        if(appSettings.getSettingOrDefault("App.AvgLatLon", " ").length() <= 5 ||
	        		((currTime - timestamp) > 24*60*60*250) ){
	        	// Reads the upper-case "Agent.MLS" key with a one-space default, replacing the
	        	// code loaded above before it is handed to the task.
	        	mlsCode = appSettings.getSettingOrDefault("Agent.MLS", " ");
	        	AppSettingsTask appUpdateTask = new AppSettingsTask(MainActivity.this);
				// appId is passed as text; it has already been parsed in onResume before onResume
				// calls initScreen.
				appUpdateTask.execute(appId+"", mlsCode);
	        }
	        
	        /*
	         * SERVICE URL - CHECK AND CONFIG....
	         */
	        if(appSettings.getSetting("service.url").length() > 5 &&
	        		!appSettings.getSetting("service.url").toLowerCase().contains("http://www.homeservice.example/MobileServices.aspx?".toLowerCase())){
	        	appSettings.deleteAllSettings();
	        	appSettings.putSetting("service.url", "http://www.homeservice.example/MobileServices.aspx?");
	        }
	        
	        /*
	         * WARN WHEN USING A TEST SERVICE URL....
	         */
	        if("http://www.homeservice.example/MobileServices.aspx?".indexOf("dev01") >= 0 ||
	        		"http://www.homeservice.example/MobileServices.aspx?".indexOf(".den.devhost.example") >= 0){
	        	Toast.makeText(MainActivity.this, "Test Svc Url: http://www.homeservice.example/MobileServices.aspx?", 
	        			Toast.LENGTH_SHORT).show();	
			}
		} catch(Exception e){
			// A failure anywhere above is logged and shown as a short toast, and execution still
			// continues into the setup below.
			Log.e("MAIN_ACTIVITY", e.toString());
			e.printStackTrace();
			Toast.makeText(MainActivity.this, "There was an error", Toast.LENGTH_SHORT).show();
		}
	        
        /*
         * NON CRITICAL LINKS....
         */
        ownerEmail = appSettings.getSetting("Original.email");
        String logoPath = ""+appSettings.getSetting("Agent.RelativeLogoPath120");
        agentPhotoPath = ""+appSettings.getSetting("Agent.RelativePhotoPath120");
		slogan = ""+appSettings.getSetting("Agent.VendorSlogan");
        sloganUrl = ""+appSettings.getSetting("Agent.VendorSloganUrl");
        // Falls back to the agent's own slogan and URL when the vendor slogan has two or fewer
        // characters after trimming.
        if(slogan.trim().length() <= 2){
            slogan = ""+appSettings.getSetting("Agent.Slogan");
            sloganUrl = ""+appSettings.getSetting("Agent.SloganUrl");
        }
        
        // The footer is always shown, but it is made tappable only when the slogan URL has more
        // than five characters and starts with "http".
        this.footerBar.setVisibility(View.VISIBLE);
        if(this.sloganUrl.length() > 5 && this.sloganUrl.startsWith("http")){
        	//Tapping the footer opens the slogan url
            this.footerBar.setOnClickListener(new UrlClickListener(MainActivity.this, this.sloganUrl));
		}
        
        /*
         * INIT USING SIGNUP PAGE SHOW/CONFIGURATION?
         */
        mlsCode.contains("SIB");
        
        // Lowercased, but it is compared with equalsIgnoreCase below, so any case of "true"
        // counts.
        String leadDeleted = ("" + 
   		appSettings.getSettingOrDefault("lead.leadDeleted", "")).toLowerCase();
        
        String storedPassword = appSettings.getSettingOrDefault("Original.Password", "");
        // A stored password shorter than three characters is treated the same as a deleted lead.
        if(storedPassword == null || storedPassword.length() < 3){
        	leadDeleted = "True";
        }
        
        /*
         * PRETTY UNIQUE FILTER/PATCH
         */
        if(appSettings.getSettingOrDefault("Agent.Ag", " ").trim().length() > 3
        		&& (customerId <= 0 || webId <= 0) 
        		&& (ownerEmail.length() <= 5 || leadDeleted.equalsIgnoreCase("True"))){
        	// Reached only when Agent.Ag has more than three characters, at least one id is 0 or
        	// less, and the owner email has five or fewer characters or the lead is deleted; it
        	// runs StartupLoader immediately and then every 2 seconds on the scheduler that
        	// onResume created.
        	scheduler.scheduleAtFixedRate(new StartupLoader(MainActivity.this), 
					0, 2, TimeUnit.SECONDS);
        	// Pending setting changes are flushed before this screen hands control to signup.
        	appSettings.flushPendingUpdates();
    		if(webId <= 0 || customerId <= 0){
    			Intent intent = new Intent(MainActivity.this, SignupPageActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.e("sqlDb DATA", ".cachedData: "+appSettings
                        .cachedSettings.size()+"  .pendingUpdates: "+appSettings
                        .pendingUpdates.size());
    			// Request code 20; onActivityResult re-runs initScreen when the result code is 991
    			// or the result carries a "signup" extra, and the return skips the button wiring
    			// and visibility update below.
    			startActivityForResult(intent, 20);
    			return;
			}
        } else if(appSettings.getSettingOrDefault("Agent.Ag", " ").trim().length() <= 3
				|| ((currTime - timestamp) > 24*60*60*1000)){
	        // Otherwise a login runs when Agent.Ag has three or fewer characters, or when more
	        // than 24*60*60*1000 = 86,400,000 ms (24 hours) have passed, a longer window than the
	        // six-hour settings refresh above.
	        LoginTask task = new LoginTask(MainActivity.this, false);
			task.execute();
        }

		/*
         * MISC ACTIONS / EVENT LISTENERS....
         */
		searchButton.setOnClickListener(MainActivity.this);
		snapToViewButton.setOnClickListener(MainActivity.this);
        savedPropertiesButton.setOnClickListener(MainActivity.this);
        alertsButton.setOnClickListener(MainActivity.this);
        shareButton.setOnClickListener(MainActivity.this);
        contactAgentButton.setOnClickListener(MainActivity.this);
		// A long press on the contact button is handled separately by MainLongClickListener.
		contactAgentButton.setOnLongClickListener(new MainLongClickListener(MainActivity.this));

        try {
            // The stored path is relative, so the service host is put in front of it before
            // loading.
            agentPhotoPath = "http://www.homeservice.example/"+agentPhotoPath;
            Log.d("MAIN_ACTIVITY", "agentPhotoUrl: " + agentPhotoPath );

            //Only apps 21 and 5 show the agent photo; the others show the main banner
            if(appId != 21 && appId != 5) {
                // For every other app id, including the -1 default, the path is cleared and only
                // the main banner is shown.
                logoBanner.setImageResource(R.drawable.main_banner);
                agentPhoto.setVisibility(View.GONE);
                agentPhotoPath = "";
            }
            else {
                agentPhoto.setVisibility(View.VISIBLE);
                // Relies on imageLoader having been created in onCreate or onResume.
                imageLoader.displayImage(agentPhotoPath, agentPhoto, null);
            }
        } catch(Exception e){
            e.printStackTrace();
            Log.e("CRITICAL ERROR", "FAILED TO SETUP HOME MAIN ACTIVITY SCREEN!");
        }

        // Runs last so that the button states reflect the ids as they are now stored.
        updateButtonVisibility();
        
        // Both progress features were requested in onCreate before the content view was set.
        setProgressBarIndeterminateVisibility(false);
        setProgressBarVisibility(false);
	}

	/**
	 * Unlike initScreen, this always rereads both ids from settings; progressBar and
	 * progressMessage must already have been looked up in onResume.
	 */
	public final void updateButtonVisibility(){
        try {
            if(appSettings==null){
              appSettings = new SettingsDatabase(MainActivity.this);
            }

            webId = Integer.parseInt("0"+appSettings.getSetting("wid"));
            customerId = Integer.parseInt("0"+appSettings.getSetting("cid"));
        } catch(Exception e){
            e.printStackTrace();
        }

        Log.d("updateButtonVisibility_WebID_ConsID", "cID: "+customerId+"\t\twID: "+webId);
        // Both ids must be at least 10000; for example wid 10000 with cid 9999 still shows the
        // progress bar and hides the member buttons.
        if(webId >= 10000 && customerId >= 10000){
            progressBar.setVisibility(View.GONE);
            progressMessage.setVisibility(View.GONE);
            // The snap-to-view button stays hidden in both branches.
            snapToViewButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);

            savedPropertiesButton.setVisibility(View.VISIBLE);
            alertsButton.setVisibility(View.VISIBLE);
            contactAgentButton.setVisibility(View.VISIBLE);
            // Stops further runs of the periodic StartupLoader; onResume builds a new pool the
            // next time it finds this one shut down.
            scheduler.shutdown();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressMessage.setVisibility(View.VISIBLE);
            snapToViewButton.setVisibility(View.GONE);

            savedPropertiesButton.setVisibility(View.GONE);
            alertsButton.setVisibility(View.GONE);
            contactAgentButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("MainActivity.onActivityResult", "requestCode: "+requestCode+"    resultCode: "+resultCode);
		// Result code 991, or any result carrying a "signup" extra, rebuilds the screen so the
		// newly saved ids take effect.
		if(resultCode== 991 || (data != null && data.hasExtra("signup"))){
			initScreen();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        // Pending settings are written first, because exiting the process skips any later save.
        appSettings.flushPendingUpdates(); // pending settings are saved before exit (finalizers-on-exit did this)
        // Ends the whole process with status -1 rather than just finishing this activity.
        System.exit(-1);
	}

	@Override
	public void onClick(View view) {
		// The launched Intents carry no extras of their own; the action and search URL travel
		// through the shared MapHelper.pendingIntent, so old values are removed first so that one
		// button's extras do not leak into the next.
		MapHelper.mapEnabled = true;
        if(MapHelper.pendingIntent.hasExtra("action")){
        	MapHelper.pendingIntent.removeExtra("action");
        }
        if(MapHelper.pendingIntent.hasExtra("searchurl")){
        	MapHelper.pendingIntent.removeExtra("searchurl");
        }
        if(view.getId()==this.searchButton.getId()){
			Intent intent = new Intent(MainActivity.this, MapViewActivity.class);
			MapHelper.pendingIntent.putExtra("action", "search");
            startActivity(intent);
		} else if(view.getId()==this.snapToViewButton.getId()){
			Intent intent = new Intent(MainActivity.this, MapViewActivity.class);
			MapHelper.pendingIntent.putExtra("action", "snap2view");
            startActivity(intent);
		} else if(view.getId()==this.savedPropertiesButton.getId()){
			Intent intent = new Intent(MainActivity.this, MapViewActivity.class);
			// Saved properties and alerts use the same common query parameters, built from this
			// activity, after their own Action value.
			String baseUrl = "http://www.homeservice.example/MobileServices.aspx?Action=GetSavedProperties&";
			String searchUrl = baseUrl + MobileServicesApi.buildCommonParams(MainActivity.this);
			MapHelper.pendingIntent.putExtra("searchurl", searchUrl);
			MapHelper.pendingIntent.putExtra("action", "bookmarks");
			startActivity(intent);
		} else if(view.getId()==this.alertsButton.getId()){
			Intent intent = new Intent(MainActivity.this, MapViewActivity.class);
			String baseUrl = "http://www.homeservice.example/MobileServices.aspx?Action=GetProspects&";
			String searchUrl = baseUrl + MobileServicesApi.buildCommonParams(MainActivity.this);
			MapHelper.pendingIntent.putExtra("searchurl", searchUrl);
			MapHelper.pendingIntent.putExtra("action", "alerts");
			startActivity(intent);
		} else if(view.getId()==this.shareButton.getId()){
			// Uses the original access code and falls back to the agent's; only a code longer than
			// one character gets the "VIP Code" wording, and a shorter value is appended
			// unchanged.
			String vipCode = appSettings.getSettingOrDefault("Original.MobileAccessCode", ""
			+appSettings.getSetting("Agent.MobileAccessCode"));
            if(vipCode.length() > 1){
                vipCode= "  Please use VIP Code: "+vipCode;
            }
            StringBuilder shareMsg = new StringBuilder();
            shareMsg.append("Checkout the ");
            shareMsg.append(getString(R.string.app_name));
            shareMsg.append(" App for Android: ");
            // R.string.appid must parse as an integer, and any failure here is not caught inside
            // onClick.
            shareMsg.append(buildAppUrl(Integer.parseInt(getString(R.string.appid)), "Android"));
            shareMsg.append(" and iPhone/iOS: ");
            shareMsg.append(buildAppUrl(Integer.parseInt(getString(R.string.appid)), "iPhone"));
            shareMsg.append(vipCode);
            
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share App...");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg.toString());
            // A plain-text send intent wrapped in a chooser, so the user picks the app that shares
            // the message.
            startActivity(Intent.createChooser(intent, "Share..."));
        } else if(view.getId()==this.contactAgentButton.getId()){
        	// MLS codes containing SIB, LON or EMC, or app ids 15 and 17, get the email form with
        	// blank listing fields under request 400; all others open the agent profile under
        	// request 550.
        	if(mlsCode.contains("SIB") || mlsCode.contains("LON") || mlsCode.contains("EMC")
					|| appId == 15 || appId == 17 ) {
				Intent intent = new Intent(MainActivity.this, EmailForm.class);
				intent.putExtra("listingid", "");
				intent.putExtra("address", "");
				intent.putExtra("price", "");
				intent.putExtra("show_message", "send a quick request to your local Real Estate Professional");
				startActivityForResult(intent, 400);
			} else {
				Intent intent = new Intent(MainActivity.this, AgentProfile.class);
				startActivityForResult(intent, 550);
			}
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		if (imageLoader == null) {
			imageLoader = new ImageLoader(
					MainActivity.this);
		}
	}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stores the hint in the view's tag under R.id.hint_setting while the field has focus and
        // puts it back on blur if the field is still empty; a view with no hint throws, and that
        // is caught below.
        try {
            if(view instanceof EditText) {
                TextView textView = (TextView) view;
                if (hasFocus) {
                    if (textView.getHint().length() > 0) {
                        //Hide the hint, keeping it in the view's tag
                        textView.setTag(R.id.hint_setting, textView.getHint().toString());
                        textView.setHint("");
                        textView.postInvalidate();
                    }
                } else {
                    // Without braces, this condition governs only the setHint call after the
                    // comment.
                    if(textView.getText().length() <= 0)
                    //Empty we should reset the hint
                    textView.setHint((String) textView.getTag(R.id.hint_setting));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
	protected void onResume() {
		try {
			super.onResume();
			
			if(appSettings==null){
				appSettings = new SettingsDatabase(MainActivity.this);
	        }
			// The "0" prefix and radix 10 make an empty setting parse as 0.
			webId = Integer.parseInt("0"+appSettings.getSetting("wid"), 10);
			customerId = Integer.parseInt("0"+appSettings.getSetting("cid"), 10);
			
			if(mlsCode==null || mlsCode.length() < 3){
				mlsCode = ""+appSettings.getSettingOrDefault("Agent.mls", appSettings.getSetting("Original.mls"));
			}
			
			// Must be set before initScreen, which uses appId to pick the banner and to start the
			// settings task.
			appId = Integer.parseInt(getString(R.string.appid));
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// A shut-down executor rejects new tasks, and both updateButtonVisibility and onDestroy
		// shut this one down, so a fresh two-thread pool is made whenever needed.
		if(scheduler == null || scheduler.isShutdown()){
			/**
			 * Multiple Threads for tasks and actions
			 */
			scheduler = Executors.newScheduledThreadPool( 2 );
		}
		
		if(imageLoader==null){
			imageLoader = new ImageLoader(MainActivity.this);
		}
		
	    currentTime = new Time(Time.getCurrentTimezone()); 
	    currentTime.setToNow(); 
	    
	    if(progressBar == null){
		 	progressBar = (ProgressBar)findViewById(R.id.progress);
		 } else {
		 	Log.e("MainActivity.progress", "progress ain't null");
		 }
	    
	    if(this.progressMessage==null){
	    		this.progressMessage = (TextView)findViewById(R.id.progressMessage);
	    }
	    
	    // Runs only after the scheduler, progress views and ids above are ready, since initScreen
	    // and updateButtonVisibility use all of them.
	    initScreen();

		try {
			if(this.actionBar == null){
				this.actionBar = (ActionBar)findViewById(R.id.actionbar);
		        this.actionBar.setBackVisible(false);
		    }
		} catch(Exception e){
			e.printStackTrace();
		}

		// Apps whose MLS code contains SIB get an opaque mid-gray root background.
		if(mlsCode.contains("SIB")){
			RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
			rootView.setBackgroundColor(0xff777777);
		}

		Intent intent = null;
		if(webId == 10000 && customerId > 10000){
			intent = new Intent(MainActivity.this, MapViewActivity.class);
			intent.putExtra("action", "search");
		} else if(webId > 9999 && customerId >= 10000){
			// Reached when both ids are at least 10000, other than the case of a web id of exactly
			// 10000 with a customer id above 10000.
			Log.w("IgnoreNewAlertCount", "Settings: "+appSettings.getSettingOrDefault("Lead"
					+ ".IgnoreNewAlertCount", ""));
			// The dialog shows only when the ignore flag has at most one character and the stored
			// count parses above 0; a count of "3" gives the title "3 New Matching Home(s) Found",
			// while a non-numeric count throws here.
			if(appSettings.getSettingOrDefault("Lead.IgnoreNewAlertCount", "").length() <= 1 &&
					Integer.parseInt(appSettings.getSettingOrDefault("Lead.NewAlertCount", "0")) > 0){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle(appSettings.getSettingOrDefault("Lead.NewAlertCount", "0")+" "+"New Matching Home(s) Found");
				alertDialog.setPositiveButton("Show "+appSettings.getSettingOrDefault("Lead.NewAlertCount", "0")+" Homes", 
                        new ConfirmDialogListener(MainActivity.this));
				alertDialog.setNeutralButton("Remind Me", new DismissDialogListener(MainActivity.this));
				alertDialog.setNegativeButton("Ignore", new IgnoreAlertDialogListener(MainActivity.this));
				alertDialog.setMessage("We found "+appSettings.getSettingOrDefault("Lead.NewAlertCount", "0")+" home(s) matching your alert criteria. \nWould you like to view these now?").show();
			}
		} else {
			// With unregistered ids, the current intent is checked for signup extras; onNewIntent
			// keeps it pointing at the latest one, and without those extras the signup page is
			// opened with action "search".
			intent = getIntent();
			if (intent.hasExtra("signup")
	                || intent.hasExtra("fromsignup")) {
				//Coming from the signup page; nothing else to do here
	        } else {
	        		intent = new Intent(MainActivity.this, SignupPageActivity.class);
				intent.putExtra("action", "search");
				startActivity(intent);
	        }
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume checks the newest launch extras instead of
		// the ones from the first launch.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// the startup loader's threads end with the screen
		if(scheduler != null){
			// Lets any task that is already running finish but stops the repeating StartupLoader
			// from running again.
			scheduler.shutdown();
		}
		super.onDestroy();
	}
}
