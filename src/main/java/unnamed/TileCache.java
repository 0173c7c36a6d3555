/*
 * Combines a memory cache and a disk cache behind the same TileCacheLayer interface. Lookups try
 * memory first and fall back to disk, while put, remove and clear apply to both layers. The
 * constructor casts the given context to Activity, so it must be one, and sizes the memory cache
 * from that Activity's default display. resizeCache may later replace the memory cache with a
 * larger one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;

public final class TileCache implements TileCacheLayer {

    private int cacheSize = 0;
    private TileCacheLayer diskCache;
    private TileCacheLayer memoryCache;

    public TileCache(Context context) {
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        resizeCache(defaultDisplay.getHeight(), defaultDisplay.getWidth());
        this.diskCache = new DiskTileCache(context, true);
    }

    /**
     * ALL returns this combined cache itself; any other value, including null, returns null.
     */
    public final TileCacheLayer getCache(CacheLayer cachingLayer) {
        if (CacheLayer.DB == cachingLayer) {
            return this.diskCache;
        } else if (CacheLayer.MEMORY == cachingLayer) {
            return this.memoryCache;
        } else {
            if (CacheLayer.ALL != cachingLayer) {
                return null;
            }
            return this;
        }
    }

    public final Tile get(Tile tile) {
        Tile cached = this.memoryCache.get(tile);
        if (cached == null) {
            return this.diskCache.get(tile);
        }
        return cached;
    }

    public final void clear() {
        getCache(CacheLayer.MEMORY).clear();
        getCache(CacheLayer.DB).clear();
    }

    // Sizes the memory cache to hold the tiles covering the screen with a margin
    public final void resizeCache(int height, int width) {
        // For a 480 by 800 screen: 480/256+2 is 3, doubled is 6, and 800/256+2 is 5, giving 30
        // tiles.
        int tileCount = (width / 256 + 2) * 2 * (height / 256 + 2);
        // The cache only grows. The old memory cache is released before it is replaced.
        if (tileCount > this.cacheSize) {
            // Holding the monitor while releasing and replacing the memory cache keeps two resize
            // calls on this instance from interleaving the swap.
            synchronized (this) {
                Log.d("com.solviren.android.maps.tilecacher", "setting cache size to:" + tileCount);
                this.cacheSize = tileCount;
                if (this.memoryCache != null) {
                    this.memoryCache.release();
                }
                this.memoryCache = new ImageCache(this.cacheSize);
            }
        }
    }

    public final void put(Tile tile) {
        this.memoryCache.put(tile);
        this.diskCache.put(tile);
    }

    public final boolean contains(Tile tile) {
        TileCacheLayer memoryLayer = getCache(CacheLayer.MEMORY);
        TileCacheLayer diskLayer = getCache(CacheLayer.DB);
        if (memoryLayer.contains(tile) || diskLayer.contains(tile)) {
            return true;
        }
        return false;
    }

    /**
     * No other method may be called after release, because both layers are set to null.
     */
    public final void release() {
        this.diskCache.release();
        this.diskCache = null;
        this.memoryCache.release();
        this.memoryCache = null;
    }

    public final void remove(Tile tile) {
        getCache(CacheLayer.MEMORY).remove(tile);
        getCache(CacheLayer.DB).remove(tile);
        // Recycling frees the bitmap's pixels, so callers must not draw this tile's bitmap after
        // removing it.
        if (tile.getBitmap() != null && !tile.getBitmap().isRecycled()) {
            tile.getBitmap().recycle();
        }
    }
}
