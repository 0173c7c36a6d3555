package unnamed;

import android.widget.Toast;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

/**
 * Runs on the UI thread after each startup tick to refresh the buttons and the progress message.
 */
final class StartupUiUpdater implements Runnable {
	private StartupLoader owner;

	StartupUiUpdater(StartupLoader startupLoader) {
		owner = startupLoader;
	}

	@Override
	public final void run() {
		owner.activity.updateButtonVisibility();
		
		// Adds one dot every third tick, so 20 ticks add about six dots.
		if(owner.activity.getTickCount() % 3 == 0) {
			owner.activity.getProgressMessage().append(".");
		}
		
		// give up once the ids are known but the startup has taken too many ticks
		if(owner.activity.getWebId() >= 10001 && owner.activity.getCustomerId() >= 100000 && owner.activity.getTickCount() >= 20) {
			Toast.makeText(owner.activity, R.string.error_connection, Toast.LENGTH_LONG).show();				
			owner.activity.getScheduler().shutdown();
		}
	}
}
