/*
 * Applies listing ids typed into the form's MLS input: the trimmed text is shown, stored as
 * form.listingIds, saved as "prop.listingids" and followed by a count request. Blank input yields
 * an empty string.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.Editable;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class ListingIdsClickListener implements DialogInterface.OnClickListener {
	
	private SearchForm form;

	public ListingIdsClickListener(SearchForm form) {
		this.form = form;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable idsVal = SearchForm.getMlsInput(form).getText();
        String idsText = idsVal.toString().trim();
        SearchForm.getMlsText(form).setText(idsText);
        form.listingIds = idsText;
        MainActivity.appSettings.putSetting("prop.listingids", idsText);
        form.requestSearchCount();
    }
}
