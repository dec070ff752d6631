/*
 * Shows JavaScript alert and confirm calls as native dialogs and launches the system file picker
 * for file inputs. Every dialog path, whether a button press or a dismissal, ends by answering its
 * JsResult. The file picker parks its callback in MainActivity.filePathCallback until
 * onActivityResult delivers the chosen files.
 */
package app.webview;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.brimebex.lite.MainActivity;

// WebChromeClient: shows native AlertDialogs for alert()/confirm() with
// Persian labels and a Cancel-on-dismiss listener, and routes file-picker
// requests to the system chooser via the activity's shared filePathCallback
// slot, resolved in MainActivity.onActivityResult.
public final class AppChromeClient extends WebChromeClient {
	public final MainActivity activity;

	public AppChromeClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton("\u0628\u0627\u0634\u0647", new JsDialogListener(result, 0))
			.setOnCancelListener(new JsCancelListener(result, 0))
			.show();
		// Returning true tells the WebView that the dialog is handled here, and the page stays
		// blocked until one of the listeners answers result.
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton("\u062a\u0623\u06cc\u06cc\u062f", new JsDialogListener(result, 2))
			.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new JsDialogListener(result, 1))
			.setOnCancelListener(new JsCancelListener(result, 1))
			.show();
		return true;
	}

	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
		if (activity.filePathCallback != null) {
			// A callback left over from an earlier picker is completed with null first, so that
			// file input is not left waiting when the slot is overwritten.
			activity.filePathCallback.onReceiveValue(null);
		}
		activity.filePathCallback = callback;
		try {
			activity.startActivityForResult(params.createIntent(), MainActivity.REQUEST_FILE_CHOOSER);
			return true;
		} catch (Exception e) {
			activity.filePathCallback = null;
			return false;
		}
	}
}
