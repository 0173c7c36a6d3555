/*
 * Click handler for the result pager. The previous or next button moves the shared page number
 * down or up. After any click, including one from another view, the search is run again for the
 * current page.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;

public final class PagerClickListener implements View.OnClickListener {
	private MapViewActivity activity;

	public PagerClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == MapViewActivity.getPrevPageButton(activity).getId()) {
			MobileServicesApi.decrementPageNum();
		} else if (v.getId() == MapViewActivity.getNextPageButton(activity).getId()) {
			MobileServicesApi.incrementPageNum();
		}
		MapViewActivity.runSearch(activity);
	}
}
