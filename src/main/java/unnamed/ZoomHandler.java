package unnamed;

import android.os.Handler;
import android.os.Message;

import com.solviren.android.maps.MapView;

public final class ZoomHandler extends Handler {
	private MapView mapView;
	
	private ZoomHandler(MapView mapView){
		this.mapView = mapView; 
	}
	
    public ZoomHandler(MapView mapView, byte param1)
    {
    	this(mapView);
    }		
	
	public final void handleMessage(Message msg){
		switch (msg.what) {
			case 11:
				if (this.mapView.a_22 != 1.0f) {
					int localZoomLevel;
					if (!this.mapView.a_20) {
						localZoomLevel = MapView.a(this.mapView);
					} else {
						localZoomLevel = (int) Math.round(((double) MapView.a(this.mapView)) + MapUtils.log2(this.mapView.a_22));
					}
					if (this.mapView.a_11(localZoomLevel)) {
						int previousZoomLevel = MapView.a(this.mapView);
						if (!(this.mapView.a_23.x == this.mapView.b_5.x && this.mapView.a_23.y == this.mapView.b_5.y)) {
							MapView.a(this.mapView, localZoomLevel);
							this.mapView.a_19 = this.mapView.a_4().toGeoPoint(this.mapView.a_23.x, this.mapView.a_23.y);
							this.mapView.a_19 = this.mapView.a_4().toGeoPoint((this.mapView.b_5.x + (this.mapView.b_5.x - this.mapView.a_23.x)), (this.mapView.b_5.y + (this.mapView.b_5.y - this.mapView.a_23.y)));
						}
						if (!this.mapView.a_20) {
							MapView.a(this.mapView, (int) Math.round(((double) MapView.a(this.mapView)) - MapUtils.log2(this.mapView.a_22)));
						} else {
							MapView.a(this.mapView, previousZoomLevel);
						}
					}
				}
				this.mapView.a_20 = true;
				break;
			case 21:
			case 22:
				this.mapView.c_2();
				break;
			case 23:
			case 33:
				this.mapView.a_10();
				this.mapView.c_2();
				break;
			case 61:
				this.mapView.a_10();
				this.mapView.postInvalidate();
				break;
			case 31459:
				this.mapView.a_10();
				this.mapView.postInvalidate();
				break;
			default:
				break;
		}
	}	
}
