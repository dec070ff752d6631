/*
 * Stand-in for the system WebView provider, which Robolectric lacks: a Robolectric shadow of
 * WebChromeClient.FileChooserParams, registered in robolectric.properties, whose parseResult turns
 * a file-picker result into the picked Uri, or null for a cancelled or empty pick.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
	@Implementation
	protected static Uri[] parseResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
		return new Uri[] { data.getData() };
	}
}
