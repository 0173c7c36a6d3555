/*
 * Task that ends a search's busy state, the counterpart of SearchStartRunnable. It hides all
 * progress views, resets the title to the app name and redraws the map after 150 ms.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;
import com.zalvodex.remaxpros.R;

public final class SearchEndRunnable implements Runnable {
	private MapViewActivity activity;

	public SearchEndRunnable(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public final void run() {
		activity.getProgressBar().setVisibility(View.GONE);
		activity.setProgressBarIndeterminateVisibility(false);
		activity.setProgressBarVisibility(false);
		activity.getMapView().postInvalidateDelayed(150);
		activity.setTitle(R.string.app_name);		
	}

}
