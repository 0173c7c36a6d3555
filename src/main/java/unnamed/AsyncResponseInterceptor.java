/*
 * Replaces a gzip-encoded response entity with a GzipDecompressingEntity so readers get the plain
 * body; it pairs with the gzip request header added by AsyncRequestInterceptor.
 */
package unnamed;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unwraps gzip-encoded response bodies.
 */
final class AsyncResponseInterceptor implements HttpResponseInterceptor {
	/**
	 * The client argument is not kept.
	 */
	AsyncResponseInterceptor(AsyncHttpClient client) {
	}

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		// Responses without a body are left alone.
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null) {
			// Content-Encoding may name several codings; the match ignores case and stops at the
			// first gzip, so the entity is wrapped only once.
			for (HeaderElement element : encoding.getElements()) {
				if (element.getName().equalsIgnoreCase("gzip")) {
					response.setEntity(new GzipDecompressingEntity(entity));
					break;
				}
			}
		}
	}
}
