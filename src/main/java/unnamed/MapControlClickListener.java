/*
 * Shared click handler for the map's zoom buttons. It matches the clicked view's id against the
 * zoom-out and zoom-in buttons and zooms one level; clicks on other views are ignored.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;

public final class MapControlClickListener implements View.OnClickListener {
	private MapViewActivity activity;

	public MapControlClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == activity.getZoomOutButton().getId()) {
			activity.getMapController().zoomOut();
		} else if (v.getId() == activity.getZoomInButton().getId()) {
			activity.getMapController().zoomIn();
		}
	}
}
