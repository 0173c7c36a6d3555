/*
 * Long-press counterpart of MapControlClickListener, for the same zoom buttons.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;

public final class MapControlLongClickListener implements
		View.OnLongClickListener {
	private MapViewActivity activity;

	public MapControlLongClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		// a long press zooms two levels at once
		if (v.getId() == activity.getZoomOutButton().getId()) {
			activity.getMapController().zoomOut();
			activity.getMapController().zoomOut();
		} else if (v.getId() == activity.getZoomInButton().getId()) {
			activity.getMapController().zoomIn();
			activity.getMapController().zoomIn();
		}	
		// Returns true even for views that are neither button, so no plain click follows the long
		// press.
		return true;
	}
}
