/*
 * Keyboard handler for the search field. The send action, or an Enter key event, clears the field
 * and geocodes its text. It works like the search button but has no length check and no fallback
 * to a map-area search.
 */
package unnamed;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvodex.remaxpros.MapViewActivity;


public final class SearchEditorActionListener implements
		TextView.OnEditorActionListener {
	private MapViewActivity activity;

	public SearchEditorActionListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			activity.showStatus("Searching Locations...", true);
			try {
				String locText = activity.getSearchField().getText().toString();
				activity.getSearchField().setText("");
				PlacesApi.geocode(activity, locText, activity.getGeocodeHandler());
			} catch (Exception e) {
				Log.e("searchButton.Click", e.toString());												
			}
			// Returns true to consume send or Enter, even if geocoding threw; other actions pass
			// through.
			return true;
		}
		return false;
	}
}
