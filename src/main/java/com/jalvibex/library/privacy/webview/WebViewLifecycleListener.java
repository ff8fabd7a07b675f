/*
 * Callbacks for a WebView page starting to load, finishing, and failing.
 */
package com.jalvibex.library.privacy.webview;

public interface WebViewLifecycleListener {
    void onPageLoadingStarted();
    void onPageLoaded();
    void onError();
}
