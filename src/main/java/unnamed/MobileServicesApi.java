package unnamed;

import android.content.Context;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Builds and sends requests to the mobile services API.
 */
public final class MobileServicesApi {

	/**
	 * Created on the first call to buildCommonParams and reused for every later call.
	 */
	private static DeviceInfo deviceInfo = null;
	/**
	 * One client is shared by every getAsync call, so the timeout and user agent set there apply
	 * to all of its requests.
	 */
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();

	@Deprecated
	public static HttpResponse executeHttp(final Context context, String url, final List<NameValuePair> params) {

		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.setRedirectHandler(new LocationRedirectHandler());
			// https goes through the platform's SSL socket factory, registered as AsyncHttpClient does
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// Force connection and socket timeouts
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connects within 7 seconds and reads within 5 seconds; a request that exceeds either
			// ends in the catch below and returns null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 7000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			httpClient.setParams(httpParams);

			// Clean up URL
			String cleanUrl = url.replaceAll("&&" , "&");

			HttpUriRequest req = null;

			// A null list selects GET; any list, even an empty one, sends a POST with a
			// form-encoded body.
			if (null == params) {
				// GET
				req = new HttpGet(cleanUrl);
			} else {
				// POST
				req = new HttpPost(cleanUrl);
				((HttpPost) req).setEntity(new UrlEncodedFormEntity(params));
			}
			req.setHeader("User-Agent", "Mozilla/5.0 (Android App, " + context.getString(R.string.app_name) + ")");
			req.setHeader("Accept", "text/javascript, image/jpeg; q=0.9, */*;q=0.8");
			return httpClient.execute(req);
		} catch (Exception e) {
			// Every failure, including a timeout, reaches the caller only as a null return.
			Log.e("HTTP_REQUEST_ERROR", "FATAL: " + url + "\r\n" + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	@Deprecated
	public static HttpResponse executeGet(Context context, String url) {
		return executeHttp(context, url, null);
	}

	/**
	 * Resets the next page load to 1
	 */
	public static void resetPageNum() {
		MainActivity.appSettings.putSetting("prop.pagenum", "1");
	}

	/**
	 * @desc Goes to next page on property search
	 */
	public static void incrementPageNum() {

		// The "0" prefix lets an empty stored value parse as 0 instead of throwing; "3" becomes
		// "03", which parses as 3. A non-numeric value still throws NumberFormatException.
		int pageNum = Integer.parseInt("0" + MainActivity.appSettings.getSettingOrDefault("prop.pagenum", "1"));

		MainActivity.appSettings.putSetting("prop.pagenum", "" + (pageNum + 1));

		Log.e("NEXT_PAGE", "prop.pagenum: " + MainActivity.appSettings.getSettingOrDefault("prop.pagenum", "1"));
	}

	/**
	 * Returns an empty string instead of throwing when the URL cannot be built.
	 */
	public static String buildSearchUrlSafe(final Context context) {
		String url = "";
		try {
			url += buildFullSearchUrl(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Goes to the previous page on property search, never below page 1
	 */
	public static void decrementPageNum() {

		// An empty value reads as 0 here, so the guard below leaves it unchanged.
		int pageNum = Integer.parseInt("0" + MainActivity.appSettings.getSettingOrDefault("prop.pagenum", "1"));

		if (pageNum > 1) {

			MainActivity.appSettings.putSetting("prop.pagenum", "" + (pageNum - 1));

			Log.e("PREV_PAGE", "prop.pagenum: " + MainActivity.appSettings.getSettingOrDefault("prop.pagenum", "1"));
		}
	}

	/**
	 * Saves the given search settings and builds the search URL from them, leaving the
	 * open houses setting untouched.
	 */
	public static String buildSearchUrlWithOpenHouses(final Context context, String propType, String bedsMin, String bathsMin, String sqFtMin, String priceMin, String priceMax, String numRows, String sortKey, String listingIDs) {

		// An empty openHouses makes buildSearchUrl skip that setting, so the value saved by an
		// earlier search is still sent.
		return buildSearchUrl(context, propType, bedsMin, bathsMin, sqFtMin, priceMin, priceMax, numRows, sortKey, listingIDs, "");
 	}

	/**
	 * Each value is stored as "" + value, so a null argument is saved as the text "null", which
	 * buildFullSearchUrl strips from the URL.
	 */
	private static String buildSearchUrl(final Context context, String propType, String bedsMin, String bathsMin, String sqFtMin, String priceMin, String priceMax, String numRows, String sortKey, String listingIDs, String openHouses) {

		String url = "";
		try {

			// Put all settings into the Settings table for persistance
			MainActivity.appSettings.putSetting("prop.PropType", "" + propType);
			MainActivity.appSettings.putSetting("prop.BedsMin", "" + bedsMin);
			MainActivity.appSettings.putSetting("prop.BathsMin", "" + bathsMin);
			MainActivity.appSettings.putSetting("prop.SqftMin", "" + sqFtMin);
			MainActivity.appSettings.putSetting("prop.PriceMin", "" + priceMin);
			MainActivity.appSettings.putSetting("prop.PriceMax", "" + priceMax);
			MainActivity.appSettings.putSetting("prop.MaxRecs", "" + numRows);
			MainActivity.appSettings.putSetting("prop.SortKey", "" + sortKey);
			MainActivity.appSettings.putSetting("prop.ListingIds", "" + listingIDs);
			// openHouses must not be null, or length() throws and an empty URL is returned.
			if (openHouses.length() > 0) MainActivity.appSettings.putSetting("prop.OpenHouses", "" + openHouses);

			// Great, now we can build the search URL from our saved Settings
			url = buildFullSearchUrl(context);

		} catch (Exception bne) {
			bne.printStackTrace();
		}

		return url;
	}

	/**
	 * Pulls all of the search parameters out of the Settings database and builds the fully
	 * formed url for searching, including the map bounds.
	 *
	 * @return the search URL
	 * @throws UnsupportedEncodingException If UTF-8 encoding is unavailable
	 */
	private static String buildFullSearchUrl(final Context context) throws UnsupportedEncodingException {
		String url;
		// Every "prop." setting becomes a query parameter, including prop.pagenum.
		LinkedHashMap<String, String> searchSettings = MainActivity.appSettings.getSettingsWithPrefix("prop.");
		StringBuffer queryParams = new StringBuffer(256);

		String key;
		String value;

		// Build "setting=value&setting2=value2" pairs, stripping the "prop." from the front of each key
		for (Map.Entry<String, String> el : searchSettings.entrySet()) {

			key = el.getKey().toLowerCase();
			value = "" + el.getValue();

			// Empty values (after trimming) are not sent.
			if (value.trim().length() > 0 ) {
				// Keep only the digits of prices
				if (key.contains("price")) value = value.replaceAll("[^0-9]", "");
				// The key is lowercased, so "prop.BedsMin" becomes "bedsmin=...". A price of
				// "$250,000" is sent as "250000".
				queryParams.append(key.replace("prop." , "") + "=" + URLEncoder.encode(value) + "&");
			}
		}

		Log.e("NEW_SEARCH_URL_PARAMS", queryParams.toString());
		Log.e("NEW_SEARCH_URL_PARAMS", queryParams.toString());

		// There is no "0" prefix here, so an empty stored page throws NumberFormatException, which
		// the public callers catch.
		int currentPageNum = Integer.parseInt(MainActivity.appSettings.getSettingOrDefault("prop.pagenum", "1"));
		Log.e("PAGE_NUM", "currentPageNum: " + currentPageNum);

		if (!queryParams.toString().contains("pagenum")) queryParams.append("pagenum=" + currentPageNum + "&");

		// The whole URL, including the common params, then has the text "null" removed.
		url = "https://www.listingsapi.example/MobileServices.aspx?Action=Search&" + queryParams.toString() + buildCommonParams(context);

		// Cleanup
		url = url.replace("null", "");

		// Add map bounds
		url += "&Bounds=" + URLEncoder.encode(MapHelper.getMapValueAsString("bounds"), "UTF-8");

		// &&
		url = url.replaceAll("&&" , "&");

		// Save
		Log.e("searchURL", url);
		MainActivity.appSettings.syncIfDue();
		// A second pass is needed because a single replaceAll turns "&&&" into "&&".
		return url.replaceAll("&&" , "&");
	}

	/**
	 * Builds the common parameters used when all requests are made. These parameters are included when the user logs in, and when searches or other requests are made later
	 */
	public static String buildCommonParams(final Context context) {

		// First, try to get the logged-in user's MLS. If not, try the main profile MLS. If still not, blank
		String mls = MainActivity.appSettings.getSetting("Original.MLS");
		// An Original.MLS of fewer than 3 characters is replaced by Agent.MLS when that is
		// non-empty. mls must be non-null after this line, or the next line throws.
		if ((null == mls || mls.length() < 3) && MainActivity.appSettings.getSetting("Agent.MLS").length() > 0) mls = MainActivity.appSettings.getSetting("Agent.MLS");
		// MLS is sent only when it has at least 3 characters.
		String mlsString = mls.length() >= 3 ? "&MLS=" + mls : "";

		// DeviceInfo is built once, from the first context passed in.
		if (deviceInfo == null) deviceInfo = new DeviceInfo(context);

		// URL Params go here
		String appId;
		String wid;
		String cid;
		try {

			// Load params
			appId = context.getString(R.string.appid);

			wid = MainActivity.appSettings.getSetting("wid");
			cid = MainActivity.appSettings.getSetting("cid");

			// Return the params that will forever be the same for this application/user/location
			return "&AppNum=" + appId + "&wID=" + wid + "&cID=" + cid +  mlsString + "&Version=5.24" + "&OutputMode=JSON&SourceName=AN&DeviceName=" + URLEncoder.encode(DeviceInfo.getProduct(), "UTF-8") + "&DevicePlatform=Android&DeviceVersion=" + URLEncoder.encode(DeviceInfo.getVersionRelease(), "UTF-8")  + "&SDKVersion=" + URLEncoder.encode(DeviceInfo.getSdkVersion() , "UTF-8") + "&DeviceID=" + URLEncoder.encode(deviceInfo.getAndroidId(), "UTF-8") + "&Model=" + URLEncoder.encode(DeviceInfo.getModel(), "UTF-8") + "&Brand=" + URLEncoder.encode(DeviceInfo.getBrand(), "UTF-8")
					+ "&UserToken=" + URLEncoder.encode(MainActivity.appSettings.getSettingOrDefault("Lead.usertoken", ""), "UTF-8");

		} catch (UnsupportedEncodingException ne) {
			ne.printStackTrace();
			// buildFullSearchUrl appends this text to the URL in place of the parameters.
			return "ERROR: Failed";
		}
	}

	public static void getAsync(Context context, String url, RequestParams params, ResponseHandler handler) {

		// Any URL without "://" after its first character is treated as a query string for the
		// service address.
		if (url.indexOf("://") <= 0) url = "https://www.listingsapi.example/MobileServices.aspx?" + url;

		// Clean up GET URL if sending garbage
		url = url.replace("undefined" , "");

		Log.w("HTTP_GET", "Url: " + url);

		// The argument has no effect, because setTimeout always applies 8 seconds.
		asyncClient.setTimeout(8000);
		asyncClient.setUserAgent("Mozilla/5.0 (Android App, " + context.getString(R.string.app_name) + ")");
		asyncClient.get(context, url, null, handler);
	}
}
