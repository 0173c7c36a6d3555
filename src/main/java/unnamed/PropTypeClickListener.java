/*
 * Sets the property type from the chosen list position: 0 to 3 map to "ALL", "RES", "COND" and
 * "LND". The label always updates, but any other position keeps the previous type, which is still
 * saved as "prop.proptype" before the count request.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class PropTypeClickListener implements DialogInterface.OnClickListener {
	
	private SearchForm form;
	private String[] options;

	public PropTypeClickListener(SearchForm form, String[] options) {
		this.form = form;
		this.options = options;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
		SearchForm.getPropTypeText(form).setText(options[which]);
            if (which == 0) {
            	form.propType = "ALL";
            }
            if (which == 1) {
            	form.propType = "RES";
            }
            if (which == 2) {
            	form.propType = "COND";
            }
            if (which == 3) {
            	form.propType = "LND";
            }
            
            MainActivity.appSettings.putSetting("prop.proptype", form.propType);
            form.requestSearchCount();
    }
}
