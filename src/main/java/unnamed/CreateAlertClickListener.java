/*
 * Creates a saved-search alert from the current form: the search URL becomes a CreateAlert request
 * with a one-letter frequency, and the reply goes to CreateAlertResponseHandler along with the
 * chosen index.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.SearchForm;

public final class CreateAlertClickListener implements DialogInterface.OnClickListener {

	final SearchForm form;
	final String[] frequencyOptions;
	
	public CreateAlertClickListener(SearchForm form, String[] frequencyOptions) {
		this.form = form;
		this.frequencyOptions = frequencyOptions;
	}
	
    @Override
   	public final void onClick(DialogInterface dialog, int which) {
        MobileServicesApi.resetPageNum();

        // For example an option "Weekly" appends "&Frequency=W"; an empty option makes substring
        // throw.
        final String url = MobileServicesApi.buildSearchUrlSafe(form).replace("=Search", "=CreateAlert") + "&Frequency=" + frequencyOptions[which].substring(0, 1);

        MobileServicesApi.getAsync(form, url, null, new CreateAlertResponseHandler(this, which));
    }
}
