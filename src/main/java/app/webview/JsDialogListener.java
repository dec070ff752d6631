/*
 * Resolves a pending JsResult when a dialog button is pressed, with the type code chosen by
 * AppChromeClient deciding between confirm and cancel.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Button handler for the JS alert/confirm dialogs; the type selects whether
// the button confirms or cancels the JsResult.
public final class JsDialogListener implements DialogInterface.OnClickListener {
	public final int type;
	public final JsResult result;
	public JsDialogListener(JsResult result, int type) { this.type = type; this.result = result; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored because each button gets its own listener. For example,
		// onJsConfirm passes 2 for its positive button and 1 for its negative one, while onJsAlert
		// passes 0.
		switch (type) {
			case 0: result.confirm(); break;          // alert  OK
			case 1: result.cancel(); break;           // confirm Cancel
			default: result.confirm(); break;         // confirm OK
		}
	}
}
