/*
 * Long-press handler on the main screen. Each press advances the attempt count, and once the count
 * reaches 2 it opens the diagnostics view; the press is always consumed.
 */
package unnamed;

import android.view.View;

import com.zalvodex.remaxpros.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {
	private MainActivity activity;

	public MainLongClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final boolean onLongClick(View v) {
		MainActivity.nextAttempt(activity);
		if (MainActivity.getAttempt(activity) >= 2) MainActivity.showDiagnostics(activity);
		return true;
	}
}
