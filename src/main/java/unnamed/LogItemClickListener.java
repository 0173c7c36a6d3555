/*
 * Dialog list handler that writes the text of the tapped row to the debug log; which must be a
 * valid index into the array given to the constructor.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

public final class LogItemClickListener implements DialogInterface.OnClickListener {
	private String[] items;

	public LogItemClickListener(String[] lines) {
		items = lines;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("DEBUG_INFO", items[which]);			
	}
}
