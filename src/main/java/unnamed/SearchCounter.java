/*
 * Reads the total search counter and resets the separate per-search counter in settings.
 */
package unnamed;

import com.zalvodex.remaxpros.MainActivity;

public final class SearchCounter {
	public static int getTotalSearches(){
		// The "0" prefix makes an empty value parse as 0, e.g. "12" becomes "012", which gives 12.
		return Integer.parseInt( "0" + MainActivity.appSettings.getSettingOrDefault( "counter.total_search", "0" ), 10 );
	}

	public static void resetSearchCount() {
		MainActivity.appSettings.putSetting( "counter.search", "" + 0 );
	}
}
