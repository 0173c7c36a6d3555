package unnamed;

import com.zalvodex.remaxpros.SplashActivity;

import java.util.TimerTask;

/**
 * Task for the timer
 */
public final class SplashTimerTask extends TimerTask {

	/**
	 * Reference to the SplashActivity object
	 */
	private SplashActivity activity;

	/**
	 * Constructor. Receives a reference to the SplashActivity object
	 *
	 * @param activity Reference to the SplashActivity object
	 */
	public SplashTimerTask(final SplashActivity activity) {
		this.activity = activity;
	}

	/**
	 * Method run when the timer is triggered
	 */
	@Override
	public final void run() {
		// This runs on the Timer's background thread, not the UI thread, so proceedToMain must be
		// callable from there.
		SplashActivity.proceedToMain(activity);
	}
}
