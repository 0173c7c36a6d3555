/*
 * Redirect policy for the Apache client. Any response carrying a Location header counts as a
 * redirect, whatever its status, and the target is the value of the first such header.
 */
package unnamed;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LocationRedirectHandler implements RedirectHandler {
	
	@Override
    public final URI getLocationURI(final HttpResponse response, final HttpContext context) {
		try {
			// Headers count
			int headerCount = response.getHeaders("Location").length;
	
			if (headerCount > 0)
				return new URI(response.getHeaders("Location")[0].getValue());
		}
		catch (Exception e) {
			// A Location value that is not a valid URI lands here, and the method then returns
			// null.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
    public final boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
		try {
			// Headers count
			int headerCount = response.getHeaders("Location").length;
			
			return (headerCount > 0 ? true : false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
