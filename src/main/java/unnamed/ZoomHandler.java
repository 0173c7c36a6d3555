/*
 * Handles map messages for a MapView. Code 11 turns a pinch scale into a zoom level and recenters
 * on the focus. 21 and 22 lay out the overlays again, 23 and 33 load tiles and then lay out the
 * overlays, and 61 and 31459 load tiles and request a redraw. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.solviren.android.maps.MapView;

public final class ZoomHandler extends Handler {
	private MapView mapView;
	
	private ZoomHandler(MapView mapView){
		this.mapView = mapView; 
	}
	
    public ZoomHandler(MapView mapView, byte marker)
    {
    	this(mapView);
    }		
	
	public final void handleMessage(Message msg){
		switch (msg.what) {
			case 11:
				if (this.mapView.scaleFactor != 1.0f) {
					int localZoomLevel;
					if (!this.mapView.isScaling) {
						localZoomLevel = MapView.zoomLevelOf(this.mapView);
					} else {
						// While scaling, the target is the current zoom plus MapUtils.log2 of the
						// scale factor, rounded. If that adds 1.0, zoom 10 becomes 11.
						localZoomLevel = (int) Math.round(((double) MapView.zoomLevelOf(this.mapView)) + MapUtils.log2(this.mapView.scaleFactor));
					}
					if (this.mapView.isValidZoom(localZoomLevel)) {
						int previousZoomLevel = MapView.zoomLevelOf(this.mapView);
						// Recenters only when the focus differs from the centre. The zoom is set
						// to the target first so the projection works at that level. The centre is
						// then the point mirrored through centerPoint from the focus: centre
						// (240,400) with focus (300,450) gives (180,350).
						if (!(this.mapView.scaleFocus.x == this.mapView.centerPoint.x && this.mapView.scaleFocus.y == this.mapView.centerPoint.y)) {
							MapView.setZoomLevelOf(this.mapView, localZoomLevel);
							this.mapView.center = this.mapView.getProjection().toGeoPoint(this.mapView.scaleFocus.x, this.mapView.scaleFocus.y);
							this.mapView.center = this.mapView.getProjection().toGeoPoint((this.mapView.centerPoint.x + (this.mapView.centerPoint.x - this.mapView.scaleFocus.x)), (this.mapView.centerPoint.y + (this.mapView.centerPoint.y - this.mapView.scaleFocus.y)));
						}
						// Resets the zoom afterwards. While scaling it returns to the previous
						// level; otherwise it becomes the current level minus MapUtils.log2 of the
						// scale factor.
						if (!this.mapView.isScaling) {
							MapView.setZoomLevelOf(this.mapView, (int) Math.round(((double) MapView.zoomLevelOf(this.mapView)) - MapUtils.log2(this.mapView.scaleFactor)));
						} else {
							MapView.setZoomLevelOf(this.mapView, previousZoomLevel);
						}
					}
				}
				// Set on every message 11, including when scaleFactor is 1.
				this.mapView.isScaling = true;
				break;
			case 21:
			case 22:
				this.mapView.layoutOverlays();
				break;
			case 23:
			case 33:
				this.mapView.loadTiles();
				this.mapView.layoutOverlays();
				break;
			case 61:
				this.mapView.loadTiles();
				this.mapView.postInvalidate();
				break;
			case 31459:
				this.mapView.loadTiles();
				this.mapView.postInvalidate();
				break;
			default:
				break;
		}
	}	
}
