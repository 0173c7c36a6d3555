/*
 * UI-thread step after an alert is created: puts the frequency option at the handler's stored
 * index into the form's alert field.
 */
package unnamed;

import com.zalvodex.remaxpros.SearchForm;

final class AlertMessageRunnable implements Runnable {
	
	private CreateAlertResponseHandler parent;

	AlertMessageRunnable(CreateAlertResponseHandler parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
       SearchForm.getAlertText(parent.parent.form).setText(parent.parent.frequencyOptions[parent.optionIndex]);
	}
}
