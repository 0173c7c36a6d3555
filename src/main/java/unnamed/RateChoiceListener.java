/*
 * Applies an interest rate picked from a dialog list. The tapped option's text goes into the
 * interest field, its number with "%" removed is passed to the activity, and the estimate is
 * recalculated.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MortgageCalcActivity;

public final class RateChoiceListener implements android.content.DialogInterface.OnClickListener
{
    private MortgageCalcActivity activity;
    private String choices[];

    public RateChoiceListener(MortgageCalcActivity mortgageCalcactivity, String options[]) {
        activity = mortgageCalcactivity;
        choices = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	MortgageCalcActivity.getInterestView(activity).setText(choices[which]);
    	// "4.5%" becomes 4.5; text that still fails to parse throws NumberFormatException here.
    	MortgageCalcActivity.passThroughDouble(activity, Double.parseDouble(choices[which].replace("%", "")));
        activity.calculateEstimate();
    }

}
