/*
 * Cancel button of the save-property dialog; it only dismisses the dialog and does not keep the
 * action passed in.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class SaveDialogCancelListener implements View.OnClickListener {
	
	private AlertDialog dialog;
	
	SaveDialogCancelListener(PropertyDetailsAction action, AlertDialog dialog) {

		this.dialog = dialog;
	}

	@Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
