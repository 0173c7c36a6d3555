/*
 * Holds what one image load needs: the URL, the target view, and an optional callback run once the
 * image is shown.
 */
package unnamed;

import android.widget.ImageView;

final class ImageRequest {
	public ListingsViewSwitcher callback;
	public String url;
	public ImageView view;
	
	public ImageRequest(ImageLoader loader, String url, ImageView view, ListingsViewSwitcher callback) {
		this.url = url;
		this.view = view;
		this.callback = callback;
	}
}
