/*
 * Holds a WebView's element infos, fixed at construction, plus scale and scroll offsets that are
 * set later.
 */
package com.jalvibex.library.privacy.webview;

public class WebViewInnerState {
    public final ElementInfo[] ElementInfos;
    public float Scale;
    public int ScrollY;
    public int ScrollX;

    public WebViewInnerState(ElementInfo[] elementInfos) {
        ElementInfos = elementInfos;
    }
}
