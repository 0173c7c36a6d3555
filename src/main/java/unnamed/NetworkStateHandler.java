package unnamed;

import android.os.Handler;
import android.os.Message;

import com.solviren.android.maps.ThreadBasedTileDownloader;

/**
 * Sets the downloader's a_6 to true on message 61 and false on 62. TileQueueHandler sends requests
 * only while a_6 is true.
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
                this.downloader.a_6 = true;
                break;
            case 62:
                this.downloader.a_6 = false;
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
