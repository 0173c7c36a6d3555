/*
 * UI-side half of StartupLoader. It refreshes the main screen's buttons and adds a dot to the
 * progress message every third tick. Once both ids are at their thresholds and 20 ticks have
 * passed, it shows a connection-error toast and shuts the scheduler down.
 */
package unnamed;

import android.widget.Toast;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

final class StartupUiUpdater implements Runnable {
	private StartupLoader owner;

	StartupUiUpdater(StartupLoader startupLoader) {
		owner = startupLoader;
	}

	@Override
	public final void run() {
		owner.activity.updateButtonVisibility();
		
		// E.g. ticks 3, 6 and 9 each add one dot.
		if(MainActivity.getTickCount(owner.activity) % 3 == 0) {
			MainActivity.getProgressMessage(owner.activity).append(".");
		}
		
		// give up once the ids are known but the startup has taken too many ticks
		if(MainActivity.getWebId(owner.activity) >= 10001 && MainActivity.getCustomerId(owner.activity) >= 100000 && MainActivity.getTickCount(owner.activity) >= 20) {
			Toast.makeText(owner.activity, R.string.error_connection, Toast.LENGTH_LONG).show();				
			MainActivity.getScheduler(owner.activity).shutdown();
		}
	}
}
