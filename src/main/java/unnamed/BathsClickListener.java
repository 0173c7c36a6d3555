/*
 * Applies a chosen baths option: shows it in the form, sets the minimum sent with searches, saves
 * it as the "prop.bathsmin" setting and asks the form for a fresh result count.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class BathsClickListener implements DialogInterface.OnClickListener {

	private SearchForm form;
	private String[] bathOptions;

	public BathsClickListener(SearchForm form, String[] bathOptions) {
		this.form = form;
		this.bathOptions = bathOptions;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
            SearchForm.getBathsText(form).setText(bathOptions[which]);

            // The minimum is empty when this test matches and the option text otherwise.
            if (bathOptions[which] == "Ignore")
                    form.bathsMin = "";
            else
                    form.bathsMin = "" + bathOptions[which];

            MainActivity.appSettings.putSetting("prop.bathsmin", form.bathsMin);
            form.requestSearchCount();

    };
}
