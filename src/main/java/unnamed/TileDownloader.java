/*
 * Creates one pooled HTTP client that several threads can share to fetch tile bytes. The
 * constructor sets the pool limits and timeouts, registers plain http on port 80 and starts a
 * background thread. That thread runs IdleConnectionMonitor, which every 5 s closes expired
 * connections and those idle for over 30 s, until stop is called or the thread is interrupted.
 * download returns the body only for a 200 status.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Pooled HTTP client for tile downloads; connMonitor closes idle pooled connections.
 */
public final class TileDownloader {
    public DefaultHttpClient httpClient;
    public ClientConnectionManager connManager;
    public IdleConnectionMonitor connMonitor;

    public TileDownloader(int maxPerRoute, int maxTotal, int connectTimeout, int readTimeout) {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(maxPerRoute));
        ConnManagerParams.setMaxTotalConnections(params, maxTotal);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        HttpProtocolParams.setUserAgent(params, "mqandroid/1.1");
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The thread-safe manager is what allows concurrent execute calls on httpClient.
        connManager = new ThreadSafeClientConnManager(params, registry);
        httpClient = new DefaultHttpClient(connManager, params);
        connMonitor = new IdleConnectionMonitor(connManager);
        // The monitor thread starts here and keeps running until connMonitor.stop() is called.
        new Thread(connMonitor).start();
    }

    /**
     * Returns the body of a 200 response, otherwise null.
     */
    public final byte[] download(String url) throws IOException {
        HttpResponse response = httpClient.execute(new HttpGet(url));
        // The body is read before the status is checked, so the entity is consumed even on non-200
        // responses. A response with no entity yields null.
        byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
    }

    public static final class IdleConnectionMonitor implements Runnable {
        private final ClientConnectionManager manager;
        private volatile boolean stopped;

        IdleConnectionMonitor(ClientConnectionManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            while (!stopped) {
                try {
                    synchronized (this) {
                        // Waits up to 5 s. The notifyAll in stop cuts the wait short.
                        wait(5000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread at once, without a final sweep.
                    return;
                }
                // The flag is checked again so that a stop during the wait skips the sweep.
                if (!stopped) {
                    manager.closeExpiredConnections();
                    manager.closeIdleConnections(30, TimeUnit.SECONDS);
                }
            }
        }

        /**
         * The method is synchronized because notifyAll requires the monitor that run waits on.
         */
        public final synchronized void stop() {
            stopped = true;
            notifyAll();
        }
    }
}
