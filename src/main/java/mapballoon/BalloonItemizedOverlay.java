package mapballoon;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.solviren.android.maps.ItemizedOverlay;
import com.solviren.android.maps.MapView;

import unnamed.BalloonOverlayView;
import unnamed.MapLayoutParams;
import unnamed.MapMarker;
import unnamed.MapOverlay;

/**
 * Itemized overlay that shows a balloon (BalloonOverlayView) above the tapped or focused item.
 * Subclasses keep their own item list and call populate() when it changes.
 */
public abstract class BalloonItemizedOverlay<Item extends MapMarker> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	protected BalloonOverlayView<Item> balloonView;
	/** Gap in pixels between the balloon and the item's point */
	protected int balloonOffset = 0;
	protected int lastFocusedIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/** Called after the balloon of the tapped item is shown; index is the item's list index. */
	protected boolean onTap(int index, Item item) {
		return false;
	}

	protected boolean isFocusable(int index) {
		return true;
	}

	/** Hit-tests the screen point against the items' markers and taps the item found. */
	public boolean onSnapToItem(int x, int y, Point point, MapView mapView) {
		int position = ItemizedOverlay.indexAtPoint(this, mapView, x, y);
		if (position < 0) {
			hideBalloon();
			return false;
		}
		ItemizedOverlay.setTappedIndex(this, position);
		return onTapIndex(position);
	}

	@Override
	protected boolean onTapIndex(int position) {
		if (position < 0 || position >= items.size()) {
			return false;
		}
		int index = translateIndex(position);
		Item item = items.get(index);
		lastFocusedIndex = index;
		if (isFocusable(index)) {
			super.setFocus(item);
		}
		showBalloon(item);
		return onTap(index, item);
	}

	@Override
	public void setFocus(Item item) {
		super.setFocus(item);
		lastFocusedIndex = items.indexOf(item);
		showBalloon(item);
	}

	private void showBalloon(Item item) {
		if (item == null || mapView == null) {
			return;
		}
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), item.getTitle(), item.getSnippet(), balloonOffset);
			// a tap on the balloon taps its item
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastFocusedIndex >= 0 && lastFocusedIndex < items.size()) {
						onTap(lastFocusedIndex, items.get(lastFocusedIndex));
					}
				}
			});
		}
		balloonView.bind(item);
		// bottom centre of the balloon sits on the item's point
		MapLayoutParams params = new MapLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, item.getLocation(), 0x20 | 1);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		mapView.postInvalidate();
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/** Hides the balloons of every balloon overlay on the map. */
	public void hideAllBalloons() {
		if (mapView != null) {
			for (MapOverlay overlay : mapView.getOverlays()) {
				if (overlay instanceof BalloonItemizedOverlay) {
					((BalloonItemizedOverlay<?>) overlay).hideBalloon();
				}
			}
		}
		hideBalloon();
	}

	public void unfocusBalloon() {
		lastFocusedIndex = -1;
		hideBalloon();
	}

	public void pause() {
		hideBalloon();
	}
}
