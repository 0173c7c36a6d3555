/*
 * Reads a search summary reply, turning "N/A" values into "0", and passes the current and global
 * counts to the form's updateCounts, followed by the base handling. Incomplete replies stop before
 * either step.
 */
package unnamed;

import android.util.Log;

import com.zalvodex.remaxpros.SearchForm;

import java.util.HashMap;

import org.json.JSONObject;

public final class SummaryResponseHandler extends JsonResponseHandler {
	
	private SearchForm form;

	public SummaryResponseHandler(SearchForm form) {
		this.form = form;
	}
	
	@Override
	public final void onResponse(JSONObject o) {
		// Holds at most four entries; the later size check relies on each key being put once.
		HashMap<String, String> summaryItems = new HashMap<String, String>(4);
		
		try {
			if (o.has("currentCount")) {
				summaryItems.put("currentCount", o.getString("currentCount").replaceAll("N/A", "0"));
			}
			
			Log.e("summary", summaryItems.get("currentCount"));

			if (o.has("global")) {
				JSONObject globalObj = o.getJSONObject("global");
				
				if (globalObj.has("count")) {
					// Once "count" exists, avgLat and avgLon are read too; if one is missing,
					// getString throws, the remaining puts are skipped and the size check below
					// returns.
					summaryItems.put("global.count", globalObj.getString("count").replaceAll("N/A", "0"));
					summaryItems.put("global.avgLat", globalObj.getString("avgLat").replaceAll("N/A", "0"));
					summaryItems.put("global.avgLon", globalObj.getString("avgLon").replaceAll("N/A", "0"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final SearchForm activity = this.form;
		
		// These parses need all four entries; a reply without one leaves the counts as they are.
		if (summaryItems.size() < 4) return;
		// A value that is still not a number, say "12a", makes parseInt throw, and nothing here
		// catches it.
		final int currentCount = Integer.parseInt(summaryItems.get("currentCount"));
		final int globalCount = Integer.parseInt(summaryItems.get("global.count"));
		final float avgLat = Float.parseFloat(summaryItems.get("global.avgLat"));
		final float avgLon = Float.parseFloat(summaryItems.get("global.avgLon"));
		
		activity.updateCounts(currentCount, globalCount);
		super.onResponse(o);
	}
}
