/*
 * Keeps an HTMLView's back and forward buttons in step with the web view's history after each page
 * finishes loading. It also sends links that are not local files to a second HTMLView instead of
 * loading them in place.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HtmlViewClient extends WebViewClient {
	final HTMLView htmlView;
	HTMLView urlHandler;

	public HtmlViewClient(final HTMLView htmlView, HTMLView urlHandler){
		this.htmlView = htmlView;
		this.urlHandler = urlHandler;
	}

	public void onPageFinished(final WebView view, final String url){
		// Both buttons are updated under this one check. Each is shown only when the history
		// allows that direction and is hidden (keeping its space) otherwise.
		if (htmlView.forwardButton != null){
			htmlView.forwardButton.setVisibility(htmlView.webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
			htmlView.backButton.setVisibility(htmlView.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public boolean shouldOverrideUrlLoading (WebView view, String url){
		// anything other than local files is handed to the view
		
		boolean handled = false;
		
		// Returning true stops the WebView from loading the URL; file URLs return false and load
		// normally.
		if (!url.startsWith("file://")){
			urlHandler.openUrl(url);
			
			handled = true;
		}
				
		return handled;
	}

}
