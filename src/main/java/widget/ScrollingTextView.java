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
    
    public ScrollingTextView(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    public ScrollingTextView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
    }
    
    // Always reports focus so the text keeps scrolling
    public boolean isFocused() {
        return true;
    }
    
    /**
     * Focus losses are dropped before TextView sees them, so it never reacts to losing focus.
     */
    protected void onFocusChanged(final boolean b, final int n, final Rect rect) {
        if (b) {
            super.onFocusChanged(b, n, rect);
        }
    }
    
    /**
     * Window focus losses are dropped the same way; only gains reach TextView.
     */
    public void onWindowFocusChanged(final boolean b) {
        if (b) {
            super.onWindowFocusChanged(b);
        }
    }
}
