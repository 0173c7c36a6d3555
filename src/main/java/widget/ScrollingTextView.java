/*
 * A TextView that always reports itself as focused and ignores losing focus or window focus. As a
 * result, focus-driven behavior such as marquee scrolling keeps running while another view or
 * window holds focus.
 */
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
    public ScrollingTextView(final Context context) {
        super(context);
    }
    
    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    // Always reports focus so the text keeps scrolling
    public boolean isFocused() {
        return true;
    }
    
    /**
     * Only focus gains reach TextView, and a loss is dropped so the view's focused handling is
     * never switched off.
     */
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    
    /**
     * Losing window focus is ignored in the same way, so scrolling keeps going when a dialog or
     * another window takes focus.
     */
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
