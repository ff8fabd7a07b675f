/*
 * Wraps another WebViewClient and forwards each overridden callback to it, or to the base class
 * when none is given, while adding its own work around page loads. Each page start gets a fresh
 * random event id, posted to the network events collector as a Before event. The matching finish
 * posts Complete and clears the id, and errors post with the same id, so one id ties together the
 * events of one load. On page finish a script built from raw resources is injected unless the page
 * already reports having it, in which case the script's refresh function is called instead.
 * Optional listeners hear about load start and end, errors and scale changes, and URL loads may be
 * sent to an external activity.
 */
package com.jalvibex.library.privacy.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.provider.Browser;
import androidx.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.R;
import com.jalvibex.library.network.NetworkEventsCollector;
import com.jalvibex.library.network.NetworkEventsShared;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.util.LogWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * A null wrapped client makes every overridden callback fall back to the WebViewClient defaults,
 * so the wrapper can be installed with or without an app client.
 */
class CustomWebViewClient extends WebViewClient {
    /**
     * Receives each overridden callback after or before this class's own work. Its exact runtime
     * class also decides whether shouldOverrideUrlLoadingInternal may launch an external intent.
     */
    private WebViewClient mWrappedClient;
    private OnScaleChangeListener mScaleChangeListener;
    private WebViewLifecycleListener mWebViewLifecycleListener;
    /**
     * Lazily built by getJsScript and reused for every later page. It stays null when reading the
     * resources failed, so the next call retries.
     */
    private String mJsScript;

    /**
     * Id of the load in progress. It is set in onPageStarted and cleared by onPageFinished or by a
     * main-frame error, so each id gets at most one Complete event.
     */
    private String mCurrentEventId;

    static private final String sLogTag = CustomWebViewClient.class.getSimpleName();
    static private final boolean sIsVerbose = false;

    CustomWebViewClient(WebViewClient wrappedClient) {mWrappedClient = wrappedClient;}
    void setScaleChangeListener(OnScaleChangeListener listener) {
        mScaleChangeListener = listener;
    }
    void setWebViewLifecycleListener(WebViewLifecycleListener listener) {
        mWebViewLifecycleListener = listener;
    }

    /**
     * Works only on API 19+, since evaluateJavascript needs KitKat; older devices get no script.
     * The probe checks window.jalvibexIsExist, which the injected script presumably defines.
     */
    void addJalvibexScript(final WebView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("(function() { return window.jalvibexIsExist; })()", new ValueCallback<String>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript returns the JSON form of the result, and an undefined
                    // property comes back as the string "null", which is taken to mean the script
                    // is not on this page yet.
                    if ("null".equalsIgnoreCase(value)) {
                        // A null script means the resources could not be read. Nothing is
                        // injected, and the next page finish tries the build again.
                        String jsScript = getJsScript();
                        if (jsScript != null) {
                            view.evaluateJavascript(jsScript, null);
                        }
                    } else {
                        // A non-null flag means the script is already present, so only its refresh
                        // function runs and no second copy is added.
                        view.evaluateJavascript("(function() { window.jalvibex.updateCurrentHiddenViews(); })()", null);
                    }
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only a load still open from onPageStarted gets a Complete event. After a main-frame
        // error the id is already null, so the failed load posts no Complete.
        if (mCurrentEventId != null) {
            NetworkEventsCollector.getInstance().postWebViewLoadEvent(NetworkEventType.Complete, url, mCurrentEventId);
            mCurrentEventId = null;
        }

        if (mWrappedClient == null) {
            super.onPageFinished(view, url);
        } else {
            mWrappedClient.onPageFinished(view, url);
        }
        if (mWebViewLifecycleListener != null) {
            mWebViewLifecycleListener.onPageLoaded();
        }

        addJalvibexScript(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The internal handler gets the first say. When it launches an external activity, neither
        // the wrapped client nor the base class is asked about this URL.
        if (shouldOverrideUrlLoadingInternal(view, url))
            return true;
        else if (mWrappedClient == null) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return mWrappedClient.shouldOverrideUrlLoading(view, url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The Uri is turned into a string so both overloads share one internal handler.
        String url = request.getUrl().toString();
        if (shouldOverrideUrlLoadingInternal(view, url))
            return true;
        else if (mWrappedClient == null) {
            return super.shouldOverrideUrlLoading(view, request);
        } else {
            return mWrappedClient.shouldOverrideUrlLoading(view, request);
        }
    }

    // When the wrapped client is a plain WebViewClient, hand the url to an external browsable activity.
    private boolean shouldOverrideUrlLoadingInternal(WebView view, String url) {
        boolean result = false;
        // The exact-class test leaves subclasses of WebViewClient, which may carry their own URL
        // handling, to decide for themselves. A null wrapped client also skips the intent path and
        // always yields false here.
        if (mWrappedClient != null && mWrappedClient.getClass() == WebViewClient.class && url != null) {
            Intent intent;
            try {
                // With URI_INTENT_SCHEME, an "intent:" URI is decoded into the intent it
                // describes, and any other URI becomes a VIEW intent carrying the URL as data.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                Log.w(sLogTag, "Bad URI " + url + ": " + ex.getMessage());
                // An unparseable URL returns false, so the normal callback chain still handles it.
                return false;
            }
            // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the launch
            // to activities that declare themselves browsable, even when the parsed URI named an
            // explicit target.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            // setSelector exists only from API 15, so older devices skip that step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            // EXTRA_APPLICATION_ID tags the intent with this app's package, which lets a browser
            // reuse one window for links coming from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, view.getContext().getPackageName());
            try {
                view.getContext().startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException ex) {
                Log.w(sLogTag, "No application can handle " + url);
                // With no matching activity, false lets the call fall through to the plain wrapped
                // client, whose default is to load the URL in the WebView.
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every start makes a new id, replacing any id left open by a load that never finished.
        // The Before event is posted before the wrapped client runs.
        updateCurrentEventId();
        NetworkEventsCollector.getInstance().postWebViewLoadEvent(NetworkEventType.Before, url, mCurrentEventId);

        if (mWrappedClient == null) {
            super.onPageStarted(view, url, favicon);
        } else {
            mWrappedClient.onPageStarted(view, url, favicon);
        }
        if (mWebViewLifecycleListener != null) {
            mWebViewLifecycleListener.onPageLoadingStarted();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mWrappedClient == null) {
            super.onLoadResource(view, url);
        } else {
            mWrappedClient.onLoadResource(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (mWrappedClient == null) {
            super.onPageCommitVisible(view, url);
        } else {
            mWrappedClient.onPageCommitVisible(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (mWrappedClient == null) {
            return super.shouldInterceptRequest(view, url);
        } else {
            return mWrappedClient.shouldInterceptRequest(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (mWrappedClient == null) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return mWrappedClient.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (mWrappedClient == null) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            mWrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On API 23+ errors are reported by the WebResourceRequest overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // An error can arrive with no open load, for example after a finish already cleared
            // the id. A fresh id is then made so the error event still carries one.
            if (mCurrentEventId == null) {
                updateCurrentEventId();
            }
            NetworkEventsCollector.getInstance().postWebViewError(errorCode, description, failingUrl, mCurrentEventId);
            // Clearing here means the onPageFinished that follows a failed load posts no Complete
            // event.
            mCurrentEventId = null;

            if (mWebViewLifecycleListener != null) {
                mWebViewLifecycleListener.onError();
            }
        }

        if (mWrappedClient == null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            mWrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Any error reported here is posted, but only a main-frame error closes the current event.
        if (mCurrentEventId == null) {
            updateCurrentEventId();
        }
        // Errors for subresources are posted too, all under the id of the page being loaded.
        NetworkEventsCollector.getInstance().postWebViewError(request, error, mCurrentEventId);
        // Subresource failures such as a missing image keep the id open, so the page's own
        // Complete is still posted when it finishes.
        if (request.isForMainFrame()) {
            mCurrentEventId = null;
        }

        if (mWrappedClient == null) {
            super.onReceivedError(view, request, error);
        } else {
            mWrappedClient.onReceivedError(view, request, error);
        }
        if (mWebViewLifecycleListener != null) {
            // The listener hears about every error, including errors in subresources that did not
            // close the event.
            mWebViewLifecycleListener.onError();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (mWrappedClient == null) {
            super.onReceivedHttpError(view, request, errorResponse);
        } else {
            mWrappedClient.onReceivedHttpError(view, request, errorResponse);
        }
        // HTTP error responses only notify the listener. They post no collector event and leave
        // the event id open.
        if (mWebViewLifecycleListener != null) {
            mWebViewLifecycleListener.onError();
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (mWrappedClient == null) {
            super.onFormResubmission(view, dontResend, resend);
        } else {
            mWrappedClient.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mWrappedClient == null) {
            super.doUpdateVisitedHistory(view, url, isReload);
        } else {
            mWrappedClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mWrappedClient == null) {
            super.onReceivedSslError(view, handler, error);
        } else {
            mWrappedClient.onReceivedSslError(view, handler, error);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mWrappedClient == null) {
            super.onReceivedClientCertRequest(view, request);
        } else {
            mWrappedClient.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mWrappedClient == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            mWrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (mWrappedClient == null) {
            return super.shouldOverrideKeyEvent(view, event);
        } else {
            return mWrappedClient.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (mWrappedClient == null) {
            super.onUnhandledKeyEvent(view, event);
        } else {
            mWrappedClient.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (mWrappedClient == null) {
            super.onScaleChanged(view, oldScale, newScale);
        } else {
            mWrappedClient.onScaleChanged(view, oldScale, newScale);
        }
        if (mScaleChangeListener != null) {
            // The scale listener runs after the wrapped client, whichever of the wrapped client or
            // the base class handled the change.
            mScaleChangeListener.onScaleChanged(oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mWrappedClient == null) {
            super.onReceivedLoginRequest(view, realm, account, args);
        } else {
            mWrappedClient.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * Builds the script once and caches it. The network-monitoring part is included only if
     * monitoring was enabled at the first successful build, and a later change of that setting
     * does not rebuild the cached script. In the joined text the ajax resource comes first and the
     * hidden-view resource second.
     */
    private String getJsScript() {
        if (mJsScript == null) {
            try {
                StringBuilder builder = new StringBuilder();
                if (JalvibexEnvironment.getInstance().getGeneralSettings().isMonitorNetwork()) {
                    addRawResourceText(R.raw.inject_ajax, builder);
                }
                addRawResourceText(R.raw.inject_hidden_view, builder);
                String maxBodyLength = "var MAX_BODY_DATA_LENGTH = " + NetworkEventsShared.MAX_BODY_LENGTH + ";";
                String isDebug = "var jalvibexIsDebug = false;";
                // MessageFormat treats quoted '{' and '}' as literal braces. With a body limit of
                // 1000, the result is "(function() { var MAX_BODY_DATA_LENGTH = 1000; var
                // jalvibexIsDebug = false; <resource text>})()".
                mJsScript = MessageFormat.format("(function() '{' {0} {1} {2}'}')()", maxBodyLength, isDebug, builder.toString());
            } catch (IOException e) {
                // On failure the partly filled builder is dropped and mJsScript stays null. The
                // method then returns null and retries on its next call.
                LogWrapper.logException(sLogTag, "Failed to load inject_hidden_view", e);
            }
        }
        return mJsScript;
    }

    private void addRawResourceText(int resourceId, StringBuilder result) throws IOException {
        // The stream is closed in the finally block even when reading fails, and the IOException
        // then propagates to getJsScript.
        InputStream inputStream = JalvibexEnvironment.getInstance().getApplication().getResources().openRawResource(resourceId);
        String[] lines;
        try {
            // Lines are split on CRLF only, so text with bare LF endings comes through as a single
            // line.
            lines = IOUtils.toString(inputStream, Charset.defaultCharset()).split("\r\n");
        } finally {
            inputStream.close();
        }
        // Lines are joined with spaces into one expression. A kept "//" line would turn everything
        // after it on the joined line into a comment, so lines starting with "//" are skipped.
        for(String line:lines) {
            if (line.startsWith("//")) {
                continue;
            }
            result.append(line).append(' ');
        }
    }

    private void updateCurrentEventId() {
        // A random UUID string makes ids from separate loads, and from separate WebViews,
        // practically never collide.
        mCurrentEventId = UUID.randomUUID().toString();
    }
}
