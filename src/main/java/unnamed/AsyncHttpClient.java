/*
 * Sends HTTP GET requests on a background thread pool through one shared Apache DefaultHttpClient
 * and hands each response to a ResponseHandler. The constructor fixes pool limits, timeouts, the
 * protocol version and the http and https schemes. setTimeout and setUserAgent later change the
 * client's params in place, so they apply to every request sent after them. get builds the
 * request, submits an AsyncRequestRunnable to the cached executor and, when a Context is given,
 * records a weak reference to the resulting Future under that Context.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public final class AsyncHttpClient {

	private final DefaultHttpClient httpClient;
	/**
	 * Shared by every request; the SyncBasicHttpContext wrapper synchronizes attribute access
	 * because runnables on different pool threads can use it concurrently.
	 */
	private final HttpContext httpContext;
	private ThreadPoolExecutor executor;
	final Map<String, String> headers;
	/**
	 * Keyed weakly through the WeakHashMap, so an entry goes away once its Context is no longer
	 * strongly reachable; the Futures in each list are also held only weakly.
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> requestsByContext;

	/**
	 * Sets the connection manager, socket and connection timeouts; they are always 8 seconds
	 */
	public void setTimeout(int conTimeout) {

		HttpParams httpParams = this.httpClient.getParams();
		ConnManagerParams.setTimeout(httpParams, 8000L);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
	}

	/**
	 * Caps both the per-route and the total pooled connections in the constructor.
	 */
	private static int MAX_CONNECTIONS = 10;

	/**
	 * Applied in the constructor as the connection-manager, socket and connect timeout, in
	 * milliseconds.
	 */
	private static int TIMEOUT_MS = 10000;

	/**
	 * Creates a new client backed by a thread-safe {@link DefaultHttpClient}
	 */
	public AsyncHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setTimeout(httpParams, TIMEOUT_MS);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);

		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams, String.format("android-async-http/%s (http://loopj.com/android-async-http)", "1.4.1"));

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe manager lets the pool threads share this one client concurrently.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		this.httpClient = new DefaultHttpClient(cm, httpParams);
		this.httpClient.addRequestInterceptor(new AsyncRequestInterceptor(this));
		this.httpClient.addResponseInterceptor(new AsyncResponseInterceptor(this));

		// AsyncRequestRunnable reads this back through getHttpRequestRetryHandler to decide
		// whether to repeat a request after an IOException.
		this.httpClient.setHttpRequestRetryHandler(new RetryHandler(5));
		// A cached pool starts a new thread whenever none is idle, so concurrent connections are
		// bounded by the connection manager's MAX_CONNECTIONS rather than by the thread count.
		this.executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		this.requestsByContext = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();

		this.headers = new HashMap<String, String>();
	}

	public void setUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(this.httpClient.getParams(), userAgent);
	}

	/**
	 * @info Executes a get request to a Url
	 * @param context       the android Context instance associated to the
	 *                      request
	 * @param url           the URL to send the request to.
	 * @param requestParams a collection of key/value parameters to be included
	 *                      in the request.
	 * @param responseHandler a ResponseHandler instance to be used to handle
	 *             the response.
	 */
	public final void get(Context context, String url, RequestParams requestParams, ResponseHandler responseHandler) {

		HttpUriRequest request;

		if (requestParams != null) {
			url += "?" + requestParams.getParamString();

			request = new HttpGet(url);
		}
		else
			request = new HttpGet(url);

		// Returns at once; the request runs on a pool thread, and results reach responseHandler
		// only through its send methods.
		Future<?> future = executor.submit(new AsyncRequestRunnable(this.httpClient, httpContext, request, responseHandler));
		if (context != null) {
			// Add request to request map
			List<WeakReference<Future<?>>> requestList = requestsByContext.get(context);
			// The first request for a Context creates its list; later requests for the same
			// Context append to it.
			if (requestList == null) {
				requestList = new LinkedList<WeakReference<Future<?>>>();
				requestsByContext.put(context, requestList);
			}
			requestList.add(new WeakReference<Future<?>>(future));
		}
	}
}
