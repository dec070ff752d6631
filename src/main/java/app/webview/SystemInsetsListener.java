/*
 * Pads the view it is set on by the system-bar insets, so that MainActivity's WebView is laid out
 * clear of the status and navigation bars, and hands the insets on unchanged.
 */
package app.webview;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

// OnApplyWindowInsetsListener for the activity's root layout.
public final class SystemInsetsListener implements View.OnApplyWindowInsetsListener {
	@Override
	public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}
}
