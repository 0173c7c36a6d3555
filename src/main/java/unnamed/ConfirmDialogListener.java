package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;

/**
 * On confirm, runs the activity's click handler for the alerts button, then dismisses the dialog.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

	/** Reference to the main activity instance */
	private MainActivity activity;

	/**
	 * Constructor. Receives a reference to the main activity
	 * @param activity The activity calling this listener
	 */
	public ConfirmDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// Act as if the alerts button was clicked
		activity.onClick(MainActivity.getAlertsButton(activity));

		// Dismiss the dialog
		dialog.dismiss();
	}
}
