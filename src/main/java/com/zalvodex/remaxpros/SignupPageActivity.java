/*
 * Collects a lead's name, email, phone, access code and area on a signup screen, then starts a
 * SignupTask to submit them. onCreate binds the views, fills them from the shared
 * SettingsDatabase, and narrows the area list and MLS code by the numeric app id. onResume then
 * overwrites the fields from the "Original.*" settings. Areas are picked in an AlertDialog whose
 * CitySelectClickListener receives this activity. The public static accessors let other classes
 * read and write its private fields and call submitForm.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.CitySelectClickListener;
import unnamed.DeviceInfo;
import unnamed.SettingsDatabase;
import unnamed.SignupTask;

public class SignupPageActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener  {
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText emailField;
	private EditText phoneField;
	private EditText agentCodeField;
	private TextView areaText;
	private TextView vipAccessCodeText;
	private RelativeLayout phoneRow;
	private RelativeLayout vipAccessCodeRow;
	private RelativeLayout areaRow;
	private Button skipButton;
	private Button submitButton;
	
	/**
	 * Choices shown in the area dialog; for most known app ids onCreate replaces the full list
	 * with a shorter one.
	 */
	private String[] areaNames;
	
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private int appId = -1;
	public static DeviceInfo tracker=null;
	/**
	 * Short area code; submitForm treats anything under three characters, including the empty
	 * default, as no area chosen.
	 */
	private String mlsCode = "";
	
	public SettingsDatabase prefs=null;
	
	public static int getAppId(SignupPageActivity activity) {
		return activity.appId;
	}
	
	public static EditText getAgentCodeField(SignupPageActivity activity) {
		return activity.agentCodeField;
	}
	
	public static TextView getAreaText(SignupPageActivity activity) {
		return activity.areaText;
	}
	
	public static String getMlsCode(SignupPageActivity activity) {
		return activity.mlsCode;
	}
	
	public static String setMlsCode(SignupPageActivity activity, String mlsCode) {
		activity.mlsCode = mlsCode;
		return activity.mlsCode;
	}
	/**
	 * Copies the trimmed field text into the fields the static getters return. If mlsCode has
	 * fewer than three characters, it reopens the area picker, shows a toast and returns false.
	 * Otherwise it starts a SignupTask with this activity and appId and returns true.
	 */
	private boolean submitForm() {
		boolean nextPage = false;
		firstName = firstNameField.getText().toString().trim();
		lastName = lastNameField.getText().toString().trim();
		email = emailField.getText().toString().trim();
		phone = phoneField.getText().toString().trim();
		
  	  	if (mlsCode.length()<3) {
  	  		// Passing areaRow sends onClick down its area branch, so the dialog opens again.
  	  		onClick(areaRow);
  	  		Toast.makeText(this, "Please select an area (required field)", Toast.LENGTH_SHORT).show();
  	  	} else {
	  		new SignupTask(this, appId).execute(new String[0]);
	  		nextPage = true;
  	  	}
		return nextPage;
	}
	
	public static boolean triggerSubmit(SignupPageActivity activity) {
		return activity.submitForm();
	}
	
	public static String getEmail(SignupPageActivity activity) {
		return activity.email;
	}
	
    public static String setEmail(SignupPageActivity activity, String email) {
		activity.email = email;
		return activity.email;
	}

	public static String getFirstName(SignupPageActivity activity) {
		return activity.firstName;
	}
	
	public static String getLastName(SignupPageActivity activity) {
		return activity.lastName;
	}
	
	public static String getPhone(SignupPageActivity activity) {
		return activity.phone;
	}
	
	@Override
    public void onBackPressed() {
		System.exit(-1);
    }
    
	@Override
	public void onClick(View view) {
        if ( view.getId() == areaRow.getId() ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select an Area");
            builder.setItems(areaNames, new CitySelectClickListener(this, areaNames)).show();            
        }
        // Skip and submit both go through submitForm, so skipping still requires an area to be
        // chosen.
        if ( view.getId() == submitButton.getId() || 
        	 view.getId() == skipButton.getId() ) {

        	submitForm();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.signuppage);

    	// The "0" prefix turns an empty resource into 0 and leaves digits unchanged ("7" becomes
    	// "07", parsed as 7); non-digit text throws NumberFormatException.
    	appId = Integer.parseInt("0"+this.getText(R.string.appid).toString());
		
		SignupPageActivity.tracker=new DeviceInfo(this);

		// Reuses MainActivity's SettingsDatabase when one exists; otherwise it creates one and
		// stores it there, so both screens share one instance.
		if (MainActivity.appSettings!=null) {
			prefs = MainActivity.appSettings;
		} else {
			MainActivity.appSettings = new SettingsDatabase(this);
			prefs=MainActivity.appSettings;
		}

		submitButton = (Button) findViewById(R.id.btnsubmit);
		skipButton = (Button) findViewById(R.id.btnskip);

        firstNameField = (EditText) findViewById(R.id.setupfname1);
        lastNameField = (EditText) findViewById(R.id.setuplname1);
        phoneField = (EditText) findViewById(R.id.phoneNumber);
        emailField = (EditText) findViewById(R.id.setupemail1);
        agentCodeField = (EditText) findViewById(R.id.setupagentcode1);
        areaText = (TextView) findViewById(R.id.setuparea1);
        // Saved lead values are copied into the fields only when an access code or email was
        // stored earlier.
        if (prefs.getSetting("Lead.Access").length() > 0 || prefs.getSetting("Lead.Email").length() > 0) {
        	firstNameField.setText(prefs.getSetting("Lead.First"));
            lastNameField.setText(prefs.getSetting("Lead.Last"));
            if (!emailField.getText().toString().contains("@anonymous")) { 
            	emailField.setText(prefs.getSetting("Lead.Email"));
            }
            agentCodeField.setText(prefs.getSetting("Lead.Access"));
            areaText.setText(prefs.getSetting("Lead.MLS"));
        }
        areaRow = (RelativeLayout) findViewById(R.id.setuparearl);
        phoneRow = (RelativeLayout) findViewById(R.id.phoneRow);
        vipAccessCodeText = (TextView) findViewById(R.id.txtVipAccessCode);
        vipAccessCodeRow = (RelativeLayout) findViewById(R.id.vipAccessCodeRow);

        areaRow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        tracker.getBrand();
        tracker.getManufacturer();
        tracker.getBuildId();
        tracker.getHardware();
        tracker.getPlatform();
        tracker.getAndroidId();
        tracker.getModel();
        tracker.getProduct();
        tracker.getSdkVersion();
        tracker.getVersionRelease();
        
		areaNames=new String[] {
       		   "Denver/Central CO", "Boulder CO", "Pikes Peak MLS", "San Diego",
       		   "Delaware - MRIS", "Ohio (Ridgeline Homes)", "Washington D.C.",
       		   "Chicago MRED", "Maryland, VA, DC, DE, WV", "CRIS MLS", "Virginia",
       		   "West Virginia"
		};
		
		// Each listed app id sets a narrowed area list, and most also set a fixed MLS code. Ids
		// without a case, including 0 from an empty resource, keep the full list and an empty
		// code.
		switch (appId) {
			case 1:
				mlsCode = "CRI";
				areaNames = new String[] {
				  			   "Ohio (Ridgeline)"
				};
				break;
			case 2:
				mlsCode = "DEN";
				areaNames = new String[] {
				  			   "Denver/Central CO"
				};
				break;
			case 3:
				areaNames = new String[] {
				   		      "Denver/Central CO", "Boulder CO", "Pikes Peak MLS"
				};
				break;
			case 5:
				mlsCode = "LON";
				areaNames = new String[] {
				   			  "Oakmont & Vale"
				};
				break;
			case 6:
			case 9:
			case 18:
				areaNames = new String[] {
				   		      "Denver/Central CO", "Boulder CO", "Pikes Peak MLS"
				};
				break;
			case 7:
			case 15:
			case 16:
			case 19:
			case 20:
			case 21:
				areaNames = new String[] {
				  			   "Denver/Central CO"
				};
				mlsCode = "DEN";
				break;
			case 10:
				areaNames = new String[] {
				   			  "San Diego"
				};
				mlsCode = "SAX";
				break;
			case 8:
				mlsCode = "IRE";
				areaNames = new String[] {
				   		      "Boulder CO"
				};
				break;
			case 17:
				mlsCode = "SIB";
				areaNames = new String[] {
				   			  "Harborview Realty Ohio"
				};
				break;
			case 12:
				mlsCode = "EMC";
				areaNames = new String[] {
						   "Emerald Coast"
				};			
				break;
			default:
				break;
		}

		// With one area and a code of at most four characters the choice is fixed, so it is saved
		// as Original.MLS and the area row is hidden. App id 2 gives one area and "DEN", so its
		// row is hidden; app id 3 keeps three areas and the row. onResume reads this setting back
		// into mlsCode.
		if (areaNames.length==1 && mlsCode.trim().length() <=4) {
			MainActivity.appSettings.putSetting("Original.MLS", mlsCode);
			areaRow.setVisibility(View.GONE);
		}
		
    	if (appId == 1 || appId == 15 || appId == 17 || mlsCode == "SIB") {
    		phoneRow.setVisibility(View.GONE);
    		vipAccessCodeText.setVisibility(View.GONE);
    		vipAccessCodeRow.setVisibility(View.GONE);
    	}

	}
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
        	if (v instanceof EditText) {
        		final EditText field = (EditText)v;
        		
        		if (hasFocus) {
        			if (field.getHint().length()>0) {
        			field.setTag(R.id.hint_setting,field.getHint().toString());
        			
        			field.setHint("");
        			field.postInvalidate();
        			}
        		} else {

        			// If no non-empty hint was saved when focus arrived, the tag read here is null
        			// and a null hint is set.
        			if (field.getText().length() <= 0)
        			{
        				field.setHint((String)field.getTag(R.id.hint_setting));
        			}
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	@Override
	protected void onResume() {
        try {
        	super.onResume();

	        int wid = Integer.parseInt("0"+MainActivity.appSettings.getSetting("wid"), 10);
	        int cid = Integer.parseInt("0"+MainActivity.appSettings.getSetting("cid"), 10);
	                 
	    	String leadEmail = ""+prefs.getSetting("Original.Email");
	    	// Only stored emails longer than six characters and outside the agentsite.example
	    	// domain are shown; otherwise the field keeps what onCreate put there.
	    	if (leadEmail.length() > 6 && !leadEmail.contains("agentsite.example")) 
	    	{
	        	emailField.setText(leadEmail);
	    	}
	    	
	    	mlsCode = prefs.getSetting("Original.MLS");
	    	areaText.setText(mlsCode);
	    	
	    	agentCodeField.setText(prefs.getSetting("Original.MobileAccessCode"));
	        firstNameField.setText(prefs.getSetting("Original.FirstName"));
	        lastNameField.setText(prefs.getSetting("Original.LastName"));
	        phoneField.setText(prefs.getSetting("Original.Phone"));
	            	
	    	areaText.setOnFocusChangeListener(this);
	    	firstNameField.setOnFocusChangeListener(this);
	    	lastNameField.setOnFocusChangeListener(this);
	    	phoneField.setOnFocusChangeListener(this);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
    
}
