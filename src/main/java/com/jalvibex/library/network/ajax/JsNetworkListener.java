/*
 * Bridge method exposed to JavaScript in a WebView: each call passes a JSON string, which is
 * parsed into an AjaxNetworkEvent and forwarded to NetworkEventsCollector, and input that parses
 * to null is silently dropped.
 */
package com.jalvibex.library.network.ajax;

import android.webkit.JavascriptInterface;

import com.jalvibex.library.network.NetworkEventsCollector;

public class JsNetworkListener {
    private static final String sLogTag = JsNetworkListener.class.getSimpleName();
    private static final boolean sIsVerbose = false;

    @JavascriptInterface
    public void onAjaxNetworkEvent(String jsonString) {
        final AjaxNetworkEvent event = AjaxNetworkEvent.fromJsonString(jsonString);
        if (event != null) {
            NetworkEventsCollector.getInstance().postAjaxEvent(event);
        }
    }
}
