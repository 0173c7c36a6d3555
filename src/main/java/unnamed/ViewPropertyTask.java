/*
 * Tells the server in the background that a listing was viewed, ignoring the response. The listing
 * ID is fixed at construction and nothing is shown to the user.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

/**
 * Reports a property view to the server.
 */
public final class ViewPropertyTask extends AsyncTask {
	private Context context = null;
	private String requestUrl = "";
	private String listingId = "";

	public ViewPropertyTask(Context context, String listingId ) {
		this.context = context;
		this.listingId = listingId;
	}

	private Void recordView() {
		try {
			// A null listing ID is sent as the text "null" because of the string concatenation.
			requestUrl = "http://www.propertyservice.example/MobileServices.aspx?Action=ViewProperty&ListingID=" + URLEncoder.encode("" + this.listingId) + "&" 
					+ MobileServicesApi.buildCommonParams( context );

			Log.d("ViewedProperty", "url: " + requestUrl );
			// The response is discarded; only exceptions are noticed, and those are just logged.
			MobileServicesApi.executeGet(context, requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ViewProperty", "Error: " + e.toString() );
		}

		// No hook uses the result, so null is returned.
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return recordView();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute( Object result ) {
		super.onPostExecute((Void) result );
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
