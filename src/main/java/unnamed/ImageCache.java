/*
 * Caches tile bitmaps by tile key in an LRU map. A lookup copies the cached bitmap onto the tile
 * passed in. Reads and writes lock on the map itself. Bitmaps that leave through eviction or
 * remove are recycled later through the handler, while clear and release recycle them immediately.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.Collections;

final class ImageCache implements TileCacheLayer {
    private BitmapLruMap lruMap;
    private boolean sizeBoosted;
    BitmapRecycleHandler handler = null;

    public ImageCache(int size) {
        super();
        this.lruMap = new BitmapLruMap(this, size);
        Collections.synchronizedMap(this.lruMap);
        this.handler = new BitmapRecycleHandler(this, Looper.getMainLooper());
    }

    @Override
    public final Tile get(Tile tile) {
        if (tile == null) {
            return null;
        }
        String key = tile.getKey();
        if (key == null) {
            return null;
        }
        synchronized (this.lruMap) {
            Bitmap bitmap = this.lruMap.get(key);
            if (bitmap == null) {
                return null;
            }
            tile.setBitmap(bitmap);
        }
        return tile;
    }

    @Override
    public final void clear() {
        synchronized (this.lruMap) {
            for (Bitmap bitmap : this.lruMap.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            this.lruMap.clear();
        }
    }

    @Override
    public final void put(Tile tile) {
        if (tile.hasContent()) {
            String key = tile.getKey();
            // This unlocked check is a quick skip. The key is checked again under the lock below,
            // because another thread may have added it in between.
            if (!this.lruMap.containsKey(key)) {
                if (tile.getBitmap() != null) {
                    synchronized (this.lruMap) {
                        // the first tile of this type doubles the cache capacity once
                        if (tile.getType() == TileType.LARGE && !this.sizeBoosted) {
                            // For example, a capacity of 20 becomes 40 on the first LARGE tile.
                            // After that, sizeBoosted keeps it from ever reaching 80.
                            this.lruMap.maxSize = this.lruMap.maxSize * 2;
                            this.sizeBoosted = true;
                        }
                        if (!this.lruMap.containsKey(key)) {
                            this.lruMap.put(key, tile.getBitmap());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean contains(Tile tile) {
        return this.lruMap.containsKey(tile.getKey());
    }

    @Override
    public final void release() {
        // Same as clear: every cached bitmap is recycled at once and the map is emptied.
        this.clear();
    }

    @Override
    public final void remove(Tile tile) {
        synchronized (this.lruMap) {
            // The removed bitmap is handed on for deferred recycling rather than recycled here. If
            // the key was absent, that value is null.
            Bitmap bitmap = this.lruMap.remove(tile.getKey());
            handler.recycleLater(bitmap);
        }
    }
}
