/*
 * Delete button of the save-property dialog, used when the listing is already saved: it runs a
 * DeletePropertyTask with the listing id and the note text, then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zalvodex.remaxpros.PropertyDetails;

final class DeletePropertyClickListener implements View.OnClickListener {
	
	private PropertyDetailsAction action;
	private EditText notes;
	private AlertDialog dialog;

	DeletePropertyClickListener(PropertyDetailsAction action, EditText notes, AlertDialog dialog) {
		this.action = action;
		this.notes = notes;
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View v) {
        // the property is already saved, so remove it.
		
        new DeletePropertyTask(action.context).execute( new String[]{PropertyDetails.getListingId(action.propertyDetails), notes.getText().toString() });
        dialog.dismiss();
    }
}
