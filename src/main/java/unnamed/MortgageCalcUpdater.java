/*
 * Runnable that calls loadPartnerInfo on the mortgage calculator activity it was built with, on
 * whichever thread runs it.
 */
package unnamed;

import com.zalvodex.remaxpros.MortgageCalcActivity;

public final class MortgageCalcUpdater implements Runnable
{
    private MortgageCalcActivity activity;

    public MortgageCalcUpdater(MortgageCalcActivity mortgageCalcactivity) {
        activity = mortgageCalcactivity;
    }

    @Override
    public final void run()
    {
    	activity.loadPartnerInfo();
    }

}
