package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solviren.android.maps.MapView;
import com.solviren.android.maps.ThreadBasedTileDownloader;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Pipelines tile requests for TileDownloadThread. Message 1 drains the queue, and messages 2 and 3
 * close the socket.
 */
final class TileQueueHandler extends Handler {

    private TileDownloadThread manager;
    private String logTag = "mq.maps.downloader_" + Thread.currentThread().getId();

    TileQueueHandler(TileDownloadThread tileDownloadThread) {
        super();
        manager = tileDownloadThread;
        MapView mapView = manager.downloader2.mapView;
    }

    public final void handleMessage(Message msg) {
        boolean remove = false;
        switch (msg.what) {
            case 1:
                try {
                    manager.queue2.clear();
                    while (true) {
                        // Each queued tile is either served from the cache or requested. Once the
                        // queue is empty, the responses are read.
                        Tile poll = manager.queue.poll();
                        if (poll != null) {
                            ThreadBasedTileDownloader.addQueuedKey(manager.downloader2, poll);
                            Tile findCachedTile = manager.findCachedTile(poll);
                            if (findCachedTile == null || !findCachedTile.hasContent()) {
                                if (manager.downloader2.enabled) {
                                    // queue2 records the requests in the order they were sent, so
                                    // responses are matched in the same order.
                                    manager.queue2.add(poll);
                                    TileDownloadThread.sendRequest(manager, poll);
                                    if (!remove) {
                                        // A pending message 2 would close the socket while
                                        // requests are outstanding. It is removed once per message
                                        // 1.
                                        removeMessages(2);
                                        remove = true;
                                    }
                                }
                            } else {
                                // Already cached: hand the cached tile back without a request
                                manager.decodeBitmap(findCachedTile);
                                manager.cacheInMemory(findCachedTile);
                                manager.downloader2.onTileDownloaded(findCachedTile);
                            }
                        } else {
                            TileDownloadThread.flushOutput(manager);
                            // Read the responses for the requested tiles in order
                            while (true) {
                                poll = manager.queue2.peek();
                                if (poll != null) {
                                    // The tile leaves queue2 only after it has been delivered, so
                                    // if reading fails, the finally block still sees it.
                                    poll.setData(TileDownloadThread.readResponse(manager, manager.responseParser));
                                    manager.decodeBitmap(poll);
                                    manager.cacheInMemory(poll);
                                    manager.storeToDisk(poll);
                                    manager.downloader2.onTileDownloaded(poll);
                                    manager.queue2.poll();
                                } else {
                                    // If no later batch removes this message first, the socket
                                    // closes after timeoutMillis of idleness.
                                    sendEmptyMessageDelayed(2, manager.timeoutMillis);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } catch (BlockedQueueException e) {
                    // Clearing here means the finally block passes none of these tiles to
                    // downloader2.removeQueuedKey.
                    manager.queue2.clear();
                } catch (IOException e2) {
                    Log.e(logTag, "IO Error while processing http request " + e2.getMessage() + "; isNetworkAvailable: " + manager.downloader2.enabled);
                    manager.closeSocket();
                } catch (HttpException e3) {
                    Log.e(logTag, "Http Error while processing http request" + e3.getMessage());
                    manager.closeSocket();
                } catch (Exception e4) {
                    Log.e(logTag, "Fatal Error while processing http request", e4);
                    manager.closeSocket();
                } finally {
                    // Tiles still in queue2 were requested but never delivered. Each one goes to
                    // downloader2.removeQueuedKey.
                    if (manager.queue2.size() > 0) {
                        try {
                            while (true) {
                                Tile poll2 = manager.queue2.poll();
                                if (poll2 == null) {
                                    break;
                                }
                                manager.downloader2.removeQueuedKey(poll2);
                            }
                        } catch (BlockedQueueException e5) {
                        }
                    }
                }
                break;
            case 2:
            case 3:
                // Messages 2 and 3 both close the connection and cancel any other pending close.
                manager.handler.removeMessages(2);
                manager.handler.removeMessages(3);
                manager.closeSocket();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
