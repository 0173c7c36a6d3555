/*
 * Shows the agent stored in the app's shared settings. onCreate looks up the layout's views and
 * copies each agent setting from MainActivity.appSettings into its text view. It then sets up the
 * custom action bar and, when a relative photo path is stored, loads the photo from the agent site
 * through the shared image loader. All of this happens once in onCreate, and nothing is read again
 * on resume.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ActionBarItem;

import widget.ActionBar;

public class AgentProfile extends Activity {

	private TextView agentName;
	private TextView cellPhone;
	private TextView officePhone;
	private TextView company;
	private TextView email;
	private ActionBar actionBar;
	private ImageView photo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.agent_profile);
            
            photo = (ImageView) findViewById(R.id.agentPhoto);
            agentName = (TextView) findViewById(R.id.txtAgentName);
            cellPhone = (TextView) findViewById(R.id.txtCellPhone);
            officePhone = (TextView) findViewById(R.id.txtOfficePhone);
            company = (TextView) findViewById(R.id.txtCompany);
            email = (TextView) findViewById(R.id.txtEmail);
            
            // Each field is shown only when its stored value is longer than a minimum length (name
            // over 2 characters, phones over 4). Otherwise the view is set to GONE so the layout
            // closes the gap. getSetting must not return null for these keys, since length() is
            // called on it.
            if(MainActivity.appSettings.getSetting("agent.ag").length() > 2) {
            	agentName.setText(MainActivity.appSettings.getSetting("agent.ag"));
            } else {
            	agentName.setVisibility(View.GONE);
            }
            if(MainActivity.appSettings.getSetting("agent.DirectPhone").length() > 4) {
            	cellPhone.setText(MainActivity.appSettings.getSetting("agent.DirectPhone"));
            } else {
            	cellPhone.setVisibility(View.GONE);
            }
            if(MainActivity.appSettings.getSetting("agent.OfficePhone").length() > 4) {
            	officePhone.setText(MainActivity.appSettings.getSetting("agent.OfficePhone"));
            } else {
            	officePhone.setVisibility(View.GONE);
            }
            // Unlike the name and phone fields, a company name of 3 characters or fewer has no
            // GONE branch, so this view stays visible with whatever text the layout gives it.
            if(MainActivity.appSettings.getSetting("agent.CompanyName").length() > 3) {
            	company.setText(MainActivity.appSettings.getSetting("agent.CompanyName"));
            }
            // The email is set without a length check, so its view is never hidden.
            email.setText(MainActivity.appSettings.getSetting("agent.AgentEmail"));
            
            String photoPath;

            // Set custom action bar
	        actionBar = (ActionBar)findViewById(R.id.actionbar);      		
	        actionBar.setTitle("Agent Details");
	        // The home action carries the back icon and label, and setBackVisible is turned off
	        // for this screen, while EmailForm turns it on.
	        actionBar.setHomeAction(new ActionBarItem(this, null, R.drawable.back_white, "back"));
	        actionBar.setBackVisible(false);
	        
	        photoPath = "" + MainActivity.appSettings.getSetting("Agent.RelativePhotoPath120");
	        // A path of 0 or 1 characters counts as no photo and the image view is left as it is;
	        // otherwise the relative path is appended to the site base URL, so a stored
	        // "photos/a.jpg" is fetched from the base URL followed by photos/a.jpg.
	        if(photoPath.length() > 1) {
                photoPath = "http://www.agent-site.example/" + photoPath;

                MainActivity.imageLoader.displayImage(photoPath, photo, null);
	        }
    }

	/**
	 * Only delegates to the superclass; no profile state is restored here, since onCreate reads
	 * everything again from the settings.
	 */
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
	}
}
