/*
 * Applies a minimum square-footage choice, then saves it as "prop.sqftmin" and requests a count.
 * Options starting with "Ignore" clear the minimum; otherwise the value sent depends on the form's
 * MLS code.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class SqftClickListener implements DialogInterface.OnClickListener {
	
	private SearchForm form;
	private String[] sqftOptions;

	public SqftClickListener(SearchForm form, String[] sqftOptions) {
		this.form = form;
		this.sqftOptions = sqftOptions;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
            if (!sqftOptions[which].startsWith("Ignore")) {
                    SearchForm.getSqftText(form).setText(sqftOptions[which]);

                    // For MLS codes other than "MRS", "LON" and "SIB" the option text is sent
                    // unchanged; for those three it is cut as below.
                    if (!"MRS".equals(SearchForm.getMlsCode(form))
                                    && !"LON".equals(SearchForm.getMlsCode(form))
                                    && !"SIB".equals(SearchForm.getMlsCode(form))) {
                            form.sqftMin = sqftOptions[which];
                    } else {
                            // In this branch the minimum takes the option's first four characters
                            // when the option has five. For example, "1980+" gives "1980".
                            // Otherwise it is cleared.
                            if (sqftOptions[which].length() == 5)
                                    form.sqftMin = sqftOptions[which].substring(0, 4);
                            else
                                    form.sqftMin = "";
                    }
            } else {
                    // The field shows plain "Ignore" even when the option carries more text after
                    // it.
                    SearchForm.getSqftText(form).setText("Ignore");
                    form.sqftMin = "";
            }

            // Every path, including Ignore, saves the value and triggers a count.
            MainActivity.appSettings.putSetting("prop.sqftmin", form.sqftMin);
            form.requestSearchCount();
    }
}
