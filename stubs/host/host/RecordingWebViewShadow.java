/*
 * Part of the start (stubs/host): the host's part of running the app under Robolectric.
 * A WebView shadow that also records every JavaScript call the app makes to the page, in order
 * (Robolectric's own shadow keeps only the last one).
 */
package host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    /** Every script handed to evaluateJavascript or loadUrl("javascript:..."), oldest first. */
    public static final List<String> SCRIPTS = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (SCRIPTS) {
            SCRIPTS.add(script);
        }
        super.evaluateJavascript(script, callback);
    }
}
