/*
 * Base response handler that turns request events into Messages whose what code means success (0),
 * failure (1), start (2) or finish (3). When built on a thread with a Looper, messages are queued
 * through MessageHandler and dispatched on that thread. Otherwise sendMessage calls
 * dispatchMessage directly on the calling pool thread. Subclasses override onFailure and onFinish
 * for callbacks, or dispatchMessage to change routing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseHandler {

	private Handler handler;

	public ResponseHandler() {

		// Set up a handler only if the thread has a Looper; otherwise messages are dispatched directly
		if (Looper.myLooper() != null) {
			this.handler = new MessageHandler(this);
		}
	}

	/**
	 * Taking the Message from the Handler reuses the platform's pool and sets its target; without
	 * a Handler, a plain Message carries only what and obj.
	 */
	protected final Message obtainMessage(final int responseMessage, final Object response) {
		Message msg = null;
		if (this.handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	public void onFinish() {}

	protected void dispatchMessage(final Message msg) {
		// Start messages (2) have no case here and are dropped.
		switch (msg.what) {
			case 0:
				// Success messages need no further handling here
				break;
			case 1:
				// The payload is the two-element array built by sendFailure: the Throwable and the
				// body String, which may be null.
				Object[] error = (Object[]) msg.obj;
				dispatchFailure((Throwable) error[0], (String) error[1]);
				break;
			case 3:
				onFinish();
				break;
		}
	}

	@SuppressWarnings("UnusedParameters")
	protected void onSuccess(String responseBody) {
		sendMessage(obtainMessage(0, responseBody));
	}

	@SuppressWarnings("UnusedParameters")
	public void onFailure(Throwable error, String content) {}

	protected void onFailureBytes(Throwable error, byte[] responseBody) {
		sendMessage(obtainMessage(1, new Object[] { error, responseBody }));
	}

	void handleResponse(HttpResponse response) {

		// Grab response stream
		StatusLine status = response.getStatusLine();

		String responseBody = null;

		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Reads the whole body as UTF-8; a missing entity leaves responseBody null.
				responseBody = EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8");
			}
		} catch (IOException e) {
			sendFailure(e, null);
		}

		// Handle response loader based on the status code
		if (status.getStatusCode() >= 300) sendFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		else onSuccess(responseBody);
	}

	protected final void sendStart() {
		sendMessage(obtainMessage(2, null));
	}

	protected final void sendMessage(Message msg) {
		// Without a Handler, dispatch happens synchronously on the caller's thread, so callbacks
		// then run on the request's pool thread.
		if (this.handler != null) {
			this.handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	protected final void sendFailure(Throwable e, String responseBody) {
		sendMessage(obtainMessage(1, new Object[] { e, responseBody }));
	}

	protected final void sendFinish() {
		sendMessage(obtainMessage(3, null));
	}

	protected void dispatchFailure(Throwable error, String content) {
		onFailure(error, content);
	}

}
