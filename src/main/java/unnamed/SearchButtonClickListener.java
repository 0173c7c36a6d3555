/*
 * Search button handler. When more than one character is typed, it clears the field and geocodes
 * the text, with the reply going to the activity's geocode handler. Otherwise it saves the map
 * bounds and starts a property search of the visible map from the first page.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.MapViewActivity;


public final class SearchButtonClickListener implements View.OnClickListener {
	private MapViewActivity activity;

	public SearchButtonClickListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public final void onClick(View v) {
		try {											
			// A single character counts as no input and falls through to the map-area search.
			if (activity.getSearchField().getText() != null && activity.getSearchField().getText().toString().length() > 1) {
				activity.showStatus("Searching Locations...", true);
				String searchText = activity.getSearchField().getText().toString();
				activity.getSearchField().setText("");
				PlacesApi.geocode(activity, searchText, activity.getGeocodeHandler());

			} else {
				// no location typed: search the visible map area
				MobileServicesApi.resetPageNum();
				MainActivity.appSettings.putSetting("prop.Bounds", activity.getBoundsString() + "");										
				MapViewActivity.runSearch(activity);
			}							
		} catch (Exception e) {
			Log.e("searchButton.Click", e.toString());												
		}
	}
}
