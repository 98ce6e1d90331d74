package br.com.pelrerel.olimpiada.phone.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.utils.WebViewController;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class CopyrightLayer extends AboutLayer implements Button.ButtonListener, WebViewController.WebViewListener {
	
	public static CCScene scene() {
		sCurrentScene = UpgradeableScene.createUpgradeableScene();
		
		CopyrightLayer layer = new CopyrightLayer(R.raw.copyright);
		sCurrentScene.setLayer(layer);
		
		return sCurrentScene;
	}
	
	protected CopyrightLayer(int htmlRaw) {
		super(htmlRaw);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public String getBg() {
		return mUtils.getAsset("menus/home/menuBg");
	}
	
	@Override
	public void initHtml() {
		super.initHtml();
	}
	
	@Override
	public void initWebView() {
		super.initWebView();
	}
	
	@Override
	public void initHomeButton() {
		super.initHomeButton();
	}
	
	@Override
	public void onPressed(Button button) {
		super.onPressed(button);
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
		// Every URL the page tries to load is passed to an external ACTION_VIEW activity. When no
		// app handles it, nothing opens and the page stays.
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The URL string is used as given, with no check on its scheme.
		i.setData(Uri.parse(url));
		try {
			// Started from the cocos2d activity, so the external app opens on top of the game.
			CCDirector.theApp.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
		// Returns the parent's value whether or not an activity was started.
		return super.urlWillLoad(url);
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		super.onPageStarted(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void loadUrlError(int code, String description, String failingUrl) {
		super.loadUrlError(code, description, failingUrl);
	}

	@Override
	public boolean onTouchWebView(WebView view, MotionEvent event) {
		return super.onTouchWebView(view, event);
	}
}
