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
    public final void finish(Object obj)
    {
    }

    @Override
    public final void setSize(Object obj, int i, int j)
    {
    }

    @Override
    public final boolean isFinished(Object obj)
    {
        return true;
    }

    @Override
    public final boolean onPull(Object obj, float f)
    {
        return false;
    }

    @Override
    public final boolean draw(Object obj, Canvas canvas)
    {
        return false;
    }

    LegacyEdgeEffectImpl()
    {
    }
}
