/*
 * Value holder for a marker's location, title, snippet and optional icon. getIconForState turns a
 * bit set into the icon's pressed, selected and focused drawable states before returning it.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class MapMarker {

    public MapMarker(GeoPoint location, String title, String snippet) {
        this.location = location;
        this.title = title;
        this.snippet = snippet;
    }

    /**
     * Bits map as 2 to pressed, 1 to selected and 4 to focused, written in that order into a
     * three-slot array; unused slots stay 0. For example, state 6 gives {pressed, focused, 0}, and
     * state 0 sets no pressed, selected or focused state.
     */
    public static void setDrawableState(final android.graphics.drawable.Drawable icon, final int state) {
        int index = 0;
        int[] states = new int[3];
        if ((state & 2) > 0) {
            states[(index++)] = android.R.attr.state_pressed;
        }
        if ((state & 1) > 0) {
            states[(index++)] = android.R.attr.state_selected;
        }
        if ((state & 4) > 0) {
            states[(index++)] = android.R.attr.state_focused;
        }
        icon.setState(states);
    }

    public int stateFlags;
    private GeoPoint location;
    private String title;
    private String snippet;
    private android.graphics.drawable.Drawable icon;

    /**
     * Changes the state of the one shared icon drawable, so the returned object reflects the most
     * recent state asked for. A null icon is returned as null.
     */
    public Drawable getIconForState(final int state) {
        if (icon != null) {
            setDrawableState(icon, state);
        }
        return this.icon;
    }

    //////////////// GETTERS AND SETTERS

    public final void setIcon(final android.graphics.drawable.Drawable newIcon) {
        icon = newIcon;
    }

    public final GeoPoint getLocation() {
        return location;
    }

    public final String getSnippet() {
        return snippet;
    }

    public final String getTitle() {
        return title;
    }
}
