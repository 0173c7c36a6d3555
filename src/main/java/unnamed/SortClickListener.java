/*
 * Applies a sort choice: each sortOptions row holds the key in column 0 and the label in column 1.
 * The key is stored and saved as "prop.SortKey", and the label is shown and also set as the view's
 * tag.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class SortClickListener implements DialogInterface.OnClickListener {

	private SearchForm form;

	public SortClickListener(SearchForm form) {
		this.form = form;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
            form.sortKey = form.sortOptions[which][0];
            SearchForm.getSortText(form).setText(form.sortOptions[which][1]);
            SearchForm.getSortText(form).setTag(form.sortOptions[which][1]);
            MainActivity.appSettings.putSetting("prop.SortKey", form.sortOptions[which][0]);
            form.requestSearchCount();
    }
}
