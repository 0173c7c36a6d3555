/*
 * Updates the shared static NetworkConnectivityListener.networkAvailable flag whenever a
 * connectivity broadcast arrives. Each update is reported to EventTracker, with 61 for available
 * and 62 for unavailable. Which source decides depends on the ACCESS_NETWORK_STATE permission.
 * Without it, the network info carried in the intent is used. With it, ConnectivityManager's
 * active network is queried instead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

final class ConnectivityReceiver extends BroadcastReceiver {
    private NetworkConnectivityListener listener;

    ConnectivityReceiver(final NetworkConnectivityListener networkConnectivityListener) {
        listener = networkConnectivityListener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        NetworkInfo networkInfo =
            intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        // PackageManager.checkPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1),
        // so perm < 0 means the app lacks the permission.
        int perm = listener.context.getPackageManager()
            .checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE,
                listener.context.getPackageName());

        // Without the permission, the intent's extra is the only information. When it is present,
        // its connected state decides; when it is absent, the next branch assumes the network is
        // up.
        if ((perm < 0) && (networkInfo != null)) {
            if (networkInfo.isConnected()) {
                NetworkConnectivityListener.networkAvailable = true;
                EventTracker.sendEvent(61);
            } else {
                NetworkConnectivityListener.networkAvailable = false;
                EventTracker.sendEvent(62);
            }
        } else if (perm < 0) {
            // no info about network state
            NetworkConnectivityListener.networkAvailable = true;
            EventTracker.sendEvent(61);
        } else {
            // With the permission, the active network is queried instead of reading the extra. No
            // active network means none is available; any exception only logs and leaves
            // networkAvailable unchanged.
            try {
                networkInfo = ((ConnectivityManager) listener.context.getSystemService
                    (Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    NetworkConnectivityListener.networkAvailable = true;
                    EventTracker.sendEvent(61);
                } else {
                    NetworkConnectivityListener.networkAvailable = false;
                    EventTracker.sendEvent(62);
                }
            } catch (Exception e) {
                Log.d("mq.maps.networkconnectivitylistener", "Failed to receive the network state;"
                    + " check if your app has android.permission.ACCESS_NETWORK_STATE permission");
            }
        }
    }
}
