/*
 * Turns WebView page-load notifications and load errors into NetworkEvent records tagged with a
 * session id, and hands each one to the shared NetworkEventsCollector singleton, which filters and
 * posts it. Load events get a GET method, and a Complete event also gets status 200. Error events
 * carry the description in the error field and structured detail in the custom payload. The
 * overload that takes a request and an error needs API 23 and builds its payload through
 * getErrorCustom.
 */
package com.jalvibex.library.network;

import android.os.Build;
import androidx.annotation.RequiresApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.jalvibex.library.network.data.NetworkEventGeneralCustom;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.network.data.WebViewErrorInfo;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;

import java.util.HashMap;

class WebViewEventsCollector {
    WebViewEventsCollector() {
    }

    void postWebViewLoadEvent(NetworkEventType type, String url, String sessionId) {
        final NetworkEvent event = new NetworkEvent(sessionId, type.toString());
        event.method = "GET";
        event.url = url;

        // Only Complete receives a status; any other load type leaves status unset on the event.
        if (type == NetworkEventType.Complete) {
            event.status = 200;
        }

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    void postWebViewError(int errorCode, String errorDescription, String url, String sessionId) {
        final NetworkEvent event = new NetworkEvent(sessionId, NetworkEventType.Errors.toString());
        event.url = url;
        event.error = errorDescription;

        event.custom = new NetworkEventGeneralCustom();
        // This path has only an integer code, so the payload is a one-entry map under "errorCode"
        // rather than a WebViewErrorInfo.
        final HashMap<String, Integer> error = new HashMap<>();
        error.put("errorCode", errorCode);
        event.custom.setError(error);

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void postWebViewError(final WebResourceRequest request,
                          final WebResourceError error,
                          final String sessionId) {
        // Nothing is posted when both arguments are null; when only one is present, the fields
        // that would come from the other stay unset.
        if (request != null || error != null) {
            final NetworkEvent event = new NetworkEvent(sessionId, NetworkEventType.Errors.toString());

            if (request != null) {
                event.method = request.getMethod();
            }

            if (request != null && request.getUrl() != null) {
                event.url = request.getUrl().toString();
            }

            if (error != null && error.getDescription() != null) {
                event.error = error.getDescription().toString();
            }

            event.custom = getErrorCustom(request, error);

            NetworkEventsCollector.getInstance().filterAndPostEvent(event);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private NetworkEventGeneralCustom getErrorCustom(final WebResourceRequest request,
                                                     final WebResourceError error) {
        final WebViewErrorInfo errorInfo = new WebViewErrorInfo();
        // Both wrappers are built even when request or error is null.
        errorInfo.Request = new WebViewErrorInfo.Request(request);
        errorInfo.Error = new WebViewErrorInfo.Error(error);

        // The request headers seed the custom payload; a null request passes null headers.
        final NetworkEventGeneralCustom custom = new NetworkEventGeneralCustom(
                request == null ? null : request.getRequestHeaders()
        );

        custom.setError(errorInfo);

        return custom;
    }

}
