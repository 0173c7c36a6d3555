package unnamed;

import android.content.Context;
import android.graphics.Canvas;

interface EdgeEffectImpl
{

    public abstract Object create(Context context);

    public abstract void finish(Object obj);

    public abstract void setSize(Object obj, int i, int j);

    public abstract boolean isFinished(Object obj);

    public abstract boolean onPull(Object obj, float f);

    public abstract boolean draw(Object obj, Canvas canvas);
}
