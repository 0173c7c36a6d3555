/*
 * An action-bar item on the property details screen whose drawable resource id is also its action
 * key. getName turns that id into a label and performAction launches the matching screen: the
 * email form, a web frame for stats, more info or an address-based page, the mortgage calculator,
 * or a save dialog whose button saves or deletes depending on MapHelper.savedListingIds. The
 * dialog listeners in this package read propertyDetails and context back from this object.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvodex.remaxpros.EmailForm;
import com.zalvodex.remaxpros.MortgageCalcActivity;
import com.zalvodex.remaxpros.PropertyDetails;
import com.zalvodex.remaxpros.R;
import com.zalvodex.remaxpros.WebFrame;

import java.net.URLEncoder;

public final class PropertyDetailsAction implements ListItem {

    // Action bar item for the PropertyDetails activity.
	
	final PropertyDetails propertyDetails;
	
    /**
     * Passed to the save and delete tasks and used to build the common request parameters.
     */
    Context context = null;
    /**
     * Holds a drawable resource id; SaveClickListener changes it to star_active after a save.
     */
    int actionType;

    /**
     * The intent argument is not stored.
     */
    public PropertyDetailsAction(
            PropertyDetails propertyDetails, Context context, Intent intent, int actionType) {

    	this.propertyDetails = propertyDetails;
        this.context = context;
        this.actionType = actionType;
    }

    @Override
    public final int getId() {
        return actionType;
    }

    @Override
    public final String getName() {
        String name = "";
        
        // Both the graph and poll drawables are labelled "Stats", and all three star variants are
        // "Save".
        if (actionType == R.drawable.toolbar_64_email) {
        	name = "Email";
        }
        else if (actionType == R.drawable.toolbar_64_graph) {
        	name = "Stats";
        }
        else if (actionType == R.drawable.toolbar_64_moreinfo) {
        	name = "More Info";
        }
        else if (actionType == R.drawable.toolbar_64_calculator) {
        	name = "Payments";
        }
        else if (actionType == R.drawable.light_24_poll) {
        	name = "Stats";
        }
        else if (actionType == R.drawable.star_white || actionType == R.drawable.star_grey || actionType == R.drawable.star_active) {
        	name = "Save";
        }
        else {
        	// Any other id gives "???" and an error log instead of failing.
        	name = "???";
        	Log.e("UNKNOWN_ACTION_LABEL", "PropDetailsAction: " + actionType);
        }
        
        return name;
    }

    @Override
    public final void performAction() {
    	
    	// Any exception from building or starting a screen is printed and logged, ending the
    	// action without propagating.
    	try {
    	if (actionType == R.drawable.toolbar_64_email) {
			Intent emailFormIntent = new Intent(this.propertyDetails, EmailForm.class);
        	emailFormIntent.putExtra("listingid", PropertyDetails.getListingId(propertyDetails));
        	emailFormIntent.putExtra("address", PropertyDetails.getListingData(propertyDetails).getString("Address"));
        	emailFormIntent.putExtra("price", PropertyDetails.getListingData(propertyDetails).getString("Price"));

			
			propertyDetails.startActivity(emailFormIntent);
    	}
    	else if (actionType == R.drawable.toolbar_64_graph) {
			Intent intent = new Intent(this.propertyDetails, WebFrame.class);
			intent.putExtra("action", "propertydetails");
			intent.putExtra("url", propertyDetails.getStatsUrl());
			intent.putExtra("listingid", PropertyDetails.getListingId(propertyDetails));
			
			// The web-frame screens all start with request code 456.
			propertyDetails.startActivityForResult(intent, 456);
    	}
    	else if (actionType == R.drawable.toolbar_64_moreinfo) {
			Intent intent = new Intent(this.propertyDetails, WebFrame.class);
			intent.putExtra("action", "propertydetails");
			// The common request parameters from MobileServicesApi are appended after the listing id.
			intent.putExtra("url", "http://www.listings.example/MobilePropertyInfo.aspx?Platform=Mobile&ListingID=" + PropertyDetails.getListingId(propertyDetails) + "&" + MobileServicesApi.buildCommonParams(context));
			intent.putExtra("listingid", PropertyDetails.getListingId(propertyDetails));
			
			propertyDetails.startActivityForResult(intent, 456);

    	}
    	else if (actionType == R.drawable.toolbar_64_calculator) {
			Intent intent = new Intent(this.propertyDetails, MortgageCalcActivity.class);
			// The calculator receives the price exactly as shown in the price view.
			intent.putExtra("totalcost", PropertyDetails.getPriceView(propertyDetails).getText().toString());			
			propertyDetails.startActivity(intent);
    	}
    	else if (actionType == R.drawable.light_24_poll) {
			Intent intent = new Intent(this.propertyDetails, WebFrame.class);
			// The street comes from the listing's "Ad" field; it and the listing id are
			// URL-encoded before joining the query.
			String street = PropertyDetails.getListingData(propertyDetails).getString("Ad");
			intent.putExtra("action", "propertydetails");
			intent.putExtra("url", "http://www.listings.example/GetWalkScore.aspx?Address=" + URLEncoder.encode(street) + "&ListingID=" + URLEncoder.encode(PropertyDetails.getListingId(propertyDetails)) + "&" + MobileServicesApi.buildCommonParams(context));
			intent.putExtra("listingid", PropertyDetails.getListingId(propertyDetails));
			
			propertyDetails.startActivityForResult(intent, 456);
    	}
    	else if (actionType == R.drawable.star_white || actionType == R.drawable.star_grey || actionType == R.drawable.star_active) {
			// All three star ids open this dialog; whether it offers Save or Delete depends only
			// on savedListingIds, not on which star is showing.
			AlertDialog.Builder builder = new AlertDialog.Builder(propertyDetails);
	    	LayoutInflater inflater = propertyDetails.getLayoutInflater();            	
	    	LinearLayout crLayout = (LinearLayout) inflater.inflate(R.layout.save_property_dialog, null);
	    	
	    	Button btnSave = (Button) crLayout.findViewById(R.id.btnSave);
	    	Button btnTakePhoto = (Button) crLayout.findViewById(R.id.btnTakePhoto);
	    	Button btnCancel = (Button) crLayout.findViewById(R.id.btnCancel);
			EditText txtNotes = (EditText) crLayout.findViewById(R.id.txtNotes);

	    	builder.setTitle("Save Property");
			builder.setView(crLayout);
			// The dialog is shown before its buttons get listeners; each listener receives it so
			// it can dismiss it.
			final AlertDialog dialog = builder.show();
			
			// if already saved, change save button to be a delete button instead.
			if (MapHelper.savedListingIds.indexOf(PropertyDetails.getListingId(propertyDetails)) >= 0) {
				btnSave.setText("Delete");
				btnSave.setOnClickListener(new DeletePropertyClickListener(this, txtNotes, dialog));

			} else {
				btnSave.setOnClickListener(new SaveClickListener(this, txtNotes, dialog));

			}

			// Cancel and photo buttons behave the same whether the listing is saved or not.
			btnCancel.setOnClickListener(new SaveDialogCancelListener(this, dialog));
			btnTakePhoto.setOnClickListener(new TakePhotoClickListener(this));
    	}
    	
    	} catch (Exception ex) { ex.printStackTrace(); Log.e("ActionBar", ex.toString()); }
    }


}
