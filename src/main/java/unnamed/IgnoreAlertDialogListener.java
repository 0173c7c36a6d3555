/*
 * On click, saves the current time in milliseconds, as a string, under the
 * Lead.IgnoreNewAlertCount setting, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;

public final class IgnoreAlertDialogListener implements DialogInterface.OnClickListener {

	public IgnoreAlertDialogListener(MainActivity mainActivity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// Remember when the alert was ignored
		MainActivity.appSettings.updateSetting("Lead.IgnoreNewAlertCount", "" + System.currentTimeMillis());

		dialog.dismiss();
	}
}
