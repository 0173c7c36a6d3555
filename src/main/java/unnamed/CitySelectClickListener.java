/*
 * Handles the signup area picker: shows the chosen area, maps it to an MLS code on the activity,
 * copies that code into MapHelper.agentRegion and then submits the signup. The code is chosen from
 * the area text read back from the view, not from the array directly.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.SignupPageActivity;

public final class CitySelectClickListener implements DialogInterface.OnClickListener {

	private SignupPageActivity activity;
	private String[] cityOptions;

	public CitySelectClickListener(SignupPageActivity activity, String[] cityOptions) {
		this.activity = activity;
		this.cityOptions = cityOptions;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
    	
		SignupPageActivity.getAreaText(this.activity).setText(cityOptions[which]);
                       
        // Tests run in order and the first match wins; a few need the exact text, most only a
        // prefix and one a substring. For example "San Diego" gives "SAX", any area starting with
        // "Denver" gives "DE2", and several areas share "MRS".
        if (SignupPageActivity.getAreaText(this.activity).getText().toString().equals("San Diego")) { SignupPageActivity.setMlsCode(this.activity, "SAX"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Denver")) { SignupPageActivity.setMlsCode(this.activity, "DE2"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Boulder")) { SignupPageActivity.setMlsCode(this.activity, "IRE"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Pikes Peak")) { SignupPageActivity.setMlsCode(this.activity, "PPA"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Delaware")) { SignupPageActivity.setMlsCode(this.activity, "MRS"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Washington")) { SignupPageActivity.setMlsCode(this.activity, "MRS"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Chicago MRED")) { SignupPageActivity.setMlsCode(this.activity, "CHI"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Maryland")) { SignupPageActivity.setMlsCode(this.activity, "MRS"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().contains("Cutler")) { SignupPageActivity.setMlsCode(this.activity, "CRI"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().equals("Virginia")) { SignupPageActivity.setMlsCode(this.activity, "MRS"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().equals("West Virginia")) { SignupPageActivity.setMlsCode(this.activity, "MRS"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Sibcy")) { SignupPageActivity.setMlsCode(this.activity, "SIB"); }
        else if (SignupPageActivity.getAreaText(this.activity).getText().toString().startsWith("Long ")) { SignupPageActivity.setMlsCode(this.activity, "LON"); }

        // If no test matched, setMlsCode is not called, so the region comes from whatever code the
        // activity already held.
        MapHelper.agentRegion = SignupPageActivity.getMlsCode(this.activity);
        
        // Submission follows at once on every selection; there is no separate confirm step here.
        SignupPageActivity.triggerSubmit(this.activity);
    }
}
