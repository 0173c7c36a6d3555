/*
 * Builds a vertical stack of a "-" button, a label and a "+" button. A click moves the index by
 * one, wrapping when the picker is cyclic, and setCurrentItem checks the index before updating
 * both the index and the label. setAdapter reapplies the current index, so the label shows that
 * item of the new adapter.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picker showing one adapter item between a previous and a next button. A cyclic picker wraps
 * around at both ends; otherwise it stops at the first and last item.
 */
public final class OptionPicker extends LinearLayout implements OptionSelector, View.OnClickListener {
    private PriceOptionAdapter<?> adapter;
    private boolean cyclic = false;
    private int currentItem = 0;
    private Button previousButton;
    private Button nextButton;
    private TextView itemView;

    public OptionPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        previousButton = new Button(context);
        previousButton.setText("-");
        previousButton.setOnClickListener(this);
        itemView = new TextView(context);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(18);
        itemView.setPadding(4, 12, 4, 12);
        nextButton = new Button(context);
        nextButton.setText("+");
        nextButton.setOnClickListener(this);
        addView(previousButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(nextButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setAdapter(PriceOptionAdapter<?> adapter) {
        this.adapter = adapter;
        // If the kept index is out of range for the new adapter, both currentItem and the label
        // stay unchanged.
        setCurrentItem(currentItem);
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public final boolean isCircular() {
        return cyclic;
    }

    /** Indexes 0 to count - 1 of the adapter. */
    public final IndexRange getItemRange() {
        return new IndexRange(0, adapter == null ? 0 : adapter.getCount());
    }

    /** An index outside the items is ignored. */
    public final void setCurrentItem(int index) {
        // A null adapter also blocks the change, so clicks before setAdapter do nothing.
        if (adapter != null && index >= 0 && index < adapter.getCount()) {
            currentItem = index;
            itemView.setText(adapter.getItem(index).toString());
        }
    }

    @Override
    public final int getSelectedIndex() {
        // Returns the last accepted index, which is 0 before any adapter is set.
        return currentItem;
    }

    @Override
    public final void onClick(View v) {
        int count = getItemRange().length;
        // With no items, a modulo by zero could follow, so the click returns early.
        if (count <= 0) {
            return;
        }
        int index = currentItem + (v == nextButton ? 1 : -1);
        if (cyclic) {
            // Wraps both ends: with count 5, "+" at index 4 gives (5 + 5) % 5 = 0, and "-" at
            // index 0 gives (−1 + 5) % 5 = 4. A picker that is not cyclic passes −1 or count on,
            // and setCurrentItem rejects it, which stops the picker at the end.
            index = (index + count) % count;
        }
        setCurrentItem(index);
    }
}
