/*
 * Startup step. Each run advances the tick count and loads the stored wid and cid settings as
 * integers, reading an empty setting as 0 through the "0" prefix. It then hands the screen update
 * to StartupUiUpdater on the UI thread.
 */
package unnamed;

import com.zalvodex.remaxpros.MainActivity;

public final class StartupLoader implements Runnable {
	/**
	 * Package-visible so StartupUiUpdater can reach the main screen.
	 */
	final MainActivity activity;
	
	public StartupLoader(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void run() {
		MainActivity.nextTick(activity);		
		MainActivity.setWebId(activity, Integer.parseInt("0" + MainActivity.appSettings.getSetting("wid"), 10));
		MainActivity.setCustomerId(activity, Integer.parseInt("0" + MainActivity.appSettings.getSetting("cid"), 10));
		activity.runOnUiThread(new StartupUiUpdater(this));
	}
}
