/*
 * Adapter that feeds a Gallery with one thumbnail ImageView per image URL held by the
 * ImageGallery; each view is built fresh and filled asynchronously through the shared image
 * loader, with no callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

import hillside.ImageGallery;

public final class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ImageGallery gallery;
	
	public GalleryAdapter(ImageGallery gallery, Context context) {
		super();
		this.gallery = gallery;
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return ImageGallery.getImageUrls(gallery).length;
	}
	
	@Override
	public final Object getItem(int position) {
		// The item is just the boxed position, and the ID is the position too.
		return Integer.valueOf(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertedView, ViewGroup parent) {
		// A new view is made on every call, so convertedView is not reused.
		ImageView imageView = new ImageView(context);
		// Rewrites the URL to its thumbnail form, e.g. photo_ExtraLarge.jpg becomes
		// photo_Thumb.jpg; ExtraLarge is replaced first, because replacing Large first would leave
		// ExtraThumb.
		String url = ImageGallery.getImageUrls(gallery)[position].replace("ExtraLarge", "Thumb").replace("Large", "Thumb");
		MainActivity.imageLoader.displayImage(url, imageView, null);
		imageView.setAdjustViewBounds(true);
		// Gallery.LayoutParams matches the Gallery parent; with adjustViewBounds, WRAP_CONTENT
		// sizes the frame to the thumbnail.
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setBackgroundResource(R.drawable.picture_frame);
		return imageView;
	}
}
