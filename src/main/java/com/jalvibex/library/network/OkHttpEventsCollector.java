/*
 * Builds network monitoring events from OkHttp interceptor chains and hands each one to the
 * NetworkEventsCollector singleton's filterAndPostEvent. Most steps exist twice with the same
 * logic, once for the com.squareup.okhttp types and once for the okhttp3 types. A Before event
 * carries the request URL, method, size, headers and captured request body. A completion event
 * carries status, headers, response body and cache flag, or an error built from the exception when
 * no response arrived; when the response followed a redirect, a separate Redirect event with the
 * same event id is posted first. Bodies are captured as text only when present, of a supported
 * media type, not content-encoded and within NetworkEventsShared.MAX_BODY_LENGTH; otherwise a
 * NoBodyReason is recorded.
 */
package com.jalvibex.library.network;

import android.net.Uri;

import com.jalvibex.library.network.data.BodyInfo;
import com.jalvibex.library.network.data.ContentType;
import com.jalvibex.library.network.data.NetworkEventGeneralCustom;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.network.data.NoBodyReason;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.StringUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Instances hold no fields; the only state shared across calls is the static map of reflection
 * helpers below.
 */
class OkHttpEventsCollector {
    private static final String sLogTag = OkHttpEventsCollector.class.getSimpleName();

    /**
     * Caches one NetworkReflectionHelper per package name of a source object's class, so the
     * reflective lookups happen once per package; every access goes through getReflectionHelper,
     * which locks on this map because HashMap is not synchronized.
     */
    private static final HashMap<String, NetworkReflectionHelper> sPackageToReflectionHelperMap =
            new HashMap<String, NetworkReflectionHelper>();

    /**
     * Completion path for the com.squareup.okhttp API. A null response means the call failed, so
     * the event is built from the exception and carries only URL, method and error text. Otherwise
     * a Redirect event may be posted first, then a Complete event for a successful response (codes
     * 200 to 299) or an Errors event, e.g. status 404 yields Errors with the status message as
     * error.
     */
    void postCompleteEvent(com.squareup.okhttp.Interceptor.Chain chain, com.squareup.okhttp.Response response,
                           String eventId, Exception exception) {
        NetworkEvent event;

        if (response == null) {
            event = formEventByException(chain, eventId, exception);
        } else {
            // Posted before the completion event, so for this eventId the redirect appears first.
            postRedirectEventIfNecessary(response, eventId);

            NetworkEventType eventType = response.isSuccessful()
                    ? NetworkEventType.Complete
                    : NetworkEventType.Errors;

            event = new NetworkEvent(eventId, eventType.toString());
            // This API's contentLength can throw IOException, so the size goes through
            // getBodySizeSilent, which falls back to 0.
            event.setSize(getBodySizeSilent(response));
            event.url = getUrl(response.request());
            // Response headers plus, when capturable, the response body text; see getBodyInfo.
            event.custom = getAfterCustom(response);
            event.status = response.code();

            // A response served entirely from the cache has no network response but has a cache
            // response; a conditional request revalidated over the network has both and is not
            // counted as cached.
            boolean isFromCache = response.networkResponse() == null && response.cacheResponse() != null;
            // The flag is assigned only when true, leaving the event's default otherwise.
            if (isFromCache) {
                event.is_from_cache = isFromCache;
            }

            // Only failed responses get an error, taken from the HTTP reason phrase.
            if (!response.isSuccessful()) {
                event.error = response.message();
            }

            if (response.request() != null) {
                event.method = response.request().method();
            }
        }

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    /**
     * Same flow as the com.squareup.okhttp overload above, for okhttp3 types.
     */
    void postCompleteEvent(Interceptor.Chain chain, Response response, String eventId, Exception exception) {
        NetworkEvent event;

        if (response == null) {
            event = formEventByException(chain, eventId, exception);
        } else {
            postRedirectEventIfNecessary(response, eventId);

            NetworkEventType eventType = response.isSuccessful()
                    ? NetworkEventType.Complete
                    : NetworkEventType.Errors;

            event = new NetworkEvent(eventId, eventType.toString());
            // okhttp3's contentLength does not declare IOException, so it is read directly; a null
            // body counts as 0.
            event.setSize(response.body() == null ? 0 : response.body().contentLength());
            event.url = getUrl(response.request());
            event.custom = getAfterCustom(response);
            event.status = response.code();

            boolean isFromCache = response.networkResponse() == null && response.cacheResponse() != null;
            if (isFromCache) {
                event.is_from_cache = isFromCache;
            }

            if (!response.isSuccessful()) {
                event.error = response.message();
            }

            if (response.request() != null) {
                event.method = response.request().method();
            }
        }

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    /**
     * Posts the Before event for an outgoing com.squareup.okhttp request: decoded URL, declared
     * body size, headers with captured request body, and method.
     */
    void postBeforeEvent(com.squareup.okhttp.Interceptor.Chain chain, String eventId) {
        NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Before.toString());
        event.url = getUrl(chain.request());
        // A request without a body is sized 0; a failing length read also ends as 0 through
        // getBodySizeSilent.
        event.setSize(chain.request().body() == null ? 0 : getBodySizeSilent(chain.request()));
        event.custom = getBeforeCustom(chain);
        event.method = chain.request().method();

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    /**
     * okhttp3 counterpart of the Before event builder; the same fields are set.
     */
    void postBeforeEvent(Interceptor.Chain chain, String eventId) {
        NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Before.toString());
        event.url = getUrl(chain.request());
        event.setSize(chain.request().body() == null ? 0 : getBodySizeSilent(chain.request()));
        event.custom = getBeforeCustom(chain);
        event.method = chain.request().method();

        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    /**
     * Returns the request URL with percent-escapes decoded by Uri.decode, e.g. a%20b becomes "a
     * b"; a null request or URL gives null.
     */
    private static String getUrl(Request request) {
        return request == null || request.url() == null ? null : Uri.decode(request.url().toString());
    }

    private static String getUrl(okhttp3.Request request) {
        return request == null || request.url() == null ? null : Uri.decode(request.url().toString());
    }

    /**
     * Used when no response exists: starts from the exception-only error event and adds URL and
     * method from the chain's request.
     */
    private static NetworkEvent formEventByException(
            com.squareup.okhttp.Interceptor.Chain chain, String eventId, Exception exception) {
        NetworkEvent event = formEventByException(eventId, exception);
        event.url = getUrl(chain.request());
        event.method = chain.request().method();

        return event;
    }

    private static NetworkEvent formEventByException(Interceptor.Chain chain, String eventId, Exception exception) {
        NetworkEvent event = formEventByException(eventId, exception);
        event.url = getUrl(chain.request());
        event.method = chain.request().method();

        return event;
    }

    /**
     * Builds an Errors event whose custom part holds only the exception turned into text by
     * IoUtils; no status, size or headers are set.
     */
    private static NetworkEvent formEventByException(String eventId, Exception ex) {
        NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Errors.toString());
        event.custom = new NetworkEventGeneralCustom();
        event.custom.setError(IoUtils.fromExceptionToString(ex));

        return event;
    }

    /**
     * A non-null prior response means this response came after a redirect or similar follow-up.
     * The Redirect event records the final request's URL and method but the prior response's
     * status code, e.g. 302 for a redirected GET. Only the immediately prior response is looked
     * at, one level deep.
     */
    private static void postRedirectEventIfNecessary(com.squareup.okhttp.Response response, String eventId) {
        if (response != null &&
                response.priorResponse() != null &&
                response.priorResponse().request() != null) {
            NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Redirect.toString());
            event.url = getUrl(response.request());
            event.status = response.priorResponse().code();

            if (response.request() != null) {
                event.method = response.request().method();
            }

            NetworkEventsCollector.getInstance().filterAndPostEvent(event);
        }
    }

    /**
     * okhttp3 counterpart of the redirect check above.
     */
    private static void postRedirectEventIfNecessary(Response response, String eventId) {
        if (response != null &&
                response.priorResponse() != null &&
                response.priorResponse().request() != null) {
            NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Redirect.toString());
            event.url = getUrl(response.request());
            event.status = response.priorResponse().code();

            if (response.request() != null) {
                event.method = response.request().method();
            }

            NetworkEventsCollector.getInstance().filterAndPostEvent(event);
        }
    }

    /**
     * Flattens okhttp3 headers into a map: a name with one value maps to that string, a name with
     * several maps to the whole list, e.g. two Set-Cookie headers become a two-element List. Null
     * headers give an empty map.
     */
    private static Map<String, Object> getHeadersMap(Headers headers) {
        Map<String, Object> headersMap = new HashMap<String, Object>();
        if (headers != null && headers.names() != null) {
            for (String name: headers.names()) {
                List<String> values = headers.values(name);
                Object newMapValue = values != null && values.size() == 1
                        ? values.get(0)
                        : values;
                headersMap.put(name, newMapValue);
            }
        }

        return headersMap;
    }

    /**
     * Request headers as a map, adding Content-Type from the body's media type when the headers
     * lack it, since a body's type can be set on the RequestBody rather than as a header. The
     * containsKey check is case-sensitive, so only the exact key Content-Type suppresses the
     * addition.
     */
    private static Map<String, Object> getHeadersMap(okhttp3.Request request) {
        Headers headers = request.headers();
        Map<String, Object> headersMap = getHeadersMap(headers);

        if (!headersMap.containsKey("Content-Type") && request.body() != null) {
            RequestBody body = request.body();
            if (body.contentType() != null) {
                String contentType = body.contentType().toString();
                headersMap.put("Content-Type", contentType);
            }
        }
        return headersMap;
    }

    /**
     * Same as the okhttp3 version, for com.squareup.okhttp requests.
     */
    private static Map<String, Object> getHeadersMap(Request request) {
        com.squareup.okhttp.Headers headers = request.headers();
        Map<String, Object> headersMap = getHeadersMap(headers);

        if (!headersMap.containsKey("Content-Type") && request.body() != null) {
            com.squareup.okhttp.RequestBody body = request.body();
            if (body.contentType() != null) {
                String contentType = body.contentType().toString();
                headersMap.put("Content-Type", contentType);
            }
        }
        return headersMap;
    }

    /**
     * com.squareup.okhttp twin of the header flattening above, with the same single-value versus
     * list rule.
     */
    private static Map<String, Object> getHeadersMap(com.squareup.okhttp.Headers headers) {
        Map<String, Object> headersMap = new HashMap<String, Object>();
        if (headers != null && headers.names() != null) {
            for (String name: headers.names()) {
                List<String> values = headers.values(name);
                Object newMapValue = values != null && values.size() == 1
                        ? values.get(0)
                        : values;
                headersMap.put(name, newMapValue);
            }
        }

        return headersMap;
    }

    /**
     * Response headers plus captured body info, packed into the custom part of a completion event.
     */
    private static NetworkEventGeneralCustom getAfterCustom(com.squareup.okhttp.Response response) {
        Map<String, Object> headersMap = getHeadersMap(response.headers());
        NetworkEventGeneralCustom customInfo = new NetworkEventGeneralCustom(headersMap);
        customInfo.setBodyInfo(getBodyInfo(response));
        return customInfo;
    }

    private static NetworkEventGeneralCustom getAfterCustom(Response response) {
        Map<String, Object> headersMap = getHeadersMap(response.headers());
        NetworkEventGeneralCustom customInfo = new NetworkEventGeneralCustom(headersMap);
        customInfo.setBodyInfo(getBodyInfo(response));
        return customInfo;
    }

    /**
     * Decides whether a response body can be captured, checking in order: absent or zero-length
     * gives None, missing or unsupported media type gives UnsupportedContentType, a
     * Content-Encoding other than identity gives EncodedContent, a declared length above
     * MAX_BODY_LENGTH gives SizeTooLarge. An unknown length of -1 passes the size check, so
     * getBodyString enforces the limit while reading.
     */
    private static BodyInfo getBodyInfo(com.squareup.okhttp.Response response) {
        BodyInfo bodyInfo;

        try {
            if (response.body() == null || response.body().contentLength() == 0) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.None);
            } else if (!isSupportedMediaType(response.body().contentType())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
            } else if (isBodyEncoded(response.headers())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.EncodedContent);
            } else if (response.body().contentLength() > NetworkEventsShared.MAX_BODY_LENGTH) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
            } else {
                BufferedSource source = response.body().source();
                // Charset from the Content-Type parameter; a null one falls back to the platform
                // default inside getBodyString.
                bodyInfo = getBodyString(source, response.body().contentType() == null
                        ? null
                        : response.body().contentType().charset());
            }
        } catch (IOException lastException) {
            LogWrapper.logException(sLogTag, "Failed to read response body", lastException);
            bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
        }

        return bodyInfo;
    }

    /**
     * okhttp3 twin of the response body capture above, with the same order of checks.
     */
    private static BodyInfo getBodyInfo(Response response) {
        BodyInfo bodyInfo;

        try {
            if (response.body() == null || response.body().contentLength() == 0) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.None);
            } else if (!isSupportedMediaType(response.body().contentType())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
            } else if (isBodyEncoded(response.headers())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.EncodedContent);
            } else if (response.body().contentLength() > NetworkEventsShared.MAX_BODY_LENGTH) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
            } else {
                BufferedSource source = response.body().source();
                bodyInfo = getBodyString(source, response.body().contentType() == null
                        ? null
                        : response.body().contentType().charset());
            }
        } catch (IOException lastException) {
            LogWrapper.logException(sLogTag, "Failed to read response body", lastException);
            bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
        }

        return bodyInfo;
    }

    /**
     * Captures a request body as text. The charset comes from the Content-Type charset parameter,
     * else from declaredCharset (the request's Charset header), else the platform default; a
     * declared but unsupported name returns UnsupportedCharset before the body is read. The body
     * is then written into memory only when it is not content-encoded and its declared length is
     * within MAX_BODY_LENGTH.
     */
    private static BodyInfo getBodyInfo(okhttp3.Request request, String declaredCharset) {
        BodyInfo bodyInfo;

        try {
            if (request.body() == null || request.body().contentLength() == 0) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.None);
            } else if (!isSupportedMediaType(request.body().contentType())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
            } else {
                // contentType is non-null here, since isSupportedMediaType returns false for null.
                Charset charset = request.body().contentType().charset();

                if (charset == null) {
                    // Charset.isSupported throws for an illegal name rather than returning false;
                    // that lands in the catch below as CantReadData.
                    if (!StringUtils.isNullOrEmpty(declaredCharset) && !Charset.isSupported(declaredCharset)) {
                        LogWrapper.warn(sLogTag,
                                MessageFormat.format("Charset {0} is not supported on Android", declaredCharset));

                        return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedCharset);
                    }

                    charset = StringUtils.isNullOrEmpty(declaredCharset)
                            ? Charset.defaultCharset()
                            : Charset.forName(declaredCharset);
                }

                // Checked after the charset is settled, so an unsupported declared charset takes
                // precedence over EncodedContent and SizeTooLarge.
                if (isBodyEncoded(request.headers())) {
                    bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.EncodedContent);
                } else if (request.body().contentLength() > NetworkEventsShared.MAX_BODY_LENGTH) {
                    bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
                } else {
                    ByteArrayOutputStream requestOutputStream =
                            new ByteArrayOutputStream((int) Math.max(0, request.body().contentLength()));
                    BufferedSink buffer = Okio.buffer(Okio.sink(requestOutputStream));
                    try {
                        // writeTo serializes the body into this in-memory sink; flush moves okio's
                        // buffered bytes into the byte stream, without which toByteArray could
                        // miss the tail.
                        request.body().writeTo(buffer);
                        buffer.flush();
                        bodyInfo = BodyInfo.fromBody(new String(requestOutputStream.toByteArray(), charset));
                    } finally {
                        if (requestOutputStream != null) {
                            requestOutputStream.close();
                        }
                    }
                }
            }
        } catch (Exception lastException) {
            LogWrapper.logException(sLogTag, "Failed to read response body", lastException);
            bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
        }

        return bodyInfo;
    }

    /**
     * com.squareup.okhttp twin of the request body capture above.
     */
    private static BodyInfo getBodyInfo(Request request, String declaredCharset) {
        BodyInfo bodyInfo;

        try {
            if (request.body() == null || request.body().contentLength() == 0) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.None);
            } else if (!isSupportedMediaType(request.body().contentType())) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
            } else {
                Charset charset = request.body().contentType().charset();

                if (charset == null) {
                    if (!StringUtils.isNullOrEmpty(declaredCharset) && !Charset.isSupported(declaredCharset)) {
                        LogWrapper.warn(sLogTag,
                                MessageFormat.format("Charset {0} is not supported on Android", declaredCharset));

                        return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedCharset);
                    }

                    charset = StringUtils.isNullOrEmpty(declaredCharset)
                            ? Charset.defaultCharset()
                            : Charset.forName(declaredCharset);
                }

                if (isBodyEncoded(request.headers())) {
                    bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.EncodedContent);
                } else if (request.body().contentLength() > NetworkEventsShared.MAX_BODY_LENGTH) {
                    bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
                } else {
                    ByteArrayOutputStream requestOutputStream =
                            new ByteArrayOutputStream((int) Math.max(0, request.body().contentLength()));
                    BufferedSink buffer = Okio.buffer(Okio.sink(requestOutputStream));
                    try {
                        request.body().writeTo(buffer);
                        buffer.flush();
                        bodyInfo = BodyInfo.fromBody(new String(requestOutputStream.toByteArray(), charset));
                    } finally {
                        if (requestOutputStream != null) {
                            requestOutputStream.close();
                        }
                    }
                }
            }
        } catch (Exception lastException) {
            LogWrapper.logException(sLogTag, "Failed to read response body", lastException);
            bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
        }

        return bodyInfo;
    }

    /**
     * Returns the cached helper for the package, creating and storing it on first use; holding the
     * lock across lookup and insertion keeps two threads from each creating a helper for the same
     * package.
     */
    private static NetworkReflectionHelper getReflectionHelper(String packageName) {
        synchronized (sPackageToReflectionHelperMap) {
            NetworkReflectionHelper helper = sPackageToReflectionHelperMap.get(packageName);
            if (helper == null) {
                helper = new NetworkReflectionHelper(packageName);
                sPackageToReflectionHelperMap.put(packageName, helper);
            }

            return helper;
        }
    }

    /**
     * Asks for at most MAX_BODY_LENGTH + 1 bytes in the source's buffer without consuming them;
     * request returns false rather than throwing when the stream ends first. If more than the
     * limit is buffered the body is too large, e.g. with a limit of 1000 a 1001-byte buffer gives
     * SizeTooLarge. Otherwise a clone of the buffer is decoded, leaving the original bytes in
     * place for whoever reads the response next.
     */
    private static BodyInfo getBodyString(BufferedSource source, Charset charset) throws IOException {
        source.request(NetworkEventsShared.MAX_BODY_LENGTH + 1);
        Buffer buffer = source.buffer();

        BodyInfo bodyInfo;
        if (buffer.size() > NetworkEventsShared.MAX_BODY_LENGTH) {
            bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
        } else {
            if (charset == null) {
                charset = Charset.defaultCharset();
            }

            bodyInfo = BodyInfo.fromBody(buffer.clone().readString(charset));
        }

        return bodyInfo;
    }

    /**
     * Reflective form of the same buffer-then-clone capture. The helper for the object's package
     * supplies the field holding the inner buffered source and the methods to call on it. When the
     * helper has a request method the flow matches the typed version; otherwise require fills the
     * buffer, which is then read as bytes and decoded with the given charset.
     */
    public static BodyInfo getBodyString(Object okhttpSource, Charset charset) throws Exception {
        String packageName = okhttpSource.getClass().getPackage().getName();
        NetworkReflectionHelper helper = getReflectionHelper(packageName);
        Field bufferedSourceField = helper.getBufferedSourceField();

        // Reads the wrapped buffered source out of the given object through the helper's field.
        Object realBufferedSource = bufferedSourceField.get(okhttpSource);
        Method bufferMethod = helper.getSourceBufferMethod();
        Object buffer = bufferMethod.invoke(realBufferedSource);

        BodyInfo bodyInfo;
        Method requestMethod = helper.getSourceRequestMethod();
        if (requestMethod != null) {
            requestMethod.invoke(realBufferedSource, NetworkEventsShared.MAX_BODY_LENGTH + 1);

            Method bufferSizeMethod = helper.getBufferSizeMethod();
            long bufferSize = (Long) bufferSizeMethod.invoke(buffer);

            if (bufferSize > NetworkEventsShared.MAX_BODY_LENGTH) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
            } else {
                Method cloneMethod = helper.getBufferCloneMethod();
                Object cloneBuffer = cloneMethod.invoke(buffer);

                Method readStringMethod = helper.getBufferReadStringMethod();
                String bodyString = (String) readStringMethod.invoke(cloneBuffer, charset);

                bodyInfo = BodyInfo.fromBody(bodyString);
            }
        } else {
            // require throws EOFException when the stream ends before MAX_BODY_LENGTH + 1 bytes
            // arrive; Method.invoke wraps it in InvocationTargetException, so only that cause,
            // meaning a short body, is swallowed and any other failure is rethrown.
            Method requireMethod = helper.getSourceRequireMethod();
            try {
                requireMethod.invoke(realBufferedSource, NetworkEventsShared.MAX_BODY_LENGTH + 1);
            } catch (InvocationTargetException ex) {
                if (!(ex.getCause() instanceof EOFException)) {
                    throw ex;
                }
            }

            Method bufferSizeMethod = helper.getOkBufferSizeMethod();

            long bufferSize = (Long) bufferSizeMethod.invoke(buffer);

            if (bufferSize > NetworkEventsShared.MAX_BODY_LENGTH) {
                bodyInfo = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
            } else {
                Method cloneMethod = helper.getOkBufferCloneMethod();
                Object cloneBuffer = cloneMethod.invoke(buffer);

                Method readBytesMethod = helper.getOkBufferReadBytesMethod();
                // Reads exactly the buffered byte count from the clone, leaving the original
                // buffer intact.
                byte[] bodyBytes = (byte[]) readBytesMethod.invoke(cloneBuffer, bufferSize);
                String bodyString = new String(bodyBytes, charset);
                bodyInfo = BodyInfo.fromBody(bodyString);
            }
        }

        return bodyInfo;
    }

    /**
     * Compares the simple class name from StringUtils with RealBufferedSource$1; a null source
     * always gives false.
     */
    public static boolean isAndroidBodySource(Object okhttpSource) {
        if (okhttpSource == null) return false;

        String className = StringUtils.getSimpleClassName(okhttpSource.getClass().getName());
        return "RealBufferedSource$1".equals(className);
    }

    /**
     * True for any Content-Encoding other than identity, compared ignoring case, e.g. gzip; such
     * bytes are not plain text, so the body is reported as EncodedContent. A missing header means
     * not encoded.
     */
    private static boolean isBodyEncoded(Headers headers) {
        String encodingHeader = headers.get("Content-Encoding");
        return encodingHeader != null && !encodingHeader.equalsIgnoreCase("identity");
    }

    private static boolean isBodyEncoded(com.squareup.okhttp.Headers headers) {
        String encodingHeader = headers.get("Content-Encoding");
        return encodingHeader != null && !encodingHeader.equalsIgnoreCase("identity");
    }

    /**
     * A null media type is unsupported; otherwise only type and subtype go to the shared check, so
     * parameters are ignored, e.g. text/plain; charset=utf-8 is judged as text/plain.
     */
    private static boolean isSupportedMediaType(MediaType contentType) {
        return contentType != null && NetworkEventsShared.isSupportedMediaType(new ContentType(contentType.type(), contentType.subtype()));
    }

    private static boolean isSupportedMediaType(okhttp3.MediaType contentType) {
        return contentType != null && NetworkEventsShared.isSupportedMediaType(new ContentType(contentType.type(), contentType.subtype()));
    }

    /**
     * Before-event custom part: request headers with Content-Type filled in, plus the captured
     * request body, passing the request's Charset header as the fallback charset.
     */
    private static NetworkEventGeneralCustom getBeforeCustom(Interceptor.Chain headers) {
        Map<String, Object> headersMap = getHeadersMap(headers.request());

        NetworkEventGeneralCustom customInfo = new NetworkEventGeneralCustom(headersMap);

        Headers requestHeaders = headers.request().headers();
        BodyInfo bodyString = getBodyInfo(headers.request(), requestHeaders.get("Charset"));

        customInfo.setBodyInfo(bodyString);

        return customInfo;
    }

    private static NetworkEventGeneralCustom getBeforeCustom(com.squareup.okhttp.Interceptor.Chain headers) {
        Map<String, Object> headersMap = getHeadersMap(headers.request());

        NetworkEventGeneralCustom customInfo = new NetworkEventGeneralCustom(headersMap);

        com.squareup.okhttp.Headers requestHeaders = headers.request().headers();
        BodyInfo bodyString = getBodyInfo(headers.request(), requestHeaders.get("Charset"));

        customInfo.setBodyInfo(bodyString);

        return customInfo;
    }

    /**
     * Declared body length, or 0 when there is no body or reading the length throws IOException.
     */
    private static long getBodySizeSilent(com.squareup.okhttp.Response response) {
        long bodyLength = 0;
        if (response.body() != null) {
            try {
                bodyLength = response.body().contentLength();
            } catch (IOException ignored) {
            }
        }

        return bodyLength;
    }

    /**
     * okhttp3 request variant of the same length-or-0 rule.
     */
    private static long getBodySizeSilent(okhttp3.Request request) {
        long bodyLength = 0;
        if (request.body() != null) {
            try {
                bodyLength = request.body().contentLength();
            } catch (IOException ignored) {
            }
        }

        return bodyLength;
    }

    /**
     * com.squareup.okhttp request variant of the same length-or-0 rule.
     */
    private static long getBodySizeSilent(Request request) {
        long bodyLength = 0;
        if (request.body() != null) {
            try {
                bodyLength = request.body().contentLength();
            } catch (IOException ignored) {
            }
        }

        return bodyLength;
    }
}
