/*
 * Task that sets the map screen's status line. The progress flag shows or hides the progress bar,
 * and the message goes into the status label; a missing label is only logged.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.zalvodex.remaxpros.MapViewActivity;

public final class StatusLabelUpdater implements Runnable {
	private MapViewActivity activity;
	private boolean visible;
	private String text;

	public StatusLabelUpdater(MapViewActivity mapViewActivity, boolean progress,
			String message) {
		activity = mapViewActivity;
		visible = progress;
		text = message;
	}

	@Override
	public final void run() {
		// The progress bar is set before the label check, so it still changes when the label is
		// null.
		if(visible) {
			activity.getProgressBar().setVisibility(View.VISIBLE);
		} else {
			activity.getProgressBar().setVisibility(View.GONE);						
		}
		if(activity.getStatusLabel() == null) {
			Log.w("CRITICAL: statusBarLabel IS NULL!!!", "CRITICAL: statusBarLabel IS NULL!!!");
			Log.d("CRITICAL: statusBarLabel IS NULL!!!", "CRITICAL: statusBarLabel IS NULL!!!");
		} else {
			activity.getStatusLabel().setText(text);
		}		
	}

}
