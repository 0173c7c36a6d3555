/*
 * Dialog button listener that closes the dialog whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.EmailForm;

/**
 * DialogInterface.OnClickListener that dismisses the clicked dialog
 */
public final class EmailAlertDismissListener implements DialogInterface.OnClickListener {

    /**
     * The form argument is not kept.
     */
    public EmailAlertDismissListener(EmailForm emailform){
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i){
        dialogInterface.dismiss();
    }
}
