/*
 * Applies a chosen beds option: shows it in the form, sets form.bedsMin, saves it as the
 * "prop.bedsmin" setting and requests a new result count.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class BedsClickListener implements DialogInterface.OnClickListener {

	private SearchForm form;
	private String[] bedOptions;

	public BedsClickListener(SearchForm form, String[] bedOptions) {
		this.form = form;
		this.bedOptions = bedOptions;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
            SearchForm.getBedsText(form).setText(bedOptions[which]);

            // The minimum is empty when this test matches and the option text otherwise.
            if (bedOptions[which] == "Ignore")
                    form.bedsMin = "";
            else
                    form.bedsMin = "" + bedOptions[which];

            MainActivity.appSettings.putSetting("prop.bedsmin", form.bedsMin);
            form.requestSearchCount();

    }
}
