/*
 * Defers Bitmap.recycle() to the thread of the given Looper. recycleLater queues a bitmap and
 * posts message 0. handleMessage then drains the whole queue on the looper thread and skips
 * bitmaps that are already recycled. The cache argument is not stored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

final class BitmapRecycleHandler extends Handler {

    /**
     * A concurrent queue lets callers on any thread add bitmaps while the looper thread polls
     * them.
     */
    private ConcurrentLinkedQueue<Bitmap> bitmapQueue = null;

    public BitmapRecycleHandler(ImageCache cache, Looper looper) {
        super(looper);
        bitmapQueue = new ConcurrentLinkedQueue<Bitmap>();
    }

    public final void recycleLater(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmapQueue.add(bitmap);
            sendEmptyMessage(0);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // One message drains bitmaps queued by several calls, so later messages may find the
            // queue empty.
            while (!this.bitmapQueue.isEmpty()) {
                Bitmap bitmap = this.bitmapQueue.poll();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        super.handleMessage(msg);
    }
}
