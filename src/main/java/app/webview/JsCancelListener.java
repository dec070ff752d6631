/*
 * Answers a pending JsResult with cancel when its dialog is dismissed without a button, so the
 * page's blocked alert or confirm call still gets a reply.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Cancelling a JS dialog (back press / outside tap) counts as "Cancel".
public final class JsCancelListener implements DialogInterface.OnCancelListener {
	public final int type;
	public final JsResult result;
	public JsCancelListener(JsResult result, int type) { this.type = type; this.result = result; }

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
