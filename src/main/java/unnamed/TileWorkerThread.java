/*
 * Holds the helpers used by tile download threads, plus a polling run loop. run takes one tile at
 * a time from a priority queue and registers it with the downloader. It downloads the tile's bytes
 * over HTTP only when no cached copy with content exists, then decodes, caches in memory, stores
 * to disk and reports the tile. A tile still without content makes the map view schedule a redraw
 * with delay 5000. The queue is ordered by this class's compare, which consults tileCacher.
 * shutdown clears the queue, sets stopped and interrupts the thread to wake it from its sleep.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.solviren.android.maps.ThreadBasedTileDownloader;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class TileWorkerThread extends Thread implements Comparator {

    private ThreadBasedTileDownloader downloader;
    /**
     * Ordered by compare below; 50 is the initial capacity of the PriorityBlockingQueue, not a
     * limit on its size.
     */
    BlockableQueue<Tile> queue = new BlockableQueue<>(new PriorityBlockingQueue<>(50, this));
    /**
     * volatile, so the run loop sees the stop that shutdown sets from another thread.
     */
    volatile boolean stopped = false;

    private TileWorkerThread(ThreadBasedTileDownloader tileDownloader) {
        super();
        downloader = tileDownloader;
    }

    TileWorkerThread(ThreadBasedTileDownloader tileDownloader, byte b) {
        this(tileDownloader);
    }

    /**
     * Returns null when no layer holds the tile; callers treat a cached tile without content the
     * same as a missing one.
     */
    final Tile findCachedTile(Tile tile) {
        return this.downloader.tileCacher.getCache(CacheLayer.ALL).get(tile);
    }

    public final void enqueue(Tile tile) {
        this.queue.add(tile);
    }

    public void shutdown() {
        this.queue.clear();
        this.stopped = true;
        interrupt();
    }

    final void decodeBitmap(Tile tile) {
        // Decodes only once: a tile that already has a bitmap, or has no bytes, is left as it is.
        // decodeByteArray returns null for bytes it cannot decode, which leaves the bitmap null.
        if (this.downloader.tileCacher != null && tile.getData() != null && tile.getBitmap() == null) {
            byte[] data = tile.getData();
            tile.setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }

    public void onIdle() {
    }

    final void cacheInMemory(Tile tile) {
        // Only tiles with a decoded bitmap enter the memory cache.
        if (tile.getBitmap() != null && this.downloader.tileCacher != null) {
            TileCacheLayer cache = this.downloader.tileCacher.getCache(CacheLayer.MEMORY);
            if (cache != null) {
                cache.put(tile);
            }
        }
    }

    /**
     * Ignores obj1. It returns 1 when obj2 is in tileCacher and -1 otherwise, so the order depends on the
     * second tile alone.
     */
    public int compare(Object obj1, Object obj2) {
        return this.downloader.tileCacher.contains((Tile) obj2) ? 1 : -1;
    }

    public final void clearQueue() {
        this.queue.clear();
    }

    final void storeToDisk(Tile tile) {
        if (this.downloader.tileCacher != null && tile != null && tile.getData() != null) {
            TileCacheLayer cache = this.downloader.tileCacher.getCache(CacheLayer.DB);
            // Skips writing a tile the disk layer already holds, and clears the data either way,
            // releasing the raw bytes.
            if (cache != null && !cache.contains(tile)) {
                cache.put(tile);
            }
            tile.setData(null);
        }
    }

    public void run() {
        while (!this.stopped) {
            try {
                Tile tile = this.queue.poll();
                if (tile != null) {
                    ThreadBasedTileDownloader.addQueuedKey(this.downloader, tile);
                    try {
                        // With no tileCacher nothing is downloaded, so the tile usually has no
                        // content and a redraw is scheduled below.
                        if (this.downloader.tileCacher != null) {
                            Tile cached = findCachedTile(tile);
                            // Downloads only when no cached copy with content exists.
                            if (cached == null || !cached.hasContent()) {
                                byte[] download = this.downloader.getHttpDownloader().download(tile.getUrl());
                                tile.setData(download);
                                tile.setData(download);
                            }
                            decodeBitmap(tile);
                            cacheInMemory(tile);
                            storeToDisk(tile);
                            this.downloader.onTileDownloaded(tile);
                        }
                        if (!tile.hasContent()) {
                            this.downloader.mapView.scheduleRedraw(5000L);
                        }
                        // Every path, including exceptions and errors, ends with
                        // downloader.removeQueuedKey(tile).
                        this.downloader.removeQueuedKey(tile);
                    } catch (Exception e) {
                        Log.d("mq.maps.downloader", "Exception ", e);
                        if (!tile.hasContent()) {
                            this.downloader.mapView.scheduleRedraw(5000L);
                        }
                        this.downloader.removeQueuedKey(tile);
                    } catch (OutOfMemoryError e2) {
                        Log.d("mq.maps.downloader", "Out of memory ", e2);
                        if (!tile.hasContent()) {
                            this.downloader.mapView.scheduleRedraw(5000L);
                        }
                        this.downloader.removeQueuedKey(tile);
                    } catch (Throwable th) {
                        if (!tile.hasContent()) {
                            this.downloader.mapView.scheduleRedraw(5000L);
                        }
                        this.downloader.removeQueuedKey(tile);
                        // Rethrown only after removeQueuedKey, so the tile is still released.
                        throw th;
                    }
                }
                // Sleeps a second after every poll, even after processing a tile, so at most one
                // tile is handled per second. An interrupt from shutdown ends the sleep early, and
                // the loop then sees stopped.
                Thread.sleep(1000);
            } catch (InterruptedException e3) {
            }
        }
    }
}
