package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request after a dropped connection, up to maxRetries times, 1.5 s apart. Unknown
 * hosts, refused connections, timeouts and SSL errors are not retried.
 */
final class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetries;

	RetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = executionCount <= maxRetries
				&& !(exception instanceof UnknownHostException || exception instanceof ConnectException || exception instanceof InterruptedIOException || exception instanceof SSLException);
		if (retry) {
			SystemClock.sleep(1500);
		}
		return retry;
	}
}
