/*
 * Handles responses that must be images. A response is accepted only with exactly one Content-Type
 * header equal to one of IMAGE_TYPES and a status below 300, and its body is reported as bytes.
 * Success and failure messages carry a byte array rather than a String, so dispatchMessage stops
 * them before the base class sees them; start and finish messages still reach the base class.
 */
package unnamed;

import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public final class BinaryResponseHandler extends ResponseHandler {
	/**
	 * Compared with equals, so a value such as image/png followed by a parameter does not match.
	 */
	private static String[] IMAGE_TYPES = new String[] { "image/jpeg", "image/png" };

	@Override
	protected final void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// Binary success messages need no further handling here
				break;
			// Stopping these also keeps the base class from casting a non-null byte-array payload
			// to String.
			case 1:
				// Binary failure messages need no further handling here
				break;
			default:
				super.dispatchMessage(msg);
		}
	}

	@Override
	protected final void onFailureBytes(Throwable error, byte[] responseBody) {
		sendMessage(obtainMessage(1, new Object[] { error, responseBody }));
	}

	@Override
	final void handleResponse(HttpResponse response) {

		byte[] responseBody = null;

		// Grab response stream
		StatusLine status = response.getStatusLine();

		Header[] contentTypeHeaders = response.getHeaders("Content-Type");

		// Exactly one Content-Type header is required
		if (contentTypeHeaders.length != 1) {
			// For example, a response with no Content-Type header, or with two, fails here before
			// the body is read, and the status code is kept in the exception.
			onFailureBytes(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), null);
			return;
		}

		// Check the mime type of the response
		boolean foundAllowedContentType = false;
		Header contentTypeHeader = contentTypeHeaders[0];
		for (String 		imageType : BinaryResponseHandler.IMAGE_TYPES) {
			if (imageType.equals(contentTypeHeader.getValue())) {
				foundAllowedContentType = true;
			}
		}

		// Bad mime type - Fail
		if (!foundAllowedContentType) {
			onFailureBytes(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed!"), null);
			return;
		}

		try {
			HttpEntity entity = response.getEntity();
			// Buffering the entity reads the whole stream into memory before it is copied into the
			// byte array.
			responseBody = EntityUtils.toByteArray(entity != null ? new BufferedHttpEntity(entity) : null);
		} catch (IOException e) {
			onFailureBytes(e, null);
			responseBody = null;
		}

		// Handle response loader based on the status code
		if (status.getStatusCode() >= 300) {
			onFailureBytes(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		}
		else {
			sendMessage(obtainMessage(0, responseBody));
		}
	}
}
