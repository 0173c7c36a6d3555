package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;

/** Dismisses the dialog when clicked */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Constructor. Receives a reference to the main activity
	 *
	 * @param    activity The activity calling this listener
	 */
	public DismissDialogListener(MainActivity activity) {}

	/**
	 * Any button dismisses the dialog; the activity passed to the constructor is not kept.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {

		dialog.dismiss();
	}
}
