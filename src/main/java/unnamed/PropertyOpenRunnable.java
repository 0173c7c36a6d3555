/*
 * Opens the details screen for one listing. It clears MapHelper.pendingIntent and hides all result
 * balloons. It then starts PropertyDetails for a result with request code 450, passing the listing
 * id and the agent region.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvodex.remaxpros.PropertyDetails;

final class PropertyOpenRunnable implements Runnable {
    private BalloonClickHandler holder;
    private Context context;
    private String listingId;

    PropertyOpenRunnable(BalloonClickHandler balloonClickHandler, Context context, String mls) {
        this.holder = balloonClickHandler;
        this.context = context;
        listingId = mls;
    }

    @Override
    public final void run() {
        MapHelper.pendingIntent = new Intent();
        MapHelper.resultsOverlay.hideAllBalloons();
        Intent i = new Intent();
        i.setClass(context, PropertyDetails.class);
        // Concatenating "" turns a null id into the text "null" instead of a null extra.
        i.putExtra("listingid", listingId + "");
        i.putExtra("mls", MapHelper.agentRegion);
        Log.w("PROFILE_CLICKED", "Loading PropertyDetails FOR: MLS#" + listingId);
        this.holder.activity.startActivityForResult(i, 450);
    }
}
