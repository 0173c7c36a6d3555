package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MortgageCalcActivity;

public final class RateChoiceListener implements android.content.DialogInterface.OnClickListener
{
    private MortgageCalcActivity activity;
    private String choices[];

    public RateChoiceListener(MortgageCalcActivity mortgageCalcactivity, String as[]) {
        activity = mortgageCalcactivity;
        choices = as;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	MortgageCalcActivity.getInterestView(activity).setText(choices[i]);
    	MortgageCalcActivity.passThroughDouble(activity, Double.parseDouble(choices[i].replace("%", "")));
        activity.calculateEstimate();
    }

}
