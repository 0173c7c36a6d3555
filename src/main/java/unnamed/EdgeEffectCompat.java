/*
 * Puts a platform edge glow behind one API. A static block picks IcsEdgeEffectImpl on Ice Cream
 * Sandwich and later, else LegacyEdgeEffectImpl. Every instance method passes its opaque effect
 * object to that shared strategy. On older versions the effect is null and the calls do nothing,
 * report finished and draw nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public final class EdgeEffectCompat
{
    private static EdgeEffectImpl impl;
    /**
     * Opaque handle made by the chosen strategy; only that strategy may interpret it.
     */
    private Object effect;
    public EdgeEffectCompat(Context context)
    {
        effect = impl.create(context);
    }

    public final void finish()
    {
        impl.finish(effect);
    }

    public final void setSize(int width, int height)
    {
        impl.setSize(effect, width, height);
    }

    public final boolean isFinished()
    {
        return impl.isFinished(effect);
    }

    public final boolean onPull(float deltaDistance)
    {
        return impl.onPull(effect, deltaDistance);
    }

    public final boolean draw(Canvas canvas)
    {
        return impl.draw(effect, canvas);
    }

    static 
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            impl = new IcsEdgeEffectImpl();
        else
            impl = new LegacyEdgeEffectImpl();
    }
}
