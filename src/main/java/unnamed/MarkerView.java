package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Compass needle shown on the map; its rotation is set from the heading.
 */
public final class MarkerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private final int size;

    public MarkerView(Context context) {
        super(context);
        size = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = size / 2f;
        needle.reset();
        needle.moveTo(c, 0);
        needle.lineTo(c + size / 6f, c);
        needle.lineTo(c - size / 6f, c);
        needle.close();
        paint.setColor(0xffcc0000);
        canvas.drawPath(needle, paint);
        needle.reset();
        needle.moveTo(c, size);
        needle.lineTo(c + size / 6f, c);
        needle.lineTo(c - size / 6f, c);
        needle.close();
        paint.setColor(0xff333333);
        canvas.drawPath(needle, paint);
    }
}
