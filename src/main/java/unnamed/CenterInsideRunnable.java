/*
 * Switches the gallery's main photo to CENTER_INSIDE scaling, packaged as a Runnable so it can be
 * posted and run later.
 */
package unnamed;

import android.widget.ImageView;

import hillside.ImageGallery;

public final class CenterInsideRunnable implements Runnable {
	private ImageGallery gallery;
	
	public CenterInsideRunnable(ImageGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public final void run() {
		ImageGallery.getMainPhoto(gallery).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
}
