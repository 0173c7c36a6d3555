/*
 * Base class for map overlays. Subclasses override draw or drawFrame and the input hooks, which
 * return false by default so OverlayManager passes the event on to the next overlay. Two static
 * helpers are provided: one places a drawable's bounds around an anchor at (0,0), the other draws
 * a drawable at a point, optionally as a flattened translucent black shadow. OverlayList reads tag
 * to replace an existing overlay that has the same non-empty tag.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.solviren.android.maps.MapView;

public abstract class MapOverlay {

    /**
     * An empty tag opts out of tag-based replacement in OverlayList.
     */
    String tag = "";

    private int priority = 0;

    public static Drawable alignDrawable(final Drawable drawable, final int alignment) {
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // The default bounds center the drawable on (0,0). For example, a width of 20 gives
            // l=-10 and r=10.
            int l = -(width >> 1);
            int t = -(height >> 1);
            int r = l + width;
            int b = t + height;

            int align = alignment;
            int index = 0;
            // Each pass applies the first set flag in the order 1, 2, 0x20, 0x10, 8, 4 and clears
            // it; index caps the loop at three passes. Flags: 1 centers horizontally, 2 centers
            // vertically, 0x20 puts the drawable above the anchor, 0x10 below it, 8 to its left
            // and 4 to its right. For example, a 20x30 drawable with 0x20|4 ends as (0,-30,20,0).
            // Other bits are never cleared and just use up passes.
            while (align != 0 && index++ < 3) {
                if (((align) & 1) > 0) {
                    l = -(width >> 1);
                    r = l + width;
                    align = align ^ 1;
                } else if ((align & 2) > 0) {
                    t = -(height >> 1);
                    b = t + height;
                    align = align ^ 2;
                } else if ((align & 0x20) > 0) {
                    t = -height;
                    b = 0;
                    align = align ^ 0x20;
                } else if ((align & 0x10) > 0) {
                    t = 0;
                    b = height;
                    align = align ^ 0x10;
                } else if ((align & 8) > 0) {
                    l = -width;
                    r = 0;
                    align = align ^ 8;
                } else if ((align & 4) > 0) {
                    l = 0;
                    r = width;
                    align = align ^ 4;
                }
            }
            drawable.setBounds(l, t, r, b);

        }
        return drawable;
    }

    /**
     * Draws the drawable at (x,y) using its existing bounds. With drawOnBottom, it is tinted
     * half-transparent black, skewed by -0.9 and squashed to half height, then its filter is
     * cleared. restore() in finally undoes the translate and skew even if drawing throws.
     */
    protected static void drawShadow(final Canvas canvas, final Drawable shadow, final int x, final int y,
                                     final boolean drawOnBottom) {
        try {
            canvas.save();
            canvas.translate(x, y);

            if (drawOnBottom) {
                shadow.setColorFilter(0x7f000000, PorterDuff.Mode.SRC_IN);
                canvas.skew(-0.9f, 0.0f);
                canvas.scale(1f, 0.5f);
            }
            shadow.draw(canvas);
            if (drawOnBottom) {
                shadow.clearColorFilter();
            }
        } finally {
            canvas.restore();
        }
    }

    public void destroy() {
    }

    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {

    }

    /**
     * By default a frame draws once via draw and returns false.
     */
    public boolean drawFrame(final Canvas canvas, final MapView mapView, final boolean shadow,
                             final long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    public boolean onKeyEvent(final int keyCode, final android.view.KeyEvent event,
                              final MapView mapView) {
        return false;
    }

    public boolean onLongPress(final GeoPoint geoPoint, final MapView mapView) {
        return false;
    }

    public boolean onTap(final MotionEvent motionEvent, final MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(final android.view.MotionEvent event, final MapView mapView) {
        return false;
    }

}
