package unnamed;

import android.os.Handler;
import android.os.Message;

import com.solviren.android.maps.ThreadBasedTileDownloader;

/**
 * Sets the downloader's enabled to true on message 61 and false on 62. TileQueueHandler sends requests
 * only while enabled is true.
 */
public final class NetworkStateHandler extends Handler {

    private ThreadBasedTileDownloader downloader;

    private NetworkStateHandler(ThreadBasedTileDownloader tileDownloader) {
        super();
        downloader = tileDownloader;
    }

    public NetworkStateHandler(ThreadBasedTileDownloader tileDownloader, byte b) {
        this(tileDownloader);
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 61:
                this.downloader.enabled = true;
                break;
            case 62:
                this.downloader.enabled = false;
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
