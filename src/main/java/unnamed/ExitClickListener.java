/*
 * Dialog button handler that ends the whole process with exit status -1 when any of the dialog's
 * buttons is pressed.
 */
package unnamed;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
	public ExitClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(-1);
		dialog.dismiss();
	}

}
