package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A recycler of <code>View</code>s. Views detached from a container are kept
 * in two lists: recycled views and discarded views.
 */
public final class ViewRecycler {
    List<View> recycledViews;
    List<View> discardedViews;
    private OptionPicker picker;

    public ViewRecycler(OptionPicker picker) {
        this.picker = picker;
    }

    /**
     * Removes and returns the first view; a null or empty list gives null.
     */
    static View pollFirst(List<View> list) {
        View view = null;
        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }
        return view;
    }

    /**
     * Creates the list on first use, so callers must store the returned list.
     */
    private static List<View> addToList(View view, List<View> list) {
        if (list == null) {
            list = new LinkedList<View>();
        }
        list.add(view);
        return list;
    }

    /**
     * Removes the container's children whose list index lies outside the
     * valid range and keeps them for reuse.
     *
     * @param container the layout holding the views
     * @param draggedViewIndex the list index of the container's first child
     * @param validRange the range of list indices to keep
     * @return the new dragged view index
     */
    public final int detachOutside(LinearLayout container, int draggedViewIndex,
                                   IndexRange validRange) {
        int newDraggedViewIndex = draggedViewIndex;
        int listViewIndex = newDraggedViewIndex;
        for (int i = 0; i < container.getChildCount(); i++, listViewIndex++) {
            boolean viewInRange = listViewIndex >= validRange.start
                    && listViewIndex <= validRange.getLast();
            if (!viewInRange) {
                final View v = container.getChildAt(i);
                // The last index of the item range, so an index equal to it also counts as
                // outside, e.g. range (0, 10) gives 9.
                final int capacity = picker.getItemRange().getLast();

                // Views outside the item range are recycled only for a circular layout; otherwise
                // they are discarded.
                if (listViewIndex < 0 || listViewIndex >= capacity) {
                    if (picker.isCircular()) {
                        recycledViews = addToList(v, recycledViews);
                    } else {
                        discardedViews = addToList(v, discardedViews);
                    }
                } else {
                    recycledViews = addToList(v, recycledViews);
                }
                container.removeViewAt(i);
                // Removing the first child makes the next one first, so two leading removals raise
                // the index by 2.
                if (i == 0) {
                    newDraggedViewIndex++;
                }
                // The next child has shifted into slot i, while listViewIndex still advances to
                // match it.
                i--;
            }
        }
        return newDraggedViewIndex;
    }
}
