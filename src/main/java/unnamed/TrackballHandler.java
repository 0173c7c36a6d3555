/*
 * Handler that carries out the detector's timed messages: LONG_PRESS sets longPressed and runs
 * longPressCallback, TAP clears tapPending and runs tapCallback, and RESET returns the detector's
 * gesture fields to their idle values. It writes those package-private fields directly.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class TrackballHandler extends Handler {
	static final int LONG_PRESS = 0;
	static final int TAP = 1;
	static final int RESET = 2;
	private TrackballGestureDetector detector;
	
	private TrackballHandler(TrackballGestureDetector detector) {
		super();
		this.detector = detector;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
		case LONG_PRESS:
			detector.longPressed = true;
			if(null != detector.longPressCallback) {
				detector.longPressCallback.run();
			}
			break;
		case TAP:
			detector.tapPending = false;
			Log.d("TrackballGestureDetector", "recevied tap event");
			if(null != detector.tapCallback) {
				detector.tapCallback.run();
			}
			break;
		case RESET:
			detector.tapPending = false;
			detector.doubleTapDetected = false;
			detector.scrolling = false;
			detector.longPressed = false;
			detector.lastX = 0.0F;
			detector.lastY = 0.0F;
			detector.lastUpTime = 0L;
			break;
		}
		return;
	}

	/**
	 * The byte argument is unused; it only gives a package-visible constructor next to the private
	 * one.
	 */
	TrackballHandler(TrackballGestureDetector detector, byte marker) {
		this(detector);
		
	}
}
