/*
 * Delegates to the platform EdgeEffect: create builds the widget, and every other method casts the
 * opaque handle back to it, so any other object throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

final class IcsEdgeEffectImpl
    implements EdgeEffectImpl
{

    @Override
    public final Object create(Context context)
    {
        return new EdgeEffect(context);
    }

    @Override
    public final void finish(Object effect)
    {
        ((EdgeEffect)effect).finish();
    }

    @Override
    public final void setSize(Object effect, int width, int height)
    {
        ((EdgeEffect)effect).setSize(width, height);
    }

    @Override
    public final boolean isFinished(Object effect)
    {
        return ((EdgeEffect)effect).isFinished();
    }

    /**
     * EdgeEffect.onPull returns nothing, so every pull is reported as true.
     */
    @Override
    public final boolean onPull(Object effect, float deltaDistance)
    {
        ((EdgeEffect)effect).onPull(deltaDistance);
        return true;
    }

    @Override
    public final boolean draw(Object effect, Canvas canvas)
    {
        // Passes on EdgeEffect.draw's result, which is true while the glow still needs more
        // frames.
        return ((EdgeEffect)effect).draw(canvas);
    }

    IcsEdgeEffectImpl()
    {
    }
}
