/*
 * Runs one HTTP request on a pool thread and reports its lifecycle to a ResponseHandler: start
 * first, then the handled response or a failure. Finish is sent on the success, interrupted,
 * unknown-host and exhausted-retry paths. IOExceptions are retried for as long as the client's
 * retry handler agrees.
 */
package unnamed;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

final class AsyncRequestRunnable implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseHandler responseHandler;
	/**
	 * Set once from the handler's runtime type; when retries run out it selects onFailureBytes
	 * over sendFailure.
	 */
	private boolean binaryResponse;
	/**
	 * Counts failed attempts across loop iterations, so the first failure passes 1 to
	 * retryRequest.
	 */
	private int retryCount;

	public AsyncRequestRunnable(AbstractHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;

		this.responseHandler = responseHandler;

		if (this.responseHandler instanceof BinaryResponseHandler) {
			this.binaryResponse = true;
		}
	}

	@Override
	public final void run() {
		try {
			if (this.responseHandler != null) {
				this.responseHandler.sendStart();
			}

			IOException cause = null;
			HttpRequestRetryHandler retryHandler = this.client.getHttpRequestRetryHandler();

			boolean retry = true;

			while (retry) {
				try {

					// An interrupted thread, for example after its Future is cancelled, skips the
					// request and goes straight to finish.
					if (!Thread.currentThread().isInterrupted()) {

						HttpResponse response = this.client.execute(this.request, this.context);

						if (!Thread.currentThread().isInterrupted() && this.responseHandler != null) {
							this.responseHandler.handleResponse(response);
						}
					}
				} catch (UnknownHostException e) {
					// An unresolvable host is reported once and not retried; control then falls
					// through to finish.
					if (this.responseHandler != null)
						this.responseHandler.sendFailure(e, "can't resolve host");
				} catch (IOException e) {
					cause = e;
					// If the retry handler declines, retry becomes false and the loop ends, which
					// leads to the ConnectException below.
					retry = retryHandler.retryRequest(cause, ++this.retryCount, this.context);
					continue;
				} catch (NullPointerException e) {
					// A NullPointerException from the client is turned into an IOException so it
					// goes through the same retry decision.
					cause = new IOException("NPE in HttpClient" + e.getMessage());
					retry = retryHandler.retryRequest(cause, ++this.retryCount, this.context);
					continue;
				}

				// Finished, successfully or not
				if (this.responseHandler != null) {
					this.responseHandler.sendFinish();
				}
				return;
			}

			// Wraps the last failure so that the outer catch, which handles IOException and
			// therefore ConnectException, reports it.
			ConnectException ex = new ConnectException();
			ex.initCause(cause);
			throw ex;
		} catch (IOException e) {
			// On this path finish is sent before the failure, the reverse of the unknown-host
			// path.
			if (this.responseHandler != null) {
				// Finish & send failure
				this.responseHandler.sendFinish();
				if (this.binaryResponse)
					this.responseHandler.onFailureBytes(e, null);
				else
					this.responseHandler.sendFailure(e, null);
			}
		}
	}
}
