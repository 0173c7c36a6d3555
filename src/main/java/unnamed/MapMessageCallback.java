/*
 * Dispatches map messages by their what code to the listener: 12 calls onDetach, 21 calls
 * onRefresh and 23 calls onAttach, passing the stored map view where needed. Every other code is
 * ignored. It always returns false, so the Handler still runs its own handleMessage afterwards.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.solviren.android.maps.MapView;

public final class MapMessageCallback implements Handler.Callback {
    private MapViewListener listener;
    private MapView mapView;

    public MapMessageCallback(MapView mapView, MapViewListener customCallback, MapView componentReference) {
        this.listener = customCallback;
        this.mapView = componentReference;
    }

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
	        case 1:
	        	break;
	        case 3:
	        	break;
	        case 4:
	        	break;
	        case 11:
	        	break;
	        case 12:
	        	this.listener.onDetach(this.mapView);
	        	break;
	        case 21:
	        	this.listener.onRefresh();
	        	break;
	        case 22:
	        	break;
	        case 23:
	        	this.listener.onAttach(this.mapView);
	        	break;
	        default:
	        	break;
		}
		return false;
	}
}
