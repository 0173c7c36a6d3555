/*
 * Registers a ConnectivityReceiver for CONNECTIVITY_ACTION broadcasts on the given context. It
 * exposes the process-wide networkAvailable flag that the receiver writes. The registered flag
 * keeps register and unregister from repeating, and both methods log failures instead of throwing
 * them.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public final class NetworkConnectivityListener {

    Context context;

    private ConnectivityReceiver receiver;

    private boolean registered;

    /**
     * Static and initially true, so the network counts as available until a broadcast says
     * otherwise; every instance shares it.
     */
    static boolean networkAvailable = true;

    public NetworkConnectivityListener(final Context context) {
        this.context = context;
        receiver = new ConnectivityReceiver(this);
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public final void register() {
        if (!registered) {
            try {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, filter);
                // Set only after registerReceiver succeeds, so a failed registration can be tried
                // again.
                registered = true;
            } catch (Exception e) {
                Log.d("mq.maps.networkconnectivitylistener", "Failed to register network connection listener");
            }
        }
    }

    public final void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.d("mq.maps.networkconnectivitylistener", "Failed to unregister network connection listener");
            }
            // Cleared even when unregisterReceiver throws, so a later register() attempts a new
            // registration.
            registered = false;
        }
    }
}
