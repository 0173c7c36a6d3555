package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by URL, least recently used dropped past 40 entries. Shared by the download threads.
 */
public final class MemoryCache {
	private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 40;
		}
	});

	public Bitmap get(String url) {
		return bitmaps.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	public void clear() {
		bitmaps.clear();
	}
}
