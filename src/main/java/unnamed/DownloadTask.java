/*
 * Worker-thread step of an image load: it loads the bitmap from the disk cache or the network,
 * stores it in the memory cache, then posts a BitmapDisplayTask to the view's activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

final class DownloadTask implements Runnable {
	private ImageLoader loader;
	private ImageRequest request;
	
	DownloadTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if(loader.isRequestStale(request)) {
			return;
		} else {
			Bitmap bitmap = loader.loadBitmap(request.url);
			loader.memoryCache.put(request.url, bitmap);
			// Checked again because the load can be slow; if the view was rebound meanwhile, the
			// bitmap stays cached but is not shown.
			if(loader.isRequestStale(request)) {
				return;
			} else {
				BitmapDisplayTask bitmapDisplayTask = new BitmapDisplayTask(loader, bitmap, request);
				// The view's context must be an Activity, or this cast throws.
				Activity activity = (Activity) request.view.getContext();
				activity.runOnUiThread(bitmapDisplayTask);
				return;
			}
		}
	}
}
