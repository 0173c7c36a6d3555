/*
 * Collects a name, email, phone and comment and sends them as a lead request about a listing, or
 * as a general message when no listing id is given. onCreate takes the listing id from saved state
 * or the launching intent and prefills the comment. initViews looks up the views once and fills
 * the contact fields from the stored user settings. Send validates the email and then the name,
 * showing an alert on the first failure, and otherwise hands everything to a LeadRequestTask;
 * cancel goes back.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import unnamed.ActionBarItem;
import unnamed.EmailAlertDismissListener;
import unnamed.LeadRequestTask;

import widget.ActionBar;

public class EmailForm extends Activity implements View.OnClickListener {
	
	private EditText nameField;
	private EditText phoneField;
	private EditText emailField;
	private EditText commentsField;
	private Button sendButton;
	private Button cancelButton;
	
	
	private ActionBar actionBar;
	
	private String address = "";
	/**
	 * Starts empty, so the length check in onCreate works before any value is read; it stays empty
	 * when the form opens without a listing and is then sent that way.
	 */
	private String listingId = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.email_form);
			initViews();
						
			// A listing id saved by onSaveInstanceState takes precedence: with two or more
			// characters the intent is not read again and the comment is not rewritten.
			if(savedInstanceState != null && savedInstanceState.containsKey("listingid")) {
				listingId = savedInstanceState.getString("listingid");
			}
	
			if(listingId.length() < 2) {
				Intent intent = getIntent();
				// A message longer than 2 characters is used as the comment, and the listing
				// extras are then ignored.
				if(intent.hasExtra("show_message") && intent.getStringExtra("show_message").length() > 2) {
					commentsField.setText( intent.getStringExtra("show_message"));
				} else if(intent.hasExtra("listingid")) {
					listingId = intent.getStringExtra("listingid");	
					address = intent.getStringExtra("address");
					intent.getStringExtra("price");
					
					// For app id 18 the id is cut to its second dash-separated piece, so
					// "ABC-12345" becomes "12345".
					if("18".equals(getString(R.string.appid)) && listingId.contains("-")) {
						listingId = listingId.split("-")[1];
					}
					commentsField.setText("Please send me more info regarding MLS# " + listingId + " - " + address);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the id lets onCreate skip the intent after the activity is recreated.
		outState.putString("listingid", listingId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		// initViews runs on every resume. The null guards keep listeners from being added twice,
		// and the prefill runs only on the first call, so typed values stay.
		initViews();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Initialize Form Views
	 */
	private void initViews() {
		// True only on the first call, when no view has been looked up yet.
		boolean prefill = nameField == null;
		if(nameField == null) {
			nameField = (EditText)findViewById(R.id.lead_name);
		}
		
		if(phoneField == null) {
			phoneField = (EditText)findViewById(R.id.lead_phone);
		}
		
		if(emailField == null) {
			emailField = (EditText)findViewById(R.id.lead_email);
		}
		
		if(commentsField == null) {
			commentsField = (EditText)findViewById(R.id.lead_comments);
		}
		
		if(sendButton == null) {
			sendButton = (Button)findViewById(R.id.btnSendEmail);
			sendButton.setOnClickListener(this);
		}
		
		if(cancelButton == null) {
			cancelButton = (Button)findViewById(R.id.btnCancel);
			cancelButton.setOnClickListener(this);
		}
		
		if(actionBar == null) {
			actionBar = (ActionBar)findViewById(R.id.actionbar);
			actionBar.setTitle("Send Email");
			actionBar.setHomeAction(new ActionBarItem(this, null, R.drawable.back_white, "back"));
			actionBar.setBackVisible(true);
		}
		
		if(!prefill) {
			return;
		}
		try {
			String userName = MainActivity.appSettings.getSetting("Original.FirstName");
			String email = "" + MainActivity.appSettings.getSetting("Original.Email");
			
			// The stored email is used only when it is longer than 6 characters and does not
			// contain lead-mail.example.
			if(!email.contains("lead-mail.example") && (email.length() > 6)) {
				emailField.setText(email);
			}
			// Users whose first name starts with "anon", in any case, get no name or phone. trim
			// drops the joining space when the last name is empty, so "Ann" with "" gives "Ann".
			if(!userName.toLowerCase().startsWith("anon")) {
				nameField.setText((userName + " " + MainActivity.appSettings.getSetting("Original.LastName")).trim());
				phoneField.setText(MainActivity.appSettings.getSetting("Original.Phone"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display notice
	 */
	private void showAlert(String message, Boolean isError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		
		// Both validation alerts in onClick pass false, so they show with the Notice title.
		if(isError)  {
			builder.setTitle("Alert");
		} else {
			builder.setTitle("Notice");
		}
		
        builder.setMessage(message);
        builder.setPositiveButton("Ok",new EmailAlertDismissListener(this));
        builder.show();
	}

	/**
	 * Handle button click events
	 */
	@Override
	public void onClick(View v) {
        if (v.getId()==sendButton.getId()) {
        	String name = "" + nameField.getText();
        	String email = "" + emailField.getText();
        	
        	final String EMAIL_PATTERN = 
                    "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
        	
            if (!email.toLowerCase().matches(EMAIL_PATTERN)){
            	showAlert("Please enter a valid email address", false);
            } else if (name.trim().length() < 3) {
            	showAlert("Please enter a name", false);
            } else {
            	
            	// Phone and comments are sent without checks, and listingId may be empty for a
            	// general message.
            	LeadRequestTask leadRequest = new LeadRequestTask(this, listingId, name, email, ""+phoneField.getText(), ""+commentsField.getText());
            	leadRequest.execute();
            }
        } else if (v.getId()==cancelButton.getId()) {
        	onBackPressed();
        }
	}
}
