/*
 * Handles the create-alert reply: after the base handling, a "message" field becomes the form
 * status and the chosen frequency is then shown in the alert field on the UI thread.
 */
package unnamed;

import org.json.JSONObject;

final class CreateAlertResponseHandler extends JsonResponseHandler {
	
	final CreateAlertClickListener parent;
	final int optionIndex;
	
	CreateAlertResponseHandler(CreateAlertClickListener parent, int optionIndex) {
		super();
		this.parent = parent;
		this.optionIndex = optionIndex;
	}

	@Override
	public final void onResponse(JSONObject json) {
            super.onResponse(json);
            
            try {
				if (json.has("message")) {
					parent.form.setStatus(json.getString("message"));
                	
                    parent.form.runOnUiThread(new AlertMessageRunnable(this));
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
}
