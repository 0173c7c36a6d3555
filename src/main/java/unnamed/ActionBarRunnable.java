/*
 * Holds an ActionBar and resets its action buttons whenever this Runnable is run.
 */
package unnamed;

import widget.ActionBar;

public final class ActionBarRunnable implements Runnable {
	private ActionBar actionBar;
	public ActionBarRunnable(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public void run() {
		this.actionBar.resetActionButtons();
	}
}
