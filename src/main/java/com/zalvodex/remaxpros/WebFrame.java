/*
 * Shows a web page in a WebView with JavaScript, DOM storage and file access enabled, behind an
 * indeterminate progress bar. It loads the intent's "url" extra when that is an http or https
 * address longer than six characters. Otherwise it loads a lead portal request built from the
 * "listingid" extra and MobileServicesApi.buildCommonParams. A FrameWebViewClient receives this
 * activity, and showWebView swaps the progress bar for the page.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import unnamed.FrameWebViewClient;
import unnamed.MobileServicesApi;

public class WebFrame extends Activity {
	private String listingId = "";
	private String url = "";
	private ProgressBar progressBar;
	private WebView webView;
	
	public final void showWebView() {
    	progressBar.setVisibility(View.GONE);
    	webView.setVisibility(View.VISIBLE);
	}
	
	private static boolean isWebUrl(String value) {
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent webIntent = null;
        setContentView(R.layout.webview);

        webIntent = this.getIntent();
        // Both extras are optional; a missing one leaves its empty-string default.
        if (webIntent!=null && webIntent.hasExtra("listingid")) {
        	listingId=webIntent.getStringExtra("listingid");
        }
        if (webIntent!=null && webIntent.hasExtra("url")) {
        	url=webIntent.getStringExtra("url");
        } else {
        	Log.e("APPCO_WEBFRAME", "WARN: LISTING ID IS REQUIRED IN THE INTENT");
        }
        Log.d("APPCO_WEBFRAME", "URL: " +url);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		
        webView = (WebView) findViewById(R.id.webview);
	    FrameWebViewClient frameWebViewClient = new FrameWebViewClient(this, (byte) 0);
        webView.setWebViewClient(frameWebViewClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		
		Log.d("WebFrame.UserAgent",webSettings.getUserAgentString());
		
		webView.setHorizontalScrollBarEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		webView.loadUrl((url.length() > 6 && isWebUrl(url)) ? 
				url 
				: 
				"http://www.leadportal.example/MobileLeadRequest.aspx?Platform=Mobile&ListingID="
				+ listingId
				+ "&Mode=AN&" + MobileServicesApi.buildCommonParams(this)); 

	}
}
