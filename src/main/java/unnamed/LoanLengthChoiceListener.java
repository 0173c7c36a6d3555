package unnamed;

import android.content.DialogInterface;

import com.zalvodex.remaxpros.MortgageCalcActivity;

public final class LoanLengthChoiceListener implements android.content.DialogInterface.OnClickListener
{
    private MortgageCalcActivity activity;
    private String choices[];

    public LoanLengthChoiceListener(MortgageCalcActivity mortgageCalcactivity, String as[]) {
        activity = mortgageCalcactivity;
        choices = as;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	MortgageCalcActivity.getLoanLengthView(activity).setText(choices[i]);
    	MortgageCalcActivity.passThroughInt(activity, Integer.parseInt(choices[i].substring(0, 2).trim()));
        activity.calculateEstimate();
    }

}
