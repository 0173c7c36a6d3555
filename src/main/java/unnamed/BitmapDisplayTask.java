/*
 * Runs on the UI thread after a background load. Unless the view has since been given another URL,
 * it shows the loaded bitmap, or a placeholder when loading failed, and then calls the request's
 * callback.
 */
package unnamed;

import android.graphics.Bitmap;

import com.zalvodex.remaxpros.R;

final class BitmapDisplayTask implements Runnable {
	private ImageLoader loader;
	private ImageRequest request;
	private Bitmap bitmap;
	
	public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap, ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if(loader.isRequestStale(request)) {
			return;
		}
		if(bitmap != null) {
			request.view.setImageBitmap(bitmap);
		} else {
			request.view.setImageResource(R.drawable.image_bg);
		}
		if(request.callback != null) {
			request.callback.showContent();
		}
	}
}
