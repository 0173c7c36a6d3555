package unnamed;

/**
 * Query parameters appended to a GET request. The app sends its parameters in the URL and makes none of these.
 */
public final class RequestParams {

	public String getParamString() {
		return "";
	}
}
