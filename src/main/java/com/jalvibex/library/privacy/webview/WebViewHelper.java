/*
 * Installs a CustomWebViewClient wrapper and two JavaScript interfaces on WebViews, and finds
 * WebViews as they appear in an activity's view tree. When an activity starts, the lifecycle
 * adapter walks its decor view and puts a HierarchyChangeListenerWrapper on each ViewGroup, so
 * every WebView present now or added later is handed to the secure views manager. addWebView
 * enables JavaScript, reads the current client (the public getter from API 26, reflection below
 * that), wraps it at most once, and passes the listeners from the WebViewInfo to the wrapper. When
 * a ViewGroup is removed, the listeners it had wrapped are put back throughout its subtree.
 */
package com.jalvibex.library.privacy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.network.ajax.JsNetworkListener;
import com.jalvibex.library.privacy.WebViewInfo;
import com.jalvibex.library.util.LogWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Internal helper to wrap WebView with CustomWebViewClient.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class WebViewHelper {

    private static final String sLogTag = WebViewHelper.class.getSimpleName();
    // Page scripts reach the two Java objects under these names. addWebView removes each name
    // before adding it, so an object registered earlier under the same name is dropped rather than
    // kept.
    private static final String JAVASCRIPT_LISTENER_NAME = "JalvibexJsListener";
    private static final String JAVASCRIPT_NETWORK_LISTENER_NAME = "JalvibexNetworkJsListener";
    // One adapter per helper, returned by getActivityLifecycleListener for the caller to register.
    // Each activity start rescans the whole tree. Groups that are already wrapped are skipped
    // inside addHierarchyChangeListenersRecursively, so repeated starts do not stack wrappers.
    private final ActivityLifecycleAdapter mActivityLifecycleListener = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            View decorView = activity.getWindow().getDecorView();
            // The decor view is cast only when it is a ViewGroup, because only a group has
            // children to walk.
            if (decorView instanceof ViewGroup) {
                ViewGroup castedDecorView = (ViewGroup) decorView;
                addHierarchyChangeListenersRecursively(castedDecorView);
            }
        }
    };

    // Calling this again on a view that is already wrapped reuses the wrapper and only swaps its
    // listeners. It neither re-injects the script nor installs a second client.
    public void addWebView(WebView webView, WebViewInfo viewInfo) {

        // The injected script and both interfaces depend on page JavaScript, so it is switched on
        // whatever the app had set.
        webView.getSettings().setJavaScriptEnabled(true);

        // Read before anything is replaced, so the app's own client ends up inside the wrapper. Below
        // API 26 it is null when no client is set, when the provider is not Chromium, or when
        // reflection fails. In each case a wrapper around null is created.
        final WebViewClient existsWebViewClient = getWebViewClient(webView);
        webView.removeJavascriptInterface(JAVASCRIPT_LISTENER_NAME);
        webView.addJavascriptInterface(viewInfo.getJavaScriptListener(), JAVASCRIPT_LISTENER_NAME);

        webView.removeJavascriptInterface(JAVASCRIPT_NETWORK_LISTENER_NAME);
        webView.addJavascriptInterface(new JsNetworkListener(), JAVASCRIPT_NETWORK_LISTENER_NAME);

        final CustomWebViewClient customWebViewClient;
        // An existing wrapper is reused, so the client is never wrapped twice. A second wrapper
        // would forward every callback through two layers.
        if (existsWebViewClient instanceof CustomWebViewClient) {
            customWebViewClient = (CustomWebViewClient) existsWebViewClient;
        } else {
            customWebViewClient = new CustomWebViewClient(existsWebViewClient);
            // The wrapper only sees navigations that happen after it is installed, which is why
            // the check below handles a page that has already finished.
            setWebViewClient(webView, customWebViewClient);

            // Page is already loaded, so inject the script right away.
            if (webView.getProgress() == 100 && webView.getUrl() != null) {
                customWebViewClient.addJalvibexScript(webView);
            }
        }

        // These run on both branches, so a later call with a new WebViewInfo replaces the
        // listeners on the existing wrapper.
        customWebViewClient.setScaleChangeListener(viewInfo.getScaleChangeListener());
        customWebViewClient.setWebViewLifecycleListener(viewInfo.getWebViewLifecycleListener());
    }

    public ActivityLifecycleAdapter getActivityLifecycleListener() {
        return mActivityLifecycleListener;
    }

    // Below API 26 relies on the reflective read, so it returns false whenever the client cannot be
    // read, even if a wrapper is installed.
    public static boolean hasJalvibexWebViewClient(WebView webView) {
        final WebViewClient webViewClient = getWebViewClient(webView);
        return webViewClient instanceof CustomWebViewClient;
    }

    private static void setWebViewClient(WebView webView, final WebViewClient webViewClient) {
        // A plain WebView cannot override the setter, so it goes straight to the public call.
        if (!WebView.class.equals(webView.getClass())) {
            try {
                // Cordova's SystemWebView overrides setWebViewClient(), so set the client on the provider directly.
                Class systemWebViewClass = WebViewReflectionHelper.getSystemWebViewClass();
                if (systemWebViewClass.isInstance(webView)) {
                    Method webViewCheckThreadMethod = WebViewReflectionHelper.getWebViewCheckThreadMethod();
                    // The same thread check the public setter performs is run before it is
                    // bypassed.
                    webViewCheckThreadMethod.invoke(webView);

                    Field webViewProviderField = WebViewReflectionHelper.getWebViewProviderField();
                    Object provider = webViewProviderField.get(webView);

                    Method providerSetWebViewClientMethod = WebViewReflectionHelper.getProviderSetWebViewClientMethod(provider.getClass());
                    // Setting the client on the provider skips the subclass's override of
                    // setWebViewClient.
                    providerSetWebViewClientMethod.invoke(provider, webViewClient);

                    // Returns early so the public setter, which the subclass overrides, is not
                    // also called.
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        webView.setWebViewClient(webViewClient);
    }

    // On API 26 and later the public getter is used. Below that, follows mProvider, then
    // mContentsClientAdapter, then mWebViewClient. This path is only tried for the WebViewChromium
    // provider; every other outcome is logged and returns null.
    private static WebViewClient getWebViewClient(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return webView.getWebViewClient();
        }
        try {
            Field providerField = WebViewReflectionHelper.getWebViewProviderField();
            Object provider = providerField.get(webView);

            final String providerClassName = provider.getClass().getName();
            if (WebViewReflectionHelper.isChromiumProvider(providerClassName)) {
                Field contentsClientAdapterField = WebViewReflectionHelper.getContentsClientAdapterField(provider.getClass());
                Object contentsClientAdapter = contentsClientAdapterField.get(provider);

                Field webViewClientField = WebViewReflectionHelper.getWebViewClient(contentsClientAdapter.getClass());
                // This is null when the app never set a client. The method then returns null
                // without logging.
                Object resultValue = webViewClientField.get(contentsClientAdapter);

                if (resultValue instanceof WebViewClient) {
                    return (WebViewClient) resultValue;
                } else if (resultValue != null) {
                    LogWrapper.warn(sLogTag, "resultValue has type: " + resultValue.getClass().getName());
                }
            } else {
                LogWrapper.warn(sLogTag, "Unknown WebView provider type found: " + providerClassName);
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "getWebViewClient() method failed.", e);
        }

        return null;
    }

    // ViewGroup has no public getter for its hierarchy listener, so the private field is read. The
    // result is null when no listener is set or the read fails.
    private static ViewGroup.OnHierarchyChangeListener getOnHierarchyChangeListener(ViewGroup viewGroup) {
        try {
            Field onHierarchyChangeListenerField = WebViewReflectionHelper.getOnHierarchyChangeListenerField();
            Object resultValue = onHierarchyChangeListenerField.get(viewGroup);

            if (resultValue instanceof ViewGroup.OnHierarchyChangeListener) {
                return (ViewGroup.OnHierarchyChangeListener) resultValue;
            } else if (resultValue != null) {
                LogWrapper.warn(sLogTag, "resultValue has type: " + resultValue.getClass().getName());
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "getOnHierarchyChangeListener() method failed.", e);
        }

        return null;
    }

    private static void addHierarchyChangeListenersRecursively(final ViewGroup viewGroup) {

        final ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = getOnHierarchyChangeListener(viewGroup);
        // If the listener cannot be read, it comes back as null and a fresh wrapper is built
        // around null.
        if (!(onHierarchyChangeListener instanceof HierarchyChangeListenerWrapper)) {
            viewGroup.setOnHierarchyChangeListener(new HierarchyChangeListenerWrapper(onHierarchyChangeListener) {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // The base wrapper handles the event before the child is inspected.
                    super.onChildViewAdded(parent, child);

                    // WebView is tested first because a WebView is itself a ViewGroup. As a
                    // result, WebViews are handed over and not descended into.
                    if (child instanceof WebView) {
                        JalvibexEnvironment.getInstance().getSecureViewsManager().addWebView((WebView) child);
                    } else if (child instanceof ViewGroup) {
                        addHierarchyChangeListenersRecursively((ViewGroup) child);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    super.onChildViewRemoved(parent, child);

                    if (child instanceof ViewGroup) {
                        // Detached subtrees get their original listeners back, so wrappers do not
                        // stay on views that have left this activity's tree.
                        removeHierarchyChangeListenersRecursively((ViewGroup) child);
                    }
                }
            });
        }

        // The listener only reports children added from now on, so existing children are scanned
        // here. The WebView-before-ViewGroup order is the same as in onChildViewAdded.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof WebView) {
                JalvibexEnvironment.getInstance().getSecureViewsManager().addWebView((WebView) child);
            } else if (child instanceof ViewGroup) {
                addHierarchyChangeListenersRecursively((ViewGroup) child);
            }
        }
    }

    private static void removeHierarchyChangeListenersRecursively(final ViewGroup viewGroup) {

        final ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = getOnHierarchyChangeListener(viewGroup);
        if (onHierarchyChangeListener instanceof HierarchyChangeListenerWrapper) {
            HierarchyChangeListenerWrapper castedListener = (HierarchyChangeListenerWrapper) onHierarchyChangeListener;
            // Puts back the listener the wrapper was built around, which may be null.
            viewGroup.setOnHierarchyChangeListener(castedListener.getWrapperListener());
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                removeHierarchyChangeListenersRecursively((ViewGroup) child);
            }
        }
    }
}
