/*
 * Runs on the Looper of the thread that created it and forwards every message to the owning
 * ResponseHandler's dispatchMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	MessageHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	private ResponseHandler responseHandler;

	@Override
	public final void handleMessage(Message msg) {
		this.responseHandler.dispatchMessage(msg);
	}
}
