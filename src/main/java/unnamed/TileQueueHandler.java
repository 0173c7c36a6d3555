/*
 * Handles messages for a TileDownloadThread and sends tile requests in batches. Message 1 drains
 * thread.queue. Tiles that are already cached with content are decoded and delivered at once.
 * Missing tiles are requested while the downloader is enabled, and each request is recorded in
 * sentQueue. Once the queue is empty, the handler flushes output and reads one response per
 * requested tile in send order; each tile is decoded, cached in memory and on disk, then
 * delivered, and message 2 is scheduled after timeoutMillis. Messages 2 and 3 cancel pending
 * copies and close the socket, and any error closes it too.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solviren.android.maps.ThreadBasedTileDownloader;

import java.io.IOException;

import org.apache.http.HttpException;

final class TileQueueHandler extends Handler {

    private TileDownloadThread thread;
    /**
     * Field initialisation runs in the constructor, so the tag holds the id of the thread that
     * created this handler.
     */
    private String logTag = "mq.maps.downloader_" + Thread.currentThread().getId();

    TileQueueHandler(TileDownloadThread tileDownloadThread) {
        super();
        thread = tileDownloadThread;
    }

    public final void handleMessage(Message msg) {
        boolean remove = false;
        switch (msg.what) {
            case 1:
                try {
                    // Each batch starts with an empty sentQueue, so responses line up only with
                    // this batch's requests.
                    thread.sentQueue.clear();
                    while (true) {
                        Tile tile = thread.queue.poll();
                        if (tile != null) {
                            // Each polled tile is registered with the downloader before any cache
                            // check or request.
                            ThreadBasedTileDownloader.addQueuedKey(thread.tileDownloader, tile);
                            Tile cached = thread.findCachedTile(tile);
                            if (cached == null || !cached.hasContent()) {
                                // While the downloader is disabled, an uncached tile is dropped
                                // from this batch without a request.
                                if (thread.tileDownloader.enabled) {
                                    // sentQueue records the requests in the order they were sent, so
                                    // responses are matched in the same order.
                                    thread.sentQueue.add(tile);
                                    TileDownloadThread.sendRequest(thread, tile);
                                    // The first request of a batch cancels any pending message 2,
                                    // so the socket is not closed while responses are awaited; the
                                    // remove flag limits this to one call per batch.
                                    if (!remove) {
                                        removeMessages(2);
                                        remove = true;
                                    }
                                }
                            } else {
                                // Already cached: hand the cached tile back without a request
                                thread.decodeBitmap(cached);
                                thread.cacheInMemory(cached);
                                thread.tileDownloader.onTileDownloaded(cached);
                            }
                        } else {
                            // Output is flushed only after the whole queue is drained, so every
                            // request of the batch goes out before any response is read.
                            TileDownloadThread.flushOutput(thread);
                            // Read the responses for the requested tiles in order
                            while (true) {
                                tile = thread.sentQueue.peek();
                                if (tile != null) {
                                    // The tile leaves sentQueue only after it has been delivered, so
                                    // if reading fails, the finally block still sees it.
                                    tile.setData(TileDownloadThread.readResponse(thread, thread.responseParser));
                                    thread.decodeBitmap(tile);
                                    thread.cacheInMemory(tile);
                                    // storeToDisk also sets the tile's data to null, so from here
                                    // on the image is kept only as the bitmap.
                                    thread.storeToDisk(tile);
                                    thread.tileDownloader.onTileDownloaded(tile);
                                    thread.sentQueue.poll();
                                } else {
                                    // Once all responses are read, message 2 is scheduled to close
                                    // the socket unless a new batch cancels it within
                                    // timeoutMillis.
                                    sendEmptyMessageDelayed(2, thread.timeoutMillis);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } catch (BlockedQueueException e) {
                    // Clearing here means the finally block passes none of these tiles to
                    // tileDownloader.removeQueuedKey.
                    thread.sentQueue.clear();
                } catch (IOException e2) {
                    Log.e(logTag, "IO Error while processing http request " + e2.getMessage() + "; isNetworkAvailable: " + thread.tileDownloader.enabled);
                    // I/O, HTTP and other errors all close the socket and end the batch; tiles not
                    // yet polled stay in thread.queue for the next message 1.
                    thread.closeSocket();
                } catch (HttpException e3) {
                    Log.e(logTag, "Http Error while processing http request" + e3.getMessage());
                    thread.closeSocket();
                } catch (Exception e4) {
                    Log.e(logTag, "Fatal Error while processing http request", e4);
                    thread.closeSocket();
                } finally {
                    // Tiles still in sentQueue were requested but never delivered. Each one goes to
                    // tileDownloader.removeQueuedKey.
                    if (thread.sentQueue.size() > 0) {
                        try {
                            // A BlockedQueueException while handing tiles back stops this loop,
                            // and the remaining tiles stay in sentQueue until the next batch
                            // clears it.
                            while (true) {
                                Tile unsent = thread.sentQueue.poll();
                                if (unsent == null) {
                                    break;
                                }
                                thread.tileDownloader.removeQueuedKey(unsent);
                            }
                        } catch (BlockedQueueException e5) {
                        }
                    }
                }
                break;
            case 2:
            case 3:
                // Both kinds are removed before closing, so no earlier-scheduled close stays
                // queued behind this one.
                thread.handler.removeMessages(2);
                thread.handler.removeMessages(3);
                thread.closeSocket();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
