/*
 * Applies both price bounds when the price dialog closes: each selector's index picks from the
 * shared price options, valid picks are stored and saved, and the price field shows the range. A
 * new search count is requested even when no bound changed.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.SearchForm;

public final class PriceRangeClickListener implements DialogInterface.OnClickListener {

	private SearchForm form;
	private OptionSelector fromPriceSelector;
	private String[] priceOptions;
	 private OptionSelector toPriceSelector;

	public PriceRangeClickListener(SearchForm form, OptionSelector fromPriceSelector, String[] priceOptions, OptionSelector toPriceSelector) {
		this.form = form;
		this.fromPriceSelector = fromPriceSelector;
		this.priceOptions = priceOptions;
		this.toPriceSelector = toPriceSelector;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
            int appliedBound = 0;
            // Dialog button constants are negative, so every button passes this test, as do list
            // positions 0 and 1.
            if (which <= 1) {
                    int fromIndex = fromPriceSelector.getSelectedIndex();
                    // An index at or past the end of the options leaves that bound as it was.
                    if (fromIndex < priceOptions.length) {
                            form.priceMin = priceOptions[fromIndex];
                            MainActivity.appSettings.putSetting("prop.PriceMin", "" + form.priceMin);
                            // appliedBound is the last bound applied: 1 for from, 2 for to. If it stays
                            // 0, neither bound was updated.
                            appliedBound = 1;
                    }
                    int toIndex = toPriceSelector.getSelectedIndex();
                    if (toIndex < priceOptions.length) {
                            form.priceMax = priceOptions[toIndex];
                            MainActivity.appSettings.putSetting("prop.PriceMax", "" + form.priceMax);
                            appliedBound = 2;
                    }

                    // Text is the minimum alone, or "min - max" trimmed; for example min "" and
                    // max "500000" gives "- 500000".
                    String priceText = "" + form.priceMin;
                    if (form.priceMax.length() > 0)
                            priceText = (priceText + " - " + form.priceMax).trim();
                    
                    form.requestSearchCount();
                    SearchForm.getPriceText(form).setText(priceText);

                    if (appliedBound <= 0) {
                            Log.w("ERROR_NO_UPDATES", "CHECK FORM OPTIONS AND DEVICE UI/CONFIG.");
                    }
            }

    }
}
