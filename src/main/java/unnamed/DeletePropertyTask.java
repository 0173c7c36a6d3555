/*
 * Runs in the background to delete one saved listing on the server, with a progress dialog shown
 * while it runs. The listing ID is passed to execute. A JSON reply holding a "message" key counts
 * as success: the ID is then removed from MapHelper.savedListingIds, the shared list that
 * SavePropertyTask adds to. Any other reply cancels the task, so onCancelled dismisses the dialog
 * and no toast is shown.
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
 * Deletes a saved property on the server and removes its listing ID
 * from MapHelper.savedListingIds.
 */
public final class DeletePropertyTask extends AsyncTask {
	private final ProgressDialog progressDialog;
	private Context context = null;
	private String requestUrl = "";
	private String listingId = "";

	public DeletePropertyTask(Context context) {
		this.context = context;
		// The SettingsDatabase built here is not kept in any field.
		new SettingsDatabase(this.context);

		this.progressDialog = new ProgressDialog(this.context);
	}

	private String deleteProperty(String... params) {
		String strJson = "";
		JSONObject json = null;

		try {
			// Concatenating with "" turns a null ID into the text "null" rather than throwing.
			this.listingId = "" + params[0];
			requestUrl = "http://www.propertyservice.example/MobileServices.aspx?Action=DeleteProperty&ListingID=" + URLEncoder.encode("" + this.listingId ) + "&" + MobileServicesApi.buildCommonParams( context );

			Log.d("DeletedProperties URL", "url: " + requestUrl );
			try {
				// A network or parse failure leaves json null, so control falls through to the
				// bad-JSON branch below.
				HttpResponse response = MobileServicesApi.executeGet(context, requestUrl);
				strJson = EntityUtils.toString(response.getEntity());
				json = new JSONObject( strJson );
			}
			catch(Exception e) {
				// a failed request or unparsable response is logged below
			}

			if (json != null && json.has("message")) {
				Log.d( "PRE_REMOVE_savedListingIDs", "" + MapHelper.savedListingIds.size() );
				// indexOf returns an int, so the remove(int) overload is used and the entry is
				// removed by position; an absent ID gives -1, remove throws, and the outer catch
				// logs it.
				MapHelper.savedListingIds.remove(MapHelper.savedListingIds.indexOf(this.listingId));
				Log.d( "POST_REMOVE_savedListingIDs", "" + MapHelper.savedListingIds.size() );

				Log.d( "SUCCESS_DeleteProperty", "Assigned Agent webID: " + json.getString( "message" ) );
			}
			else {
				Log.e( "_FATAL_DeleteProperty", "BAD JSON: " + strJson );
				// With the task cancelled, onCancelled runs instead of onPostExecute, so the
				// deleted toast is skipped.
				cancel(true);
			}
		}
		catch (Exception e) {
			// This catch does not cancel, so onPostExecute still runs and shows the deleted toast.
			e.printStackTrace();
			Log.e("LOGIN", "Error: " + e.toString() );
		}

		// The result is the same on every path; success is signalled only by whether the task was
		// cancelled.
		return "Success";
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return deleteProperty((String[]) params);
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
		super.onPostExecute((String) result);

		if ( this.progressDialog != null && this.progressDialog.isShowing() ) { // dismiss the progress dialog after receiving data from API
			this.progressDialog.dismiss();
		}

		Toast.makeText(this.context, R.string.propertyDeletedMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage( "Saving property..." );
		this.progressDialog.show();
		super.onPreExecute();
	}
}
