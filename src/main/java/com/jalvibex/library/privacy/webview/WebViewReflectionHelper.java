/*
 * Resolves private WebView, provider, Cordova and ViewGroup members by name through reflection,
 * for WebViewHelper's client and listener access. Each getter looks up its member on the first
 * call and makes fields and declared methods accessible. It stores the result in a static field
 * and returns that stored member on every later call. Lookup failures come out as checked
 * reflection exceptions, and nothing is cached after a failure, so the next call tries again. The
 * private constructor keeps the class from being instantiated.
 */
package com.jalvibex.library.privacy.webview;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
class WebViewReflectionHelper {
    private static Field sWebViewProviderField;
    private static Field sContentsClientAdapterField;
    private static Field sWebViewClientField;
    private static Field sOnHierarchyChangeListenerField;
    private static Class sSystemWebViewClass;
    private static Method sProviderSetWebViewClientMethod;
    private static Method sWebViewCheckThreadMethod;

    private WebViewReflectionHelper() {}

    @SuppressWarnings("JavaReflectionMemberAccess")
    static Field getWebViewProviderField() throws NoSuchFieldException {

        if (sWebViewProviderField == null) {
            sWebViewProviderField = WebView.class.getDeclaredField("mProvider");
            sWebViewProviderField.setAccessible(true);
        }

        return sWebViewProviderField;
    }

    static boolean isChromiumProvider(String providerClassName) {
        // Requires an exact class-name match, so subclasses or any other provider class return
        // false.
        return "com.android.webview.chromium.WebViewChromium".equals(providerClassName);
    }

    static Field getContentsClientAdapterField(Class providerClass) throws NoSuchFieldException {

        if (sContentsClientAdapterField == null) {
            // The field is resolved from the class passed on the first successful call, and that
            // same Field is returned afterwards.
            sContentsClientAdapterField = providerClass.getDeclaredField("mContentsClientAdapter");
            sContentsClientAdapterField.setAccessible(true);
        }

        return sContentsClientAdapterField;
    }

    static Field getWebViewClient(Class contentsClientAdapterClass) throws NoSuchFieldException {

        if (sWebViewClientField == null) {
            sWebViewClientField = contentsClientAdapterClass.getDeclaredField("mWebViewClient");
            sWebViewClientField.setAccessible(true);
        }

        return sWebViewClientField;
    }

    static Field getOnHierarchyChangeListenerField() throws NoSuchFieldException {

        if (sOnHierarchyChangeListenerField == null) {
            sOnHierarchyChangeListenerField = ViewGroup.class.getDeclaredField("mOnHierarchyChangeListener");
            sOnHierarchyChangeListenerField.setAccessible(true);
        }

        return sOnHierarchyChangeListenerField;
    }

    static Class getSystemWebViewClass() throws ClassNotFoundException {

        if (sSystemWebViewClass == null) {
            // Throws ClassNotFoundException when Cordova is not on the classpath. Since nothing is
            // cached then, the lookup is retried on every call.
            sSystemWebViewClass = Class.forName("org.apache.cordova.engine.SystemWebView");
        }

        return sSystemWebViewClass;
    }

    static Method getProviderSetWebViewClientMethod(Class providerClass) throws NoSuchMethodException {

        if (sProviderSetWebViewClientMethod == null) {
            // getMethod finds only public methods, including inherited ones, so no setAccessible
            // call is needed here.
            sProviderSetWebViewClientMethod = providerClass.getMethod("setWebViewClient", WebViewClient.class);
        }

        return sProviderSetWebViewClientMethod;
    }

    static Method getWebViewCheckThreadMethod() throws NoSuchMethodException {

        if (sWebViewCheckThreadMethod == null) {
            // checkThread is private on WebView. WebViewHelper invokes it so that setting the
            // client on the provider keeps the public setter's thread check.
            sWebViewCheckThreadMethod = WebView.class.getDeclaredMethod("checkThread");
            sWebViewCheckThreadMethod.setAccessible(true);
        }

        return sWebViewCheckThreadMethod;
    }
}
