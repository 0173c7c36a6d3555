package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The labels offered by an OptionPicker.
 */
public final class PriceOptionAdapter<T> extends ArrayAdapter<T> {
	public PriceOptionAdapter(Context context, T[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
