/*
 * Builds and owns a single WebView for an activity and forwards its page, error, URL and touch
 * events to a WebViewListener. getWebView creates the view on first use with the lazily made
 * chrome and view clients attached, and the inner clients call the listener only when one was
 * given. Page progress drives the activity's title and progress bar, and clearData wipes cookies,
 * cache, history and the WebView databases.
 */
package br.com.pelrerel.olimpiada.phone.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.pelrerel.olimpiada.phone.R;

public class WebViewController implements View.OnTouchListener
{
	public interface WebViewListener
	{
		public boolean urlWillLoad(String url);
		public void loadUrlError(int errorCode, String description, String failingUrl);
		public void onPageStarted(WebView view, String url);
		public void onPageFinished(WebView view, String url);
		public boolean onTouchWebView(WebView v, MotionEvent event);
	}

	private WebViewListener mListener;
	private WebView mWebView;
	private MyWebViewClient mWebViewClient;
	private MyWebChromeClient mWebChromeClient;
	private Activity mActivity;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean touched = false;
		// Returning false lets the WebView handle the touch itself, which is what happens when
		// there is no listener or the event comes from another view.
		if (v == mWebView && mListener != null)
			touched = mListener.onTouchWebView(mWebView, event);

		return touched;
	}

	public WebViewController(Activity activity, WebViewListener listener)
	{
		mListener = listener;
		mActivity = activity;
	}

	public WebViewClient getWebViewClient()
	{
		if (mWebViewClient == null)
		{
			mWebViewClient = new MyWebViewClient();
		}
		return mWebViewClient;
	}

	public WebChromeClient getWebChromeClient()
	{
		if (mWebChromeClient == null)
		{
			mWebChromeClient = new MyWebChromeClient();
		}
		return mWebChromeClient;
	}

	private WebView createWebView()
	{
		WebView wv = new WebView(mActivity);

		LinearLayout.LayoutParams lp = new
			LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		wv.setLayoutParams(lp);

		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);

		// Attaching the cached clients means getWebChromeClient and getWebViewClient hand out the
		// same objects the view uses.
		wv.setWebChromeClient(getWebChromeClient());
		wv.setWebViewClient(getWebViewClient());

		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT);

		wv.setVisibility(View.VISIBLE);

		return wv;
	}

	public WebView getWebView()
	{
		if (mWebView == null)
		{
			mWebView = createWebView();
		}
		// The touch listener is set again on every call, which keeps this controller attached even
		// if another listener was installed in the meantime.
		mWebView.setOnTouchListener(this);
		return mWebView;
	}

	/**
	 * Needs getWebView to have run first, since mWebView is only assigned there; cookies are
	 * removed for the whole app, not just this view.
	 */
	public void clearData()
	{
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		// Clean WebView
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mActivity.deleteDatabase("webview.db");
		mActivity.deleteDatabase("webviewCache.db");
	}

	private class MyWebChromeClient extends WebChromeClient
	{

		public void onProgressChanged(WebView view, int progress)
		{

			// Show the title bar with "Loading..." while the page loads
			mActivity.setTheme(android.R.style.Theme);
			mActivity.setTitle("Loading...");
			// Activity progress runs from 0 to 10000, so the WebView's 0 to 100 is multiplied by
			// 100; 50 percent becomes 5000.
			mActivity.setProgress(progress * 100);

			if (progress == 100)
			{
				mActivity.setTitle(R.string.app_name); // Return the app name
														// after finish loading
				mActivity.setTheme(android.R.style.Theme_NoTitleBar);
			}
		}

	}

	private class MyWebViewClient extends WebViewClient
	{
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			PinutsLog.d("WebViewController::MyWebViewClient", "onReceivedError -> URL: " + failingUrl + " | ERROR: " + errorCode + " | DESC: " + description);

			if (mListener != null)
				mListener.loadUrlError(errorCode, description, failingUrl);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the WebView from loading the URL itself, so with no listener no
			// link navigates inside the view; otherwise the listener's return value decides.
			boolean result = true;
			PinutsLog.d("WebViewController::MyWebViewClient", "shouldOverrideUrlLoading -> URL: " + url);

			if (mListener != null){
				result = mListener.urlWillLoad(url);
			}

			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			PinutsLog.d("WebViewController::MyWebViewClient", "onPageStarted: " + url);

			if (mListener != null)
				mListener.onPageStarted(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			PinutsLog.d("WebViewController::MyWebViewClient", "onPageFinished: " + url);

			if (mListener != null)
				mListener.onPageFinished(view, url);
		}
	}
}
