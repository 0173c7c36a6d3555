/*
 * Applies a max-records choice: shows it, stores it in the form, saves it as "prop.maxrecs" and
 * requests a new count.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class MaxRecordsClickListener implements DialogInterface.OnClickListener {
	
	private SearchForm form;
	private String[] maxRecordOptions;

	public MaxRecordsClickListener(SearchForm form, String[] maxRecordOptions) {
		this.form = form;
		this.maxRecordOptions = maxRecordOptions;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
		SearchForm.getMaxRecordsText(form).setText(maxRecordOptions[which]);
        // The value is read back from the view, so it equals the option text just set.
        form.maxRecords = SearchForm.getMaxRecordsText(form).getText().toString();
        MainActivity.appSettings.putSetting("prop.maxrecs", form.maxRecords);
        form.requestSearchCount();
    }
}
