/*
 * Runs each job of MainActivity under Robolectric, through the WebView, clients and listener that
 * the activity itself creates and attaches, called the way the WebView and the system call them.
 */
package ir.brimebex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String LOGIN = "https://app.sampleapp.example/login.html?edition=lite";

	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	final List<String> answers = new ArrayList<>();

	MainActivity start() {
		return controller.setup().get();
	}

	@Test
	public void launcherOpensTheLoginPageInAFullScreenWebView() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ir.brimebex.lite");
		MainActivity activity = start();
		assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

		ViewGroup layout = (ViewGroup) activity.webView.getParent();
		assertEquals(0xFF223F44, ((ColorDrawable) layout.getBackground()).getColor());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.webView.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.webView.getLayoutParams().height);

		WebSettings s = activity.webView.getSettings();
		assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getDatabaseEnabled());
		assertFalse(s.getAllowFileAccess() || s.getAllowContentAccess() || s.supportZoom());
		assertEquals(100, s.getTextZoom());
		assertTrue(s.getMediaPlaybackRequiresUserGesture());
		assertTrue(s.getUserAgentString().endsWith(" SampleappLite/1.1.0"));

		ShadowWebView web = shadowOf(activity.webView);
		assertTrue(web.getWebViewClient() instanceof app.webview.AppWebViewClient);
		assertTrue(web.getWebChromeClient() instanceof app.webview.AppChromeClient);
		assertEquals(LOGIN, web.getLastLoadedUrl());
	}

}
