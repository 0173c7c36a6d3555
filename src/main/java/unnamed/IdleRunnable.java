/*
 * Runs on the map view's thread once the bounds have settled and calls selectItem on the overlay
 * of the task that posted it.
 */
package unnamed;

final class IdleRunnable implements Runnable {
	private IdleCheckTask task;

	IdleRunnable(IdleCheckTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.overlay.selectItem();
	}
}
