/*
 * Fetches sponsor details in the background and copies each top-level JSON field into settings as
 * "Sponsor.<key>". It then asks the mortgage calculator activity to refresh. The request URL is
 * fixed when the task is built.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.MortgageCalcActivity;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the sponsor info and stores each field as a Sponsor.* setting.
 */
public final class SponsorInfoTask extends AsyncTask {
	private MortgageCalcActivity activity = null;
	private String requestUrl = "";

	public SponsorInfoTask(MortgageCalcActivity activity) {
		this.activity = activity;

		// The common parameters are built on the thread that creates the task, not in the
		// background.
		this.requestUrl = "http://www.propertyservice.example/MobileServices.aspx?Action=GetSponsorInfo&"
				+ MobileServicesApi.buildCommonParams( this.activity );
	}

	private String fetchSponsorInfo()  {
		String strJson = "";
		JSONObject json = null;

		try {
			Log.d("GetSponsorInfo", "GetSponsorInfo URL: " + this.requestUrl );

			HttpResponse response = MobileServicesApi.executeGet( this.activity, this.requestUrl );
			strJson = EntityUtils.toString(response.getEntity());
			json = new JSONObject( strJson );

			Iterator<String> iter = json.keys();
			while ( iter.hasNext() ) {
				String key = iter.next( );
				// Values are stored as text, so nested objects or arrays are saved as their JSON
				// string.
				MainActivity.appSettings.putSetting( "Sponsor." + key, json.get( key ).toString( ) );
			}

			// Called from the background thread, and only after every field has been stored.
			this.activity.updateOnUiThread();
		}
		catch ( Exception e ) {
			e.printStackTrace();
			Log.e("ERROR", "e.String: " + e.toString() );
		}

		return "";
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchSponsorInfo();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
