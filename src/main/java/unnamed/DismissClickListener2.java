package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.EmailForm;

/**
 * DialogInterface.OnClickListener that dismisses the clicked dialog
 */
public final class DismissClickListener2 implements DialogInterface.OnClickListener {

    public DismissClickListener2(EmailForm emailform){
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i){
        dialogInterface.dismiss();
    }
}
