/*
 * Strategy contract for EdgeEffectCompat. Each method takes the opaque object that create
 * returned, so an implementation should only receive objects it created itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

interface EdgeEffectImpl
{

    public abstract Object create(Context context);

    public abstract void finish(Object effect);

    public abstract void setSize(Object effect, int width, int height);

    public abstract boolean isFinished(Object effect);

    public abstract boolean onPull(Object effect, float deltaDistance);

    public abstract boolean draw(Object effect, Canvas canvas);
}
