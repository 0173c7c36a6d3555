/*
 * Opens PropertyDetails for a tapped property-list row. The row's tag, which PropertyListAdapter
 * sets to the listing's MLS number, is recorded as MapHelper's current listing id. It is also
 * passed as the listingid extra together with the agent's MLS setting, and the activity is started
 * for a result with request code 720.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.PropertyDetails;

import propertylist.PropertyListActivity;

public final class PropertyClickListener implements AdapterView.OnItemClickListener {
    private PropertyListActivity activity;

    public PropertyClickListener(PropertyListActivity activity) {
       this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Log.d("PropertyListActivity","setOnItemClickListener: i: " + position + " l: " + id);
       Log.w("PropertyListActivity","View's tag: " + view.getTag());
       // Concatenating with "" turns a missing tag into the string "null" instead of throwing.
       MapHelper.setCurrentListingId(view.getTag() + "");
       Intent intent = new Intent(this.activity, PropertyDetails.class);
       intent.putExtra("listingid", view.getTag() + "");// the mls number as tag is used to open property details of the clicked location
       intent.putExtra("mls", MainActivity.appSettings.getSetting("Agent.mls"));
       this.activity.startActivityForResult(intent, 720);
    }
}
