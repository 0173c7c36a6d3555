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
            // Options starting with "Ignore" show just the word "Ignore" and clear the minimum.
            if (!sqftOptions[which].startsWith("Ignore")) {
                    SearchForm.getSqftText(form).setText(sqftOptions[which]);

                    if (SearchForm.getMlsCode(form) != "MRS"
                                    && SearchForm.getMlsCode(form) != "LON"
                                    && SearchForm.getMlsCode(form) != "SIB") {
                            form.sqftMin = sqftOptions[which];
                    } else {
                            // In this branch the minimum takes the option's first four characters
                            // only when the previous minimum had five characters. For example, a
                            // previous "10000" with option "1500+" gives "1500". Otherwise it is
                            // cleared.
                            if (form.sqftMin.length() == 5)
                                    form.sqftMin = sqftOptions[which].substring(0, 4);
                            else
                                    form.sqftMin = "";
                    }
            } else {
                    SearchForm.getSqftText(form).setText("Ignore");
                    form.sqftMin = "";
            }

            MainActivity.appSettings.putSetting("prop.sqftmin", form.sqftMin);
            form.requestSearchCount();
    }
}
