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

/**
 * Builds MainActivity through one Robolectric controller per test, then reaches the clients and
 * the insets listener from the WebView's shadow or from its parent and calls them with hand-built
 * requests, results and callbacks. JUnit creates a fresh instance for each test, so controller and
 * answers start empty every time and start() must be called once before anything is read. The
 * JsResult and ValueCallback helpers write into answers in call order, which lets a test check
 * both which answers were given and in what sequence. press() drains the main looper so dialog
 * clicks reach their listeners before the test checks them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Also the base for a subresource URL in the error test, where appending a query parameter
	 * gives a request under the same page that is not the main frame.
	 */
	static final String LOGIN = "https://app.sampleapp.example/login.html?edition=lite";

	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	final List<String> answers = new ArrayList<>();

	/**
	 * setup() runs the lifecycle through create, start and resume, so the page load and the
	 * WebView's onResume have already happened when this returns.
	 */
	MainActivity start() {
		return controller.setup().get();
	}

	@Test
	public void launcherOpensTheLoginPageInAFullScreenWebView() {
		// Resolving the launcher intent through the package manager checks the manifest entry, not
		// only that the activity can be built.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ir.brimebex.lite");
		MainActivity activity = start();
		assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

		// The WebView's parent is the root layout, which carries the background colour here and
		// the insets padding in another test.
		ViewGroup layout = (ViewGroup) activity.webView.getParent();
		assertEquals(0xFF223F44, ((ColorDrawable) layout.getBackground()).getColor());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.webView.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.webView.getLayoutParams().height);

		WebSettings s = activity.webView.getSettings();
		assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getDatabaseEnabled());
		// One assertFalse over an OR chain, so the test fails if file access, content access or
		// zoom support is left on.
		assertFalse(s.getAllowFileAccess() || s.getAllowContentAccess() || s.supportZoom());
		assertEquals(100, s.getTextZoom());
		assertTrue(s.getMediaPlaybackRequiresUserGesture());
		assertTrue(s.getUserAgentString().endsWith(" SampleappLite/1.1.0"));

		ShadowWebView web = shadowOf(activity.webView);
		assertTrue(web.getWebViewClient() instanceof app.webview.AppWebViewClient);
		assertTrue(web.getWebChromeClient() instanceof app.webview.AppChromeClient);
		assertEquals(LOGIN, web.getLastLoadedUrl());
	}

	@Test
	public void cacheModeFollowsConnectivity() {
		// Robolectric reports a connected network by default, so the first activity sees
		// connectivity and keeps the default cache mode.
		assertEquals(WebSettings.LOAD_DEFAULT, start().webView.getSettings().getCacheMode());

		// A separate controller that is built but not yet set up, so the active network can be
		// removed before onCreate reads it.
		ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager cm = (ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offline.setup().get().webView.getSettings().getCacheMode());
	}

	@Test
	public void systemBarInsetsPadTheLayout() {
		View layout = (View) start().webView.getParent();
		// Insets.of takes left, top, right, bottom, so padding of 1, 2, 3, 4 shows each system-bar
		// inset landed on the matching side.
		layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
			.setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(layout.getPaddingLeft(), layout.getPaddingTop(),
			layout.getPaddingRight(), layout.getPaddingBottom()));
	}

	@Test
	public void appLinksStayAndOthersGoOutEvenWithNoAppToTakeThem() {
		MainActivity activity = start();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		// Returning false lets the WebView load the URL itself, and no intent may be started for
		// either host form.
		for (String url : new String[] { "https://app.sampleapp.example/home", "http://sampleapp.example/" }) {
			assertFalse(url, client.shouldOverrideUrlLoading(activity.webView, request(url, true)));
			assertNull(url, shadowOf(activity).getNextStartedActivity());
		}
		// A different host, a look-alike domain and a non-http scheme must each leave as
		// ACTION_VIEW carrying the exact URL string.
		for (String url : new String[] { "https://example.org/", "https://othersampleapp.example/", "mailto:a@sampleapp.example" }) {
			assertTrue(url, client.shouldOverrideUrlLoading(activity.webView, request(url, true)));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
		}
		// With activity checking on, startActivity throws when nothing resolves the intent; the
		// client must still return true without letting the failure escape.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:123", true)));
	}

	@Test
	public void mainFrameErrorShowsTheOfflineNoticeUntilAPageFinishes() {
		MainActivity activity = start();
		ShadowWebView web = shadowOf(activity.webView);
		WebViewClient client = web.getWebViewClient();
		// A failed subresource must neither set the flag nor replace the page; the null error
		// argument shows the client does not read it on this path.
		client.onReceivedError(activity.webView, request(LOGIN + "&img=1", false), null);
		assertFalse(activity.pageLoadFailed);
		assertNull(web.getLastLoadDataWithBaseURL());

		client.onReceivedError(activity.webView, request(LOGIN, true), null);
		assertTrue(activity.pageLoadFailed);
		// The offline notice is loaded with a base URL and carries a link back to the failed page,
		// so the user can retry it.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("href='" + LOGIN + "'"));

		// Any finished page clears the failure flag, including the notice reloading the same URL.
		client.onPageFinished(activity.webView, LOGIN);
		assertFalse(activity.pageLoadFailed);
	}

	@Test
	public void jsAlertConfirmsOnItsButtonAndCancelsOnDismissal() {
		WebView webView = start().webView;
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		JsResult ok = jsResult("ok"), dismissed = jsResult("dismissed");

		assertTrue(chrome.onJsAlert(webView, LOGIN, "hello", ok));
		// press returns the label shown on the button, so this checks the text the activity gives
		// its positive button.
		assertEquals("\u0628\u0627\u0634\u0647", press(DialogInterface.BUTTON_POSITIVE));
		assertTrue(chrome.onJsAlert(webView, LOGIN, "hello", dismissed));
		// press(0) cancels the dialog instead of clicking, as a back press or outside touch would.
		press(0);
		assertEquals(Arrays.asList("ok"), answers);
		// Only the confirmed result appears in answers; the dismissed one is checked through its
		// shadow instead.
		assertTrue(shadowOf(dismissed).wasCancelled());
	}

	@Test
	public void jsConfirmAnswersByButtonAndCancelsOnDismissal() {
		WebView webView = start().webView;
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		JsResult yes = jsResult("yes"), no = jsResult("no"), dismissed = jsResult("dismissed");

		assertTrue(chrome.onJsConfirm(webView, LOGIN, "sure?", yes));
		assertEquals("\u062a\u0623\u06cc\u06cc\u062f", press(DialogInterface.BUTTON_POSITIVE));
		assertTrue(chrome.onJsConfirm(webView, LOGIN, "sure?", no));
		// The negative button cancels rather than confirms, so "no" never reaches answers.
		assertEquals("\u0627\u0646\u0635\u0631\u0627\u0641", press(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(chrome.onJsConfirm(webView, LOGIN, "sure?", dismissed));
		press(0);
		assertEquals(Arrays.asList("yes"), answers);
		assertTrue(shadowOf(no).wasCancelled() && shadowOf(dismissed).wasCancelled());
	}

	@Test
	public void fileChooserHandsThePickToThePageAndClearsTheSlot() {
		MainActivity activity = start();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		Uri picked = Uri.parse("content://files/1");

		// The first callback is still pending when a second chooser opens; it is answered with
		// null before being replaced, giving "left null".
		assertTrue(chrome.onShowFileChooser(activity.webView, callback("left"), params()));
		assertTrue(chrome.onShowFileChooser(activity.webView, callback("picked"), params()));
		assertEquals(Arrays.asList("left null"), answers);
		// receiveResult routes this result to the activity's onActivityResult with the same
		// request code.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_FILE_CHOOSER, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertNull(activity.filePathCallback);

		assertTrue(chrome.onShowFileChooser(activity.webView, callback("cancelled"), params()));
		// A cancelled pick with no data intent gives the page null and empties the slot.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("left null", "picked [" + picked + "]", "cancelled null"), answers);
		assertNull(activity.filePathCallback);

		shadowOf(activity.getApplication()).checkActivities(true);
		// When no app can take the picker intent, the client reports false and leaves no callback
		// stored.
		assertFalse(chrome.onShowFileChooser(activity.webView, callback("unstarted"), params()));
		assertNull(activity.filePathCallback);
	}

	@Test
	public void backWalksTheHistoryThenFinishes() {
		MainActivity activity = start();
		// While history exists, back calls goBack exactly once and does not finish the activity.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(activity.webView).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheWebView() {
		ShadowWebView web = shadowOf(start().webView);
		// setup() already resumed the activity, so the WebView's onResume ran during start().
		assertTrue(web.wasOnResumeCalled());
		controller.pause();
		assertTrue(web.wasOnPauseCalled());
	}

	/** Presses a button of the dialog on screen, or dismisses it for 0, and returns the button's label. */
	String press(int button) {
		// getLatestDialog returns the most recently shown dialog, which is the one the last
		// onJsAlert or onJsConfirm opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String label = null;
		if (button == 0) {
			dialog.cancel();
		} else {
			label = dialog.getButton(button).getText().toString();
			dialog.getButton(button).performClick();
		}
		// Dialog listeners run from posted messages; idling the main looper makes the JsResult
		// answer land in answers before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return label;
	}

	JsResult jsResult(String name) {
		// Each answer through this receiver adds the given name to answers, so a test can tell
		// which result answered.
		return new JsResult(result -> answers.add(name));
	}

	ValueCallback<Uri[]> callback(String name) {
		// Records "name null" when the page gets null, or the name followed by the array's
		// contents.
		return uris -> answers.add(name + " " + Arrays.toString(uris));
	}

	/**
	 * Only the URL and main-frame flag vary; the other fields are fixed values the clients under
	 * test do not check.
	 */
	static WebResourceRequest request(String url, boolean mainFrame) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	static WebChromeClient.FileChooserParams params() {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			// The activity starts this ACTION_GET_CONTENT intent for result; the registered
			// parseResult shadow turns the reply back into Uris.
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		};
	}
}
