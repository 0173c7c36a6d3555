/*
 * Saves one listing, with optional notes, on the server in the background, with a progress dialog
 * shown while it runs. execute takes the listing ID and optionally the notes. A JSON reply holding
 * a "message" key appends the ID to MapHelper.savedListingIds. Any other reply, and any exception,
 * cancels the task, so the saved toast appears only on success.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalvodex.remaxpros.R;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Saves a property with optional notes on the server and records
 * its listing ID in MapHelper.savedListingIds.
 */
public final class SavePropertyTask extends AsyncTask {
	private final ProgressDialog progressDialog;
	private Context context = null;
	private String requestUrl = "";
	private String listingId = "";

	public SavePropertyTask(Context context) {
		this.context = context;
		new SettingsDatabase(this.context);

		this.progressDialog = new ProgressDialog(this.context);
	}

	private String saveProperty(String... params) {
		String strJson = "";
		JSONObject json = null;

		try {
			// Notes are optional; a single parameter sends an empty Notes value.
			String notes = (params.length >= 2) ? params[1] : "";
			this.listingId = "" + params[0];
			requestUrl = "http://www.propertyservice.example/MobileServices.aspx?Action=SaveProperty&ListingID=" + URLEncoder.encode("" + this.listingId ) + "&Notes=" + URLEncoder.encode("" + notes ) + "&" 
					+ MobileServicesApi.buildCommonParams( context );

			Log.d("SavedProperties URL", "url: " + requestUrl );
			// Unlike the delete task, a network failure here throws straight to the outer catch,
			// which cancels.
			HttpResponse response = MobileServicesApi.executeGet(context, requestUrl);
			strJson = EntityUtils.toString(response.getEntity());
			
			try {
				json = new JSONObject( strJson );
			}
			catch(Exception e) {
				// an unparsable response is logged below
			}

			if (json != null && json.has("message")) {
				// The ID is appended without a duplicate check, so saving the same listing twice
				// stores it twice.
				MapHelper.savedListingIds.add( this.listingId );

				Log.d( "SUCCESS_SaveProperty", "Assigned Agent webID: " + json.getString( "message" ) );
			}
			else {
				Log.e( "_FATAL_SaveProperty", "BAD JSON: " + strJson );
				cancel(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("LOGIN", "Error: " + e.toString() );

			cancel(true);
		}
		// Callers learn the outcome from cancellation, not from this value, which is the same on
		// every path.
		return "Success";
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return saveProperty((String[]) params );
	}

	@Override
	protected void onCancelled() {
		if ( this.progressDialog != null && this.progressDialog.isShowing() ) {
			this.progressDialog.dismiss();
		}

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		String strResult = (String) result;

	    // The dialog is created in the constructor and is final, so it is never null here.
	    if ( this.progressDialog.isShowing() ) {
	        this.progressDialog.dismiss();
	    }

		Toast.makeText(this.context, R.string.propertySavedMsg, Toast.LENGTH_SHORT).show();
		super.onPostExecute(strResult);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage( "Saving property..." );
		this.progressDialog.show();
		super.onPreExecute();
	}
}
