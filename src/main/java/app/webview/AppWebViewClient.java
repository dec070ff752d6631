/*
 * Routes WebView navigation and load failures for MainActivity. Plain http and https links on the
 * sampleapp.example host or its subdomains load in place, and everything else goes out as an
 * ACTION_VIEW intent. A main-frame load error replaces the page with an inline offline notice. The
 * client writes the activity's public pageLoadFailed flag, setting it on a main-frame error and
 * clearing it when a page finishes loading.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.brimebex.lite.MainActivity;

// WebViewClient: keeps app-host navigation inside the WebView, hands every
// other link to an external app, and shows an offline page when the main
// frame fails to load.
public final class AppWebViewClient extends WebViewClient {
	/**
	 * Held to start external activities and to reach the shared pageLoadFailed flag.
	 */
	public final MainActivity activity;

	public AppWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (activity.pageLoadFailed) {
			activity.pageLoadFailed = false;
		}
	}

	@Override
	public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Subresource failures such as a broken image or script are ignored, so a single bad asset
		// never swaps a working page for the offline notice.
		if (!request.isForMainFrame()) return;
		activity.pageLoadFailed = true;
		String html = "<html dir='rtl'><body style='font-family:sans-serif;background:#223F44;color:#fff;text-align:center;padding:48px 24px;line-height:2'>"
			+ "<h2>\u0627\u062a\u0635\u0627\u0644 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f</h2>"
			+ "<p>\u0628\u0631\u0627\u06cc \u0627\u0648\u0644\u06cc\u0646 \u0648\u0631\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a. \u0628\u0639\u062f \u0627\u0632 \u0622\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u062f\u0648\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0645 \u06a9\u0627\u0631 \u0645\u06cc\u200c\u06a9\u0646\u062f.</p>"
			+ "<p><a style='color:#FEC940' href='https://app.sampleapp.example/login.html?edition=lite'>\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647</a></p>"
			+ "</body></html>";
		// A null base URL loads the notice with no origin. Its retry link points at the same login
		// URL that onCreate loads, and tapping it passes through shouldOverrideUrlLoading, which
		// keeps it in the WebView because its host ends with .sampleapp.example.
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		String scheme = uri.getScheme();
		if ("https".equals(scheme) || "http".equals(scheme)) {
			// the app's own domain and its subdomains stay inside the WebView
			String host = uri.getHost();
			// The suffix check includes the leading dot, so app.sampleapp.example passes while
			// othersampleapp.example does not. Returning false lets the WebView load the URL
			// itself.
			if (host != null && (host.equals("sampleapp.example") || host.endsWith(".sampleapp.example"))) return false;
		}
		// Other schemes such as mailto: or tel:, and any foreign host, go to whatever app handles
		// ACTION_VIEW. If no app exists, the exception is swallowed and the link is simply
		// dropped.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException ignored) {
		}
		// Always returns true, so the WebView never loads these URLs itself, whether or not an
		// external app was found.
		return true;
	}
}
