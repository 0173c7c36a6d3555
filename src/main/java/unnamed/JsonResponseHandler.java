package unnamed;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses a successful body as JSON: an object goes to onSuccess(JSONObject), an array to
 * onSuccessArray(JSONArray); a body that is neither goes to onFailure.
 */
public class JsonResponseHandler extends ResponseHandler {

	@Override
	protected void dispatchMessage(Message msg) {
		if (msg.what == 0) {
			String body = (String) msg.obj;
			try {
				Object json = new JSONTokener(body == null ? "" : body.trim()).nextValue();
				if (json instanceof JSONObject) {
					onSuccess((JSONObject) json);
				} else if (json instanceof JSONArray) {
					onSuccessArray((JSONArray) json);
				} else {
					onFailure(new JSONException("Unexpected response: " + body), body);
				}
			} catch (JSONException e) {
				onFailure(e, body);
			}
		} else {
			super.dispatchMessage(msg);
		}
	}

	public void onSuccess(JSONObject json) {
		onResponse(json);
	}

	public void onSuccessArray(JSONArray json) {
	}

	public void onResponse(JSONObject json) {
	}
}
