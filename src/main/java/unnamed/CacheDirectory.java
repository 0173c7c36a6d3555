/*
 * Picks the disk cache folder and creates it if it is absent: a fixed-name folder on external
 * storage when that is mounted, otherwise the app's internal cache directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheDirectory {
	public File directory;
	
	public CacheDirectory(Context context) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			directory = new File(Environment.getExternalStorageDirectory(), "Sample Realty_Cache");
		} else {
			directory = context.getCacheDir();
		}
		if(!directory.exists()) {
			directory.mkdirs();
		}
	}
}
