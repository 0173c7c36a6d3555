/*
 * Posts a result-count message to the search form. With none in the selected area but more than
 * one elsewhere it shows the view-all button; with any local results it hides it. Other cases,
 * such as 0 local and 1 elsewhere, change nothing.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.SearchForm;

public final class SearchResultsNotifier implements Runnable {

	private SearchForm form;
	private int currentCount;
	private int globalCount;

	public SearchResultsNotifier(SearchForm form, int currentCount, int globalCount) {
		this.form = form;
		this.currentCount = currentCount;
		this.globalCount = globalCount;
	}

	@Override
	public final void run() {
		if (currentCount <= 0 && globalCount > 1) {
			form.setStatus("Found no results in currently selected area. However we found " + globalCount + " elsewhere on map. Tap to view.");
			
			SearchForm.getViewAllButton(form).setVisibility(View.VISIBLE);
		} else if (currentCount > 0) {
			form.setStatus("Found " + currentCount + ". Tap Done to view on map.");
			SearchForm.getViewAllButton(form).setVisibility(View.GONE);
		}
	}
	
}
