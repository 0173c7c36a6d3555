package unnamed;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Query parameters appended to a GET request.
 */
public final class RequestParams {
	private final Map<String, String> params;

	public RequestParams(Map<String, String> params) {
		this.params = params;
	}

	public String getParamString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(entry.getKey())).append('=').append(URLEncoder.encode("" + entry.getValue()));
		}
		return result.toString();
	}
}
