/*
 * Dialog button listener that only cancels its dialog; the form given to the constructor is not
 * stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.SearchForm;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

	public CancelDialogListener(SearchForm form) {
	}

	@Override
    public final void onClick(DialogInterface dialog, int id) {
         dialog.cancel();
   }
}
