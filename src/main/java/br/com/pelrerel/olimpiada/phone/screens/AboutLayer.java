/*
 * Shows a menu screen whose content is an HTML raw resource rendered in a WebView laid over the
 * cocos2d activity. scene() builds an UpgradeableScene with the about resource. The constructor
 * stores the resource id, reads the HTML into mHtmlData, then posts the WebView creation to the UI
 * thread. Pressing the home button removes the overlay. Subclasses pass another resource and can
 * override the listener hooks.
 */
package br.com.pelrerel.olimpiada.phone.screens;

import android.view.MotionEvent;
import android.webkit.WebView;

import br.com.pelrerel.olimpiada.phone.OlimbahiadasActivity;
import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.menus.BasicMenuLayer;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.utils.WebViewController;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class AboutLayer extends BasicMenuLayer implements Button.ButtonListener, WebViewController.WebViewListener {
	
	protected String mHtmlData;
	protected WebView mWebView;
	protected int mHtmlRawFile;
	
	/**
	 * Replaces the shared sCurrentScene on every call.
	 */
	public static CCScene scene() {
		sCurrentScene = UpgradeableScene.createUpgradeableScene();
		
		AboutLayer layer = new AboutLayer(R.raw.about);
		sCurrentScene.setLayer(layer);
		
		return sCurrentScene;
	}
	
	/**
	 * initHtml and initWebView are overridable and run from here, so subclass overrides execute
	 * during construction.
	 */
	protected AboutLayer(int htmlRaw) {
		mHtmlRawFile = htmlRaw;
		initHtml();
		initWebView();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public String getBg() {
		return mUtils.getAsset("menus/home/menuBg");
	}
	
	/**
	 * On an IOException only the trace is printed and mHtmlData stays null.
	 */
	public void initHtml() {
		try {
			mHtmlData = getHtmlContent(mHtmlRawFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mWebView is set only when the posted runnable runs, so it is null until then; the HTML is
	 * read again here instead of using mHtmlData.
	 */
	public void initWebView() {		
		CCDirector.theApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebViewController wvc = new WebViewController(CCDirector.theApp, AboutLayer.this);
				mWebView = wvc.getWebView();

				try {
					String htmlData = getHtmlContent(mHtmlRawFile);
					mWebView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
					
					((OlimbahiadasActivity) CCDirector.theApp).addOverlayView(mWebView);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void initHomeButton() {
		super.initHomeButton();
	}
	
	/**
	 * The stream size from available() sets the buffer for a single read decoded as UTF-8, and
	 * try-with-resources closes the stream.
	 */
	protected String getHtmlContent(int resId) throws IOException {
		try (InputStream inputStream = CCDirector.theApp.getResources().openRawResource(resId)) {
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			return new String(buffer, "UTF-8");
		}
	}
	
	@Override
	public void onPressed(Button button) {
		super.onPressed(button);
		
		// Removal is posted to the UI thread because views may only be changed there.
		if (button == mHomeButton) {
			CCDirector.theApp.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((OlimbahiadasActivity) CCDirector.theApp).removeOverlayView(mWebView);
				}
			});
		}
	}
	
	@Override
	public void onRelease(Button button) {
		super.onRelease(button);
	}

	/////////////////////
	// WebViewListener implementation
	/////////////////////
	
	@Override
	public boolean urlWillLoad(String url) {
		// The value subclasses return after their own handling.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void loadUrlError(int code, String description, String failingUrl) {

	}

	@Override
	public boolean onTouchWebView(WebView view, MotionEvent event) {
		return false;
	}
	
}
