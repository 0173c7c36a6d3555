/*
 * Applies a loan length picked from a dialog to the mortgage calculator and recomputes the
 * estimate.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MortgageCalcActivity;

public final class LoanLengthChoiceListener implements android.content.DialogInterface.OnClickListener
{
    private MortgageCalcActivity activity;
    private String choices[];

    public LoanLengthChoiceListener(MortgageCalcActivity mortgageCalcactivity, String options[]) {
        activity = mortgageCalcactivity;
        choices = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	MortgageCalcActivity.getLoanLengthView(activity).setText(choices[which]);
    	// The term is the number in the first two characters, e.g. "30 years" gives 30 and "5
    	// years" gives 5; a choice shorter than two characters throws.
    	MortgageCalcActivity.passThroughInt(activity, Integer.parseInt(choices[which].substring(0, 2).trim()));
        // Runs after the new term is set, so the estimate uses it.
        activity.calculateEstimate();
    }

}
