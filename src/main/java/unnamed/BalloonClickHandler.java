/*
 * Handles a tap on a map balloon by logging the MLS number and posting a PropertyOpenRunnable to
 * the activity's UI thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.zalvodex.remaxpros.MapViewActivity;

public class BalloonClickHandler {

	final MapViewActivity activity;
	
    public BalloonClickHandler(MapViewActivity activity) {
    	this.activity = activity;
    }
	
    public void onBalloonClicked(final Context context, final String mlsNumber) {
        Log.w("POP_CLICKED", "CLICKED BALLOON FOR: MLS#" + mlsNumber);

       activity.runOnUiThread(new PropertyOpenRunnable(this, context, mlsNumber));
    }

}
