/*
 * Posts a lead request for one listing in the background and closes the calling screen when it
 * succeeds. The constructor builds the query string from stored settings and the listing ID, and
 * puts the contact fields into form parameters. sendLeadRequest treats any reply containing
 * "error" as a failure. It also cancels on exceptions, which leaves the screen open. The progress
 * dialog is dismissed on either outcome.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class LeadRequestTask extends AsyncTask {
	private final ProgressDialog progressDialog;
	private Context context = null;
	private String requestUrl = "";
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public LeadRequestTask( Context context, String listingId, String name, String email, String phone, String comments ) {
		this.context = context;

		this.progressDialog = new ProgressDialog( this.context );

		// The replace switches the path from MobileServices.aspx to MobileLeadRequest.aspx,
		// keeping the trailing "?".
		this.requestUrl = "https://www.propertyservice.example/MobileServices.aspx?".replace( "MobileServices", "MobileLeadRequest" );

		this.requestUrl += "OutputMode=JSON&";
		// Setting values and listingId are appended without URL encoding; a null setting becomes
		// the text "null".
		this.requestUrl += "wID=" + MainActivity.appSettings.getSetting( "wID" ) + "&";
		this.requestUrl += "cID=" + MainActivity.appSettings.getSetting( "cID" ) + "&";
		this.requestUrl += "ListingId=" + listingId + "&";
		this.requestUrl += "MLS=" + MainActivity.appSettings.getSetting( "Original.MLS" ) + "&";
		this.requestUrl += "AppID=" + this.context.getString(R.string.appid) + "&";
		this.requestUrl += "SourceName=AN&";

		// Contact details travel as name-value pairs passed to executeHttp, separate from the
		// query string; LastName is always the fixed tag.
		this.params.add(new BasicNameValuePair("FirstName",name));
		this.params.add(new BasicNameValuePair("LastName","[LeadReq]"));
		this.params.add(new BasicNameValuePair("Email",email));
		this.params.add(new BasicNameValuePair("Phone",phone));
		this.params.add(new BasicNameValuePair("Comments",comments));
	}

	private String sendLeadRequest() {
		String strJson = "";

		try {
			HttpResponse response = MobileServicesApi.executeHttp( context, this.requestUrl, this.params );
			strJson = EntityUtils.toString(response.getEntity());
			// The check is case-insensitive, so a reply such as {"Status":"Error"} cancels the
			// task.
			if ( strJson.toLowerCase().contains("error") ) {
				Log.w( "ERROR_EMAILING", strJson );

				// cancel(false) does not interrupt the thread; it makes onCancelled run instead of
				// onPostExecute, so the screen is not closed.
				cancel(false);
				return strJson;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			cancel(false);
		}

		return "Done";
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendLeadRequest();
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
		super.onPostExecute( (String) result );

		if ( this.progressDialog != null && this.progressDialog.isShowing() ) { // dismiss the progress dialog after receiving data from API
			this.progressDialog.dismiss();
		}

		// Closes the form with a back press; the context must be an Activity or the cast throws.
		if ( !isCancelled() ) {
			((Activity) this.context).onBackPressed();
		}
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage( "Saving property..." );
		this.progressDialog.show();
		super.onPreExecute();
	}
}
