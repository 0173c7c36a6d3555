package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvodex.remaxpros.WebFrame;

/**
 * {@link WebViewClient} implementation for custom logic on the Frame's webview
 */
public final class FrameWebViewClient extends WebViewClient {

	/**
	 * Constructor. Receives a reference to the frame hosting the webview
	 */
	private FrameWebViewClient(WebFrame frame) {
		this.frame = frame;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	public FrameWebViewClient(WebFrame frame, byte unused) {
		this(frame);
	}

	private WebFrame frame;

	@Override
	public final void onPageFinished(final WebView view, final String url) {

		// Unhide the WebView
		frame.showWebView();

		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Any load error closes the frame through onBackPressed before the default error handling
	 * runs.
	 */
	@Override
	public final void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {

		// Dismiss webview modal
		frame.onBackPressed();

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
