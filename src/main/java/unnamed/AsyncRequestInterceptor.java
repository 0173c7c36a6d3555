/*
 * Adds a gzip Accept-Encoding header and the entries of the client's headers map to an outgoing
 * request; AsyncResponseInterceptor unwraps the gzip bodies this asks for.
 */
package unnamed;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip bodies and adds the client's own headers to every request.
 */
final class AsyncRequestInterceptor implements HttpRequestInterceptor {
	private final AsyncHttpClient client;

	AsyncRequestInterceptor(AsyncHttpClient client) {
		this.client = client;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// An Accept-Encoding the caller already set is left as it is.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		// addHeader appends, so a name already on the request ends up present twice rather than
		// replaced.
		for (Map.Entry<String, String> header : client.headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
	}
}
