package unnamed;

import com.zalvodex.remaxpros.MainActivity;

public final class StartupLoader implements Runnable {
	final MainActivity activity;
	
	public StartupLoader(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void run() {
		activity.nextTick();		
		// Prefixing "0" lets an empty stored value parse as 0 instead of throwing; "0" + "42"
		// gives 42.
		activity.setWebId(Integer.parseInt("0" + MainActivity.appSettings.get("wid"), 10));
		activity.setCustomerId(Integer.parseInt("0" + MainActivity.appSettings.get("cid"), 10));
		activity.runOnUiThread(new StartupUiUpdater(this));
	}
}
