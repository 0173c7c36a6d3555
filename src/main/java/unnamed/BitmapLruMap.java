/*
 * A LinkedHashMap in access order (third constructor argument true) that drops the least recently
 * used bitmap once its size exceeds maxSize. The dropped bitmap is handed to the owner's handler
 * to be recycled later.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruMap extends LinkedHashMap<String, Bitmap> {
    private ImageCache owner;
    /**
     * Not final, because the owning cache raises this limit.
     */
    protected int maxSize;

    public BitmapLruMap(ImageCache owner, int maxSize) {
        super(maxSize, 0.6f, true);
        this.owner = owner;
        this.maxSize = maxSize;
    }

    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        boolean evict = false;
        if (this.size() > this.maxSize) {
            evict = true;
            this.owner.handler.recycleLater(eldest.getValue());
        }
        return evict;
    }
}
