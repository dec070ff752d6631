/*
 * Hosts a full-screen WebView on the app's login page and owns the state the web clients share:
 * the pending file-picker callback and the page-load failure flag. onCreate builds the layout,
 * configures the settings and picks the cache mode from current connectivity, then attaches both
 * clients before loading the first URL. onActivityResult completes the picker callback, and the
 * lifecycle hooks forward pause, resume and back presses to the WebView.
 */
package ir.brimebex.lite;

import app.webview.AppChromeClient;
import app.webview.AppWebViewClient;
import app.webview.SystemInsetsListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MainActivity extends Activity {
	static final String APP_EDITION = "lite";
	static final String APP_VERSION = "1.1.0";

	/**
	 * Request code shared with AppChromeClient so that onActivityResult can tell the file-picker
	 * result apart from others.
	 */
	public static final int REQUEST_FILE_CHOOSER = 21;

	public WebView webView;
	public ValueCallback<Uri[]> filePathCallback;
	public boolean pageLoadFailed = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.parseColor("#223F44"));
		webView = new WebView(this);
		layout.addView(webView, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// apply the window insets to the layout
		layout.setOnApplyWindowInsetsListener(new SystemInsetsListener());

		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setDatabaseEnabled(true);
		s.setAllowFileAccess(false);
		s.setAllowContentAccess(false);
		s.setSupportZoom(false);
		s.setTextZoom(100);
		s.setMediaPlaybackRequiresUserGesture(true);
		s.setUserAgentString(s.getUserAgentString() + " SampleappLite/" + APP_VERSION);
		// Defaults to online, so a failed connectivity query keeps normal network loading.
		boolean online = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			online = ni != null && ni.isConnected();
		} catch (Exception ignored) {
		}
		// Offline, LOAD_CACHE_ELSE_NETWORK serves cached pages even when stale, which lets
		// previously visited pages open without a connection.
		s.setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new AppWebViewClient(this));
		webView.setWebChromeClient(new AppChromeClient(this));
		webView.loadUrl("https://app.sampleapp.example/login.html?edition=" + APP_EDITION);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
			// parseResult yields null for a cancelled or empty pick, which still answers the
			// pending file input. The slot is then cleared so the next chooser starts fresh.
			Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}
	}

	@Override
	public final void onBackPressed() {
		// Back walks the WebView history first and only leaves the activity when there is nothing
		// left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onPause() { super.onPause(); webView.onPause(); }

	@Override
	public final void onResume() { super.onResume(); webView.onResume(); }
}
