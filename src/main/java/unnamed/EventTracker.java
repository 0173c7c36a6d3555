/*
 * Keeps a static list of Handlers and fans each event out to all of them.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static event bus of the map: every registered Handler gets each event, on its own looper.
 */
public final class EventTracker {
    /**
     * Copy-on-write, so sending can iterate while handlers register or unregister on other
     * threads.
     */
    private static final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private EventTracker() {
    }

    public static void registerListener(Handler handler) {
        // Null and already registered handlers are ignored, so each handler gets an event at most
        // once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterListener(Handler handler) {
        handlers.remove(handler);
    }

    public static void sendEvent(int what) {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessage(Message message) {
        for (Handler handler : handlers) {
            // Each handler gets its own copy because one Message can be queued on only one target;
            // the message passed in is not sent itself.
            Message copy = Message.obtain(message);
            copy.setTarget(handler);
            copy.sendToTarget();
        }
    }
}
