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
    public final void finish(Object obj)
    {
        ((EdgeEffect)obj).finish();
    }

    @Override
    public final void setSize(Object obj, int i, int j)
    {
        ((EdgeEffect)obj).setSize(i, j);
    }

    @Override
    public final boolean isFinished(Object obj)
    {
        return ((EdgeEffect)obj).isFinished();
    }

    @Override
    public final boolean onPull(Object obj, float f)
    {
        ((EdgeEffect)obj).onPull(f);
        return true;
    }

    @Override
    public final boolean draw(Object obj, Canvas canvas)
    {
        return ((EdgeEffect)obj).draw(canvas);
    }

    IcsEdgeEffectImpl()
    {
    }
}
