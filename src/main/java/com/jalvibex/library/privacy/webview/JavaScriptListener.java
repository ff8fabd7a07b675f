/*
 * Exposes two methods to page JavaScript through the WebView JavaScript interface bridge. Both
 * bodies are empty here, so page calls have no effect unless a subclass overrides them.
 */
package com.jalvibex.library.privacy.webview;

import android.webkit.JavascriptInterface;

public class JavaScriptListener {

    protected static final String FOCUS_TYPE_GET_FOCUS = "focus";
    protected static final String FOCUS_TYPE_LOSE_FOCUS = "blur";

    private static final String sLogTag = JavaScriptListener.class.getSimpleName();
    private static final boolean sIsVerbose = false;

    @JavascriptInterface
    public void onViewsUpdated(String elements) {
    }

    @JavascriptInterface
    public void onFocusChanged(String event) {
    }
}
