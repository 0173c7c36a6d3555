/*
 * Runs a signup request for the signup screen. onPreExecute runs on the UI thread: it shows a
 * progress dialog, picks a password, fills in an email if needed, builds the request URL and saves
 * the entered details to the activity's prefs. doInBackground fetches the JSON reply, stores each
 * key in the app settings under an Agent. or Lead. prefix, and saves WebID and ConsumerID.
 * onPostExecute dismisses the dialog, then either shows an error dialog when the task was
 * cancelled or opens MainActivity with the reply. onCancelled takes the same path.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SignupPageActivity;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class SignupTask extends AsyncTask {
	private final ProgressDialog progressDialog;
	private HttpGet request;
	private JSONObject result;
	private SignupPageActivity activity;
	private String url;
	private String accessCode;
	private String password;

	public SignupTask(SignupPageActivity context, int debug) {
		activity = context;
		progressDialog = new ProgressDialog(activity);
		new DefaultHttpClient();
		url = "";
		accessCode = "";
		password = "";
	}

	private JSONObject fetchSignupResult() {
		try {
			// Sends a GET through MobileServicesApi.executeGet with the URL built in onPreExecute,
			// then logs the body and parses it as one JSON object.
			String body = EntityUtils.toString(MobileServicesApi.executeGet(activity, url).getEntity());
			Log.d("Signup", "result: " + body);
			this.result = new JSONObject(body);
			try {
				Iterator i = this.result.keys();
				while (i.hasNext()) {
					String key = (String) i.next();
					// The key is lowercased and wrapped in commas before being looked up in
					// LoginTask.AGENT_FIELDS. A match is stored as Agent.key, anything else as
					// Lead.key. Each value is stored as its toString text.
					if (LoginTask.AGENT_FIELDS.indexOf("," + key.toLowerCase() + ",") >= 0) {
						MainActivity.appSettings.putSetting("Agent." + key, this.result.get(key).toString());
					} else {
						MainActivity.appSettings.putSetting("Lead." + key, this.result.get(key).toString());
					}
				}
				// IDs shorter than five characters are not saved, so the previously stored wid or
				// cid is kept.
				if (this.result.has("WebID") && this.result.getString("WebID").length() >= 5) {
					this.activity.prefs.putSetting("wid", this.result.getString("WebID"));
				}
				if (this.result.has("ConsumerID") && this.result.getString("ConsumerID").length() >= 5) {
					this.activity.prefs.putSetting("cid", this.result.getString("ConsumerID"));
				}
				this.activity.prefs.flushPendingUpdates();
			} catch (Exception ee) {
				// A failure while copying fields is only logged; the ConsumerID check below still
				// runs.
				ee.printStackTrace();
				Log.e("LOGIN", "Error: " + ee.toString());
			}
			// Counts as failure when the reply has no ConsumerID, or when both the reply's
			// ConsumerID and the stored cid are under six characters. For example, a reply ID of
			// "123" fails unless a cid of six or more characters is already stored.
			if (!this.result.has("ConsumerID") || (this.result.getString("ConsumerID").length() < 6 && this.activity.prefs.getSetting("cid").length() < 6)) {
				// The toast is posted to the UI thread because this code runs on the background
				// thread.
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SignupTask.this.activity, "We could not access the server at this time.\r\n Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
					}
				});
				// Once the task is cancelled, AsyncTask calls onCancelled instead of
				// onPostExecute.
				cancel(true);
			}
		} catch (Exception e) {
			// A network or JSON error also cancels the task. The returned result is whatever was
			// parsed before the error, possibly null.
			e.printStackTrace();
			cancel(true);
			this.request = null;
		}
		return this.result;
	}

	protected final Object doInBackground(Object[] params) {
		return fetchSignupResult();
	}

	protected final void onPostExecute(Object result) {
		// May be null after cancellation; only the non-cancelled branch reads it.
		JSONObject response = (JSONObject) result;
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		if (isCancelled()) { // check for errors from the request
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle("Sorry! We could not access the cloud!");
			builder.setMessage(" Please try again later.");
			builder.show();
		} else {
			Intent i = new Intent(this.activity, MainActivity.class);
			i.putExtra("signup", true);
			i.putExtra("fromsignup", true);
			// Brings an existing MainActivity instance to the front instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				// The reply is passed as JSON indented by two spaces. If that fails, the error
				// text is passed instead.
				i.putExtra("results", response.toString(2));
			} catch (Exception le) {
				i.putExtra("error", le.toString());
				le.printStackTrace();
			}
			this.activity.startActivity(i);
		}
		super.onPostExecute(response);
	}

	protected final void onCancelled(Object result) {
		// isCancelled() is true here, so onPostExecute shows the error dialog.
		onPostExecute(result);
	}

	protected final void onPreExecute() {
		this.progressDialog.setMessage("Signing up...");
		this.progressDialog.show();
		this.accessCode = SignupPageActivity.getAgentCodeField(activity).getText().toString();
		// A stored password longer than one character is reused. Otherwise a random 130-bit number
		// is written in base 32, at most 26 characters.
		if (this.activity.prefs.getSettingOrDefault("Original.Password", "").length() > 1) {
			this.password = this.activity.prefs.getSetting("Original.Password");
		} else {
			this.password = new BigInteger(130, new SecureRandom()).toString(32);
		}
		Log.d("UseTempPWD", "password prepared");
		// An email under five characters counts as missing. The fallback order is the entered
		// value, then the stored Original.Email, then a generated address built from the app id,
		// Android id, current time and MLS code.
		if (SignupPageActivity.getEmail(activity).length() < 5) {
			SignupPageActivity.setEmail(activity, this.activity.prefs.getSetting("Original.Email"));
		}
		if (SignupPageActivity.getEmail(this.activity).length() < 5) {
			SignupPageActivity.setEmail(this.activity, new StringBuilder(String.valueOf(SignupPageActivity.getAppId(activity))).append(SignupPageActivity.tracker.getAndroidId()).append("_").append(System.currentTimeMillis()).append("_").append(SignupPageActivity.getMlsCode(activity)).append("@anonymous.listings.example").toString());
			Log.w("SignupPage", "Default 'Email' Generated for anon user:  " + SignupPageActivity.getEmail(this.activity));
		}
		// The MLS code is stored only when it has at least three characters and the stored value
		// has fewer than three.
		if (SignupPageActivity.getMlsCode(this.activity).length() >= 3 && this.activity.prefs.getSetting("Original.MLS").length() < 3) {
			this.activity.prefs.putSetting("Original.MLS", SignupPageActivity.getMlsCode(this.activity));
		}
		this.url = "https://www.realty-services.example/MobileServices.aspx?Action=Signup&First=" + URLEncoder.encode(SignupPageActivity.getFirstName(this.activity).trim())
				+ "&Last=" + URLEncoder.encode(SignupPageActivity.getLastName(this.activity).trim())
				+ "&Phone=" + URLEncoder.encode(SignupPageActivity.getPhone(this.activity).trim())
				+ "&Email=" + URLEncoder.encode(SignupPageActivity.getEmail(this.activity).trim())
				+ "&Password=" + URLEncoder.encode(this.password)
				+ "&AccessCode=" + URLEncoder.encode(this.accessCode)
				+ MobileServicesApi.buildCommonParams(this.activity);
		// Drops an empty MLS pair that is followed by another parameter: "…&MLS=&Foo=1" becomes
		// "…&Foo=1".
		this.url = this.url.replaceAll("&MLS=&", "&");
		// the password is masked so it never reaches the log
		Log.d("SIGNUP", "Signup URL: \n" + this.url.replace("&Password=" + URLEncoder.encode(this.password), "&Password=***"));
		this.activity.prefs.putSetting("Original.MobileAccessCode", this.accessCode);
		this.activity.prefs.putSetting("Original.Email", SignupPageActivity.getEmail(this.activity));
		this.activity.prefs.putSetting("Original.FirstName", SignupPageActivity.getFirstName(this.activity));
		this.activity.prefs.putSetting("Original.LastName", SignupPageActivity.getLastName(this.activity));
		this.activity.prefs.putSetting("Original.Phone", SignupPageActivity.getPhone(this.activity));
		// Saving the password as Original.Password lets a later signup reuse it through the check
		// above.
		this.activity.prefs.putSetting("Lead.InitialPassword", this.password);
		this.activity.prefs.putSetting("Original.Password", this.password);
		super.onPreExecute();
	}
}
