/*
 * Task that puts the map screen into a busy state for a search. It shows the progress bar and both
 * title-bar progress indicators with a "Searching..." status, then redraws the map.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;

public final class SearchStartRunnable implements Runnable {
	private MapViewActivity activity;

	public SearchStartRunnable(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public final void run() {
		activity.getProgressBar().setVisibility(View.VISIBLE);
		activity.showStatus("Searching...", true);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarVisibility(true);
		activity.getMapView().postInvalidate();		
	}

}
