/*
 * Shared helpers for network event handling: header names, a retention period, a body size cap, a
 * test for whether a parsed content type counts as text, JSON or XML, a MediaType parse that
 * yields null instead of throwing, and HTTP status range checks.
 */
package com.jalvibex.library.network;

import com.jalvibex.library.network.data.ContentType;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

public class NetworkEventsShared {
    static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    static final String CHARSET_HEADER_NAME = "Charset";
    /**
     * 360 minutes, which is six hours, is 21,600,000 ms.
     */
    public static final long KEEP_EVENT_INFOS_PERIOD_MS = TimeUnit.MINUTES.toMillis(360);
    /**
     * 5 * 1024 = 5120.
     */
    public static final int MAX_BODY_LENGTH = 5 * 1024;

    static boolean isSupportedMediaType(ContentType contentType) {
        boolean result = false;
        if (contentType != null) {
            if ("text".equalsIgnoreCase(contentType.Type)) {
                result = true;
            } else {
                // This is reached only when Type is not "text". For example, a subtype of
                // "vnd.api+JSON" lowercases to contain "json" and is accepted.
                String normalizedSubtype = contentType.SubType.toLowerCase();
                if (normalizedSubtype.contains("json") || normalizedSubtype.contains("xml")) {
                    result = true;
                }
            }
        }
        return result;
    }

    static MediaType parseMediaTypeSilently(String content) {
        MediaType mediaType = null;
        try {
            // Any exception from parsing is swallowed, so the caller only ever sees a MediaType or
            // null.
            mediaType = MediaType.parse(content);
        } catch (Exception ignored) { }

        return mediaType;
    }

    static boolean isResponseSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    static boolean isResponseRedirect(int statusCode) {
        return statusCode >= 300 && statusCode < 400;
    }

    /**
     * For example, 204 and 302 are normal, while 101, 404 and 500 are not.
     */
    static boolean isResponseNormal(int statusCode) {
        return isResponseSuccessful(statusCode) || isResponseRedirect(statusCode);
    }

}
