package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Compass needle view kept on the map; its rotation is set from the heading.
 */
public final class MarkerView extends View {

    public MarkerView(Context context) {
        super(context);
    }
}
