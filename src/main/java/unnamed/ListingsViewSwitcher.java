package unnamed;

import android.view.View;

/**
 * Switches a listing photo from its progress indicator to the loaded photo.
 */
public class ListingsViewSwitcher {

	/**
	 * The host this switcher is associated with
	 */
	public final BalloonOverlayView host;

	/**
	 * The host supplies both the progress indicator and the photo view that showContent toggles.
	 */
	public ListingsViewSwitcher(BalloonOverlayView host) {
		this.host = host;
	}

	/**
	 * Hides the photo progress indicator and shows the photo
	 */
	public void showContent() {

		BalloonOverlayView.getPhotoProgress(host).setVisibility(View.GONE);
		BalloonOverlayView.getPhotoView(host).setVisibility(View.VISIBLE);
	}
}
