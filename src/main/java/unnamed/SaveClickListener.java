/*
 * Save button of the save-property dialog: starts a SavePropertyTask with the listing id and
 * notes, then marks the action-bar save item active at once rather than waiting for the task, and
 * dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvodex.remaxpros.PropertyDetails;
import com.zalvodex.remaxpros.R;

final class SaveClickListener implements View.OnClickListener {
	
	private PropertyDetailsAction action;
	private EditText notes;
	private AlertDialog dialog;

	SaveClickListener(PropertyDetailsAction action, EditText notes, AlertDialog dialog) {
		this.action = action;
		this.notes = notes;
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View v) {
        new SavePropertyTask(this.action.context).execute( new String[]{PropertyDetails.getListingId(action.propertyDetails), notes.getText().toString() });
        
        // immediately toggle image so user sees change
        action.propertyDetails.saveAction.actionType = R.drawable.star_active;
		// Asks the action bar to redraw after 50 ms.
		PropertyDetails.getActionBarView(action.propertyDetails).postInvalidateDelayed(50);
		
    	// change action bar item to active image
		View saveItemView = PropertyDetails.getActionBarView(action.propertyDetails).getActionsLayout().getChildAt(0);
		
		// The first child of the actions layout is taken to be the save item; if it has no
		// actionbar_img view the image is left alone.
		if (saveItemView.findViewById(R.id.actionbar_img) != null) {
			ImageView img = (ImageView) saveItemView.findViewById(R.id.actionbar_img);
			img.setImageResource(R.drawable.star_active);
		}
		Log.e("SAVE_DEBUG", "getActionBar().....(0): " + PropertyDetails.getActionBarView(action.propertyDetails).getActionsLayout().getChildAt(0).toString());
		
        dialog.dismiss();
    }
}
