/*
 * No-op strategy for versions without the platform edge effect. create returns a null handle and
 * the setters ignore it. isFinished always reports true, while onPull and draw report false, so no
 * redraw is ever requested.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

final class LegacyEdgeEffectImpl
    implements EdgeEffectImpl
{

    @Override
    public final Object create(Context context)
    {
        return null;
    }

    @Override
    public final void finish(Object effect)
    {
    }

    @Override
    public final void setSize(Object effect, int width, int height)
    {
    }

    @Override
    public final boolean isFinished(Object effect)
    {
        return true;
    }

    @Override
    public final boolean onPull(Object effect, float deltaDistance)
    {
        return false;
    }

    @Override
    public final boolean draw(Object effect, Canvas canvas)
    {
        return false;
    }

    LegacyEdgeEffectImpl()
    {
    }
}
