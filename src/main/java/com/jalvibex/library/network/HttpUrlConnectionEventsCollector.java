/*
 * Turns the lifecycle of an HttpURLConnection request into NetworkEvent records posted through
 * NetworkEventsCollector: a Before event with request headers, then a Complete or Errors event,
 * then supplement events that carry the request and response bodies once they can be read. Calls
 * are matched by the eventId string each caller passes, and three maps keyed by that id carry
 * state between calls: request headers and a copy of the Before event saved by postBeforeEvent,
 * and a copy of the Complete event saved by postCompleteEvent. The calls must come in that order:
 * postBeforeEvent, then postCompleteEvent (which also posts the Before supplement), then
 * postInputStreamClosedEvent for the response body supplement. A call whose map entry is absent
 * logs a warning and posts nothing, and any body that can't be captured is reported as a
 * NoBodyReason instead.
 */
package com.jalvibex.library.network;

import android.net.Uri;

import com.jalvibex.library.network.data.BodyInfo;
import com.jalvibex.library.network.data.BufferInfo;
import com.jalvibex.library.network.data.ContentType;
import com.jalvibex.library.network.data.NetworkEventGeneralCustom;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.network.data.NoBodyReason;
import com.jalvibex.library.network.data.ObjectWithTimestamp;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/*package*/ class HttpUrlConnectionEventsCollector {
    private static final String sLogTag = HttpUrlConnectionEventsCollector.class.getSimpleName();
    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    /**
     * Sets the size of the scratch buffer that each readInputStream call allocates for itself.
     */
    private final char[] mBuffer = new char[8192];
    /**
     * Request headers saved by postBeforeEvent, keyed by event id. getRequestBody reads them and
     * then removes them to pick the Content-Type and charset of the captured request body. Like
     * the two maps below, it is only touched inside a block synchronized on the map itself.
     */
    private final HashMap<String, ObjectWithTimestamp<Map<String, Object>>> mEventIdToRequestHeaderInfoMap = new HashMap<>();
    /**
     * Copies of posted Before events that are waiting for their request-body supplement;
     * postBeforeEventSupplement takes each entry out once.
     */
    private final HashMap<String, ObjectWithTimestamp<NetworkEvent>> mEventIdToBeforeEventMap = new HashMap<>();
    /**
     * Copies of posted Complete events that are waiting for their response-body supplement. Only
     * the normal-response path fills this map, so Errors events never get a supplement.
     */
    private final HashMap<String, ObjectWithTimestamp<NetworkEvent>> mEventIdToCompleteEventMap = new HashMap<>();

    /*package*/ void postCompleteEvent(HttpURLConnection connection, BufferInfo outputStreamInfo, Exception exception, String eventId) {
        // A failed getResponseCode yields 0 here instead of an exception.
        int responseCode = getResponseCodeSilently(connection);
        if (NetworkEventsShared.isResponseNormal(responseCode) && exception == null) {
            NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Complete.toString());
            event.url = getUrl(connection);
            // Size starts as the header Content-Length, which HttpURLConnection reports as -1 when
            // unknown. It is replaced just below by the body text length whenever a body string
            // was captured.
            event.setSize(connection.getContentLength());
            event.status = responseCode;
            event.method = connection.getRequestMethod();
            event.custom = getCompleteCustom(connection);
            if (event.custom.body != null) {
                event.setSize(event.custom.body.length());
            }
            // A separate NetworkEvent built from this one is stored before posting, so
            // postInputStreamClosedEvent can later post it again, with its headers and status,
            // plus the response body.
            putEventToMap(mEventIdToCompleteEventMap, new NetworkEvent(event), eventId);
            NetworkEventsCollector.getInstance().filterAndPostEvent(event);
        }
        else {
            // Either a non-normal status or a thrown exception lands here. The error text comes
            // from the exception or from the error stream, and this event is not stored, so no
            // response supplement follows it.
            NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Errors.toString());
            event.url = getUrl(connection);
            event.status = responseCode;
            event.method = connection.getRequestMethod();
            event.custom = getErrorCustom(connection, exception);
            event.setSize(event.custom.body == null ? 0 : event.custom.body.length());
            event.error = getResponseMessageSilently(connection);
            NetworkEventsCollector.getInstance().filterAndPostEvent(event);
        }

        // Runs after both branches, so the request body supplement is posted whether or not the
        // response succeeded.
        postBeforeEventSupplement(connection, outputStreamInfo, eventId);
    }

    /*package*/ void postBeforeEvent(HttpURLConnection connection, String eventId) {
        NetworkEvent event = new NetworkEvent(eventId, NetworkEventType.Before.toString());
        event.url = getUrl(connection);
        event.method = connection.getRequestMethod();
        NetworkEventGeneralCustom custom = getBeforeCustom(connection);
        event.setSize(custom.body == null ? 0 : custom.body.length());
        event.custom = custom;
        // Must happen before postCompleteEvent, because getRequestBody looks up these headers by
        // eventId to decode the request body.
        saveContentType(eventId, custom);
        putEventToMap(mEventIdToBeforeEventMap, new NetworkEvent(event), eventId);
        NetworkEventsCollector.getInstance().filterAndPostEvent(event);
    }

    /*package*/ void postInputStreamClosedEvent(HttpURLConnection connection, BufferInfo outputStreamInfo, String eventId) {
        // The buffer passed here is decoded as the captured response bytes; getResponseBody still
        // checks the connection's content type and length before it uses the buffer.
        BodyInfo responseBodyInfo = getResponseBody(connection, outputStreamInfo);
        // Removing the entry means a second call for the same id finds nothing and only logs a
        // warning.
        ObjectWithTimestamp<NetworkEvent> networkEventContainer = getEventAndRemoveFromMap(mEventIdToCompleteEventMap, eventId);
        if (networkEventContainer == null) {
            LogWrapper.warn(sLogTag, "mEventIdToCompleteEventMap does not contain eventId in postInputStreamClosedEvent() method");
            return;
        }

        NetworkEvent completeEventSupplement = networkEventContainer.Object;
        // Marked as a supplement so it can be told apart from the Complete event already posted
        // for the same id.
        completeEventSupplement.isSupplement = true;
        if (completeEventSupplement.custom == null) {
            completeEventSupplement.custom = new NetworkEventGeneralCustom();
        }
        completeEventSupplement.custom.setBodyInfo(responseBodyInfo);

        NetworkEventsCollector.getInstance().filterAndPostEvent(completeEventSupplement);
    }

    private static String getUrl(HttpURLConnection connection) {
        // Uri.decode turns percent-escapes back into characters, so the reported URL is the
        // readable form rather than the encoded one.
        return connection.getURL() == null ? null : Uri.decode(connection.getURL().toString());
    }

    private BodyInfo readErrorStream(HttpURLConnection connection) {
        BodyInfo body = null;
        InputStream errorStream = connection.getErrorStream();

        // Android's internal body source goes through OkHttpEventsCollector with a charset taken
        // from the response Charset header, falling back to the platform default. Other streams go
        // through readInputStream, which only reads streams that support mark.
        if (OkHttpEventsCollector.isAndroidBodySource(errorStream)) {
            String charset = connection.getHeaderField("Charset");
            if (!StringUtils.isNullOrEmpty(charset) && !Charset.isSupported(charset)) {
                body = BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedCharset);
            }
            else {
                Charset errorCharset = charset == null ? Charset.defaultCharset() : Charset.forName(charset);
                try {
                    // A failure here leaves body null, which getErrorCustom treats as having no
                    // error text.
                    body = OkHttpEventsCollector.getBodyString(errorStream, errorCharset);
                }
                catch (Exception e) {
                    // Ignore
                }
            }
        }
        else {
            body = readInputStream(errorStream);
        }

        return body;
    }

    /**
     * Reads a bounded text prefix of a stream and then rewinds it, so the stream's real consumer
     * still sees every byte. It returns null when the stream is null or can't be marked, since
     * reading it then would consume bytes with no way back.
     */
    private BodyInfo readInputStream(InputStream inputStream)
    {
        BodyInfo body = null;

        boolean supportsResetting = false;
        if (inputStream != null)
        {
            supportsResetting = inputStream.markSupported();
            if (supportsResetting)
            {
                // The mark limit of MAX_BODY_LENGTH bytes has to cover everything the reader pulls
                // before the reset, or the reset may fail.
                inputStream.mark(NetworkEventsShared.MAX_BODY_LENGTH);
            }
        }

        if (supportsResetting)
        {
            // No charset is given, so the reader decodes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder builder = new StringBuilder();
            // Capping the count at MAX_BODY_LENGTH/2 - 1 chars keeps the text well inside the
            // mark. For example, a limit of 1000 bytes stops the loop after 499 chars.
            final int maxCharCount = (NetworkEventsShared.MAX_BODY_LENGTH/2) - 1;
            final char[] buffer = new char[mBuffer.length];
            int readCharCount = 0;
            int currentReadCharCount;
            try {
                do
                {
                    // Each read asks for no more than the space left under the cap, so the builder
                    // never exceeds maxCharCount. For example, with 10 chars left only 10 are
                    // requested, even though the buffer holds 8192.
                    currentReadCharCount = inputStreamReader.read(buffer, 0, Math.min(buffer.length, maxCharCount - readCharCount));
                    if (currentReadCharCount > 0)
                    {
                        builder.append(buffer, 0, currentReadCharCount);
                        readCharCount += currentReadCharCount;
                    }

                    // Stops as soon as the cap is reached, without waiting for end of stream;
                    // otherwise the loop ends when read returns -1 or 0.
                    if (readCharCount >= maxCharCount)
                    {
                        break;
                    }

                } while(currentReadCharCount > 0);
            } catch (IOException e) {
                // On a read failure the text read so far is kept, and a note is appended on its
                // own line, so the body still shows what arrived.
                LogWrapper.logException(sLogTag, "Failed to read error stream for connection", e);
                if (builder.length() > 0) {
                    builder.append(StringUtils.getLineSeparator());
                }
                builder.append("Jalvibex: Failed to read last part of the error stream.");
            }

            if (inputStream != null) {
                try {
                    // Rewinds to the mark so whoever owns the stream can read it again from its
                    // start.
                    inputStream.reset();
                } catch (IOException e) {
                    LogWrapper.logException(sLogTag, "Failed to reset connection error stream", e);
                }
            }

            body = BodyInfo.fromBody(builder.toString());
        }

        return body;
    }

    private void postBeforeEventSupplement(HttpURLConnection connection, BufferInfo outputStreamInfo, String eventId)
    {
        // The request body is computed first. getRequestBody also drops the saved headers for this
        // id, even when the Before event below turns out to be missing.
        BodyInfo requestBodyInfo = getRequestBody(eventId, connection, outputStreamInfo);
        ObjectWithTimestamp<NetworkEvent> networkEventContainer = getEventAndRemoveFromMap(mEventIdToBeforeEventMap, eventId);
        if (networkEventContainer == null) {
            LogWrapper.warn(sLogTag, "mEventIdToBeforeEventMap does not contain eventId in postBeforeEventSupplement() method");
            return;
        }

        NetworkEvent beforeEventSupplement = networkEventContainer.Object;
        beforeEventSupplement.isSupplement = true;
        if (beforeEventSupplement.custom == null) {
            beforeEventSupplement.custom = new NetworkEventGeneralCustom();
        }
        beforeEventSupplement.custom.setBodyInfo(requestBodyInfo);

        NetworkEventsCollector.getInstance().filterAndPostEvent(beforeEventSupplement);
    }


    /**
     * Get and remove happen under one lock, so two callers can't both take the same event.
     */
    private ObjectWithTimestamp<NetworkEvent> getEventAndRemoveFromMap(HashMap<String, ObjectWithTimestamp<NetworkEvent>> map, String eventId)
    {
        synchronized (map) {
            ObjectWithTimestamp<NetworkEvent> networkEventContainer = map.get(eventId);
            map.remove(eventId);
            return networkEventContainer;
        }
    }

    private void putEventToMap(HashMap<String, ObjectWithTimestamp<NetworkEvent>> map, NetworkEvent event, String eventId)
    {
        synchronized (map) {
            // Each put stamps the entry with the current time and then passes the map to
            // removeOldValuesFromMap, with the same constant saveContentType uses.
            map.put(eventId, new ObjectWithTimestamp<>(System.currentTimeMillis(), event));
            ObjectWithTimestamp.removeOldValuesFromMap(map, 21600000L);
        }
    }

    private void saveContentType(String eventId, NetworkEventGeneralCustom custom)
    {
        synchronized (mEventIdToRequestHeaderInfoMap) {
            // Stores the header map as getHeadersMap shaped it: a String for a single value, a
            // list otherwise.
            ObjectWithTimestamp<Map<String, Object>> value =
                    new ObjectWithTimestamp<>(System.currentTimeMillis(), custom.headers);
            mEventIdToRequestHeaderInfoMap.put(eventId, value);
            ObjectWithTimestamp.removeOldValuesFromMap(mEventIdToRequestHeaderInfoMap, 21600000L);
        }
    }

    /**
     * Builds the Errors payload from the response headers. An exception's text wins over the error
     * stream body, which is read only when no exception was given.
     */
    private NetworkEventGeneralCustom getErrorCustom(HttpURLConnection connection, Exception exception) {
        NetworkEventGeneralCustom custom = new NetworkEventGeneralCustom(getHeadersMap(connection, NetworkEventType.Complete));
        if (exception != null) {
            custom.setError(IoUtils.fromExceptionToString(exception));
        }
        else {
            BodyInfo body = readErrorStream(connection);
            if (body != null && body.Body != null) {
                custom.setError(body.Body);
            }
        }

        // The response body is tried here too; with a null buffer, getResponseBody reads
        // connection.getContent() itself.
        BodyInfo responseBodyInfo = getResponseBody(connection, null);

        // If there is no content-type, then getResponseBody()
        // method has not been able to gather connection response stream
        if (responseBodyInfo.NoBodyReason_2 != NoBodyReason.NoContentType)
        {
            custom.setBodyInfo(responseBodyInfo);
        }

        return custom;
    }

    /**
     * Decodes the captured request bytes through checks in a fixed order. Output disabled or
     * nothing captured gives None, an overflowing capture gives SizeTooLarge, missing saved
     * headers give CantReadData, a type that is neither known nor guessable gives NoContentType,
     * an unsupported type gives UnsupportedContentType, and an unsupported Charset header gives
     * UnsupportedCharset. The finally block removes this id's saved headers on every path, early
     * returns included.
     */
    private BodyInfo getRequestBody(String eventId, HttpURLConnection connection, BufferInfo outputStreamInfo) {

        BodyInfo body;

        try {
            if (!connection.getDoOutput() || outputStreamInfo == null) {
                body = BodyInfo.fromNoBodyReason(NoBodyReason.None);
            } else {
                if (outputStreamInfo.IsExceeded) {
                    body = BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
                } else if (outputStreamInfo.Buffer == null || outputStreamInfo.Buffer.length == 0 ) {
                    body = BodyInfo.fromNoBodyReason(NoBodyReason.None);
                } else {
                    Map<String, Object> requestInfoMap;
                    synchronized (mEventIdToRequestHeaderInfoMap)
                    {
                        if (mEventIdToRequestHeaderInfoMap.containsKey(eventId))
                        {
                            requestInfoMap = mEventIdToRequestHeaderInfoMap.get(eventId).Object;
                        }
                        else
                        {
                            return BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
                        }
                    }
                    // The lookup uses the exact key Content-Type, and the cast expects the
                    // single-value String form that getHeadersMap produces.
                    String contentType = (String)requestInfoMap.get(CONTENT_TYPE_HEADER_NAME);
                    if (contentType == null)
                    {
                        // With no Content-Type request header, the type is guessed from the
                        // captured request body. It is null if that can't be done.
                        try {
                            // guessContentTypeFromStream needs a stream that supports mark, which
                            // ByteArrayInputStream does, and it inspects only the first bytes.
                            contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(outputStreamInfo.Buffer));
                        } catch (IOException e) {
                            contentType = null;
                        }
                    }

                    if (contentType == null) {
                        return BodyInfo.fromNoBodyReason(NoBodyReason.NoContentType);
                    }

                    MediaType mediaType = NetworkEventsShared.parseMediaTypeSilently(contentType);
                    if (mediaType == null || !NetworkEventsShared.isSupportedMediaType(new ContentType(mediaType.type(), mediaType.subtype()))) {
                        return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
                    } else {
                        // A missing Charset entry passes through to convertToString as null.
                        String charset = (String) requestInfoMap.get("Charset");
                        if (!StringUtils.isNullOrEmpty(charset) && !Charset.isSupported(charset)) {
                            return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedCharset);
                        } else {
                            return BodyInfo.fromBody(StringUtils.convertToString(outputStreamInfo.Buffer, charset));
                        }
                    }
                }
            }
        } finally {
            synchronized (mEventIdToRequestHeaderInfoMap) {
                mEventIdToRequestHeaderInfoMap.remove(eventId);
            }
        }

        return body;
    }

    /**
     * Returns 0 instead of throwing when the response code can't be read.
     */
    private static int getResponseCodeSilently(HttpURLConnection connection) {
        int code = 0;

        try {
            code = connection.getResponseCode();
        }
        catch (IOException e) {
            // Ignore
        }

        return code;
    }

    /**
     * Returns null on failure; the result becomes the error field of the Errors event.
     */
    private static String getResponseMessageSilently(HttpURLConnection connection) {
        String responseMessage = null;
        try {
            responseMessage = connection.getResponseMessage();
        }
        catch (IOException e) {
            // Ignore
        }

        return responseMessage;
    }

    private static NetworkEventGeneralCustom getBeforeCustom(HttpURLConnection connection){
        return new NetworkEventGeneralCustom(getHeadersMap(connection, NetworkEventType.Before));
    }

    /**
     * The Complete payload holds the response headers plus the response body, read straight from
     * the connection.
     */
    private NetworkEventGeneralCustom getCompleteCustom(HttpURLConnection connection){
        NetworkEventGeneralCustom custom = new NetworkEventGeneralCustom(getHeadersMap(connection, NetworkEventType.Complete));
        custom.setBodyInfo(getResponseBody(connection, null));
        return custom;
    }

    /**
     * Decodes an already captured response buffer. An overflowed capture gives SizeTooLarge, a
     * null or empty buffer gives None, and anything else gives the bytes as text in the given
     * charset.
     */
    private BodyInfo getResponseBody(BufferInfo inputStreamInfo, Charset charset)
    {
        return inputStreamInfo.IsExceeded ?
                BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge) :
                inputStreamInfo.Buffer == null || inputStreamInfo.Buffer.length == 0 ?
                        BodyInfo.fromNoBodyReason(NoBodyReason.None) :
                        BodyInfo.fromBody(new String(inputStreamInfo.Buffer, charset));
    }

    /**
     * The checks run in order. Input disabled or a Content-Length of 0 gives None, a missing
     * Content-Type gives NoContentType, an unsupported type gives UnsupportedContentType, and a
     * declared length over MAX_BODY_LENGTH gives SizeTooLarge. An unknown length of -1 passes both
     * length checks, and any exception while reading ends in CantReadData.
     */
    private BodyInfo getResponseBody(HttpURLConnection connection, BufferInfo inputStreamInfo) {
        if (!connection.getDoInput() || connection.getContentLength() == 0) {
            return BodyInfo.fromNoBodyReason(NoBodyReason.None);
        }

        String contentTypeHeaderField = connection.getContentType();
        if (contentTypeHeaderField == null) {
            return BodyInfo.fromNoBodyReason(NoBodyReason.NoContentType);
        }
        MediaType mediaType = NetworkEventsShared.parseMediaTypeSilently(contentTypeHeaderField);
        ContentType contentType = mediaType == null ? null : new ContentType(mediaType.type(), mediaType.subtype());
        if (!NetworkEventsShared.isSupportedMediaType(contentType)) {
            return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedContentType);
        } else if (connection.getContentLength() > NetworkEventsShared.MAX_BODY_LENGTH) {
            return BodyInfo.fromNoBodyReason(NoBodyReason.SizeTooLarge);
        } else {
            Charset charset;

            try {
                // The charset parameter of the Content-Type wins. For example, text/plain;
                // charset=UTF-8 gives UTF-8, and the Charset header is not consulted.
                charset = mediaType.charset();
                if (charset == null) {
                    String charsetHeaderValue = connection.getHeaderField("Charset");
                    if (!StringUtils.isNullOrEmpty(charsetHeaderValue) && !Charset.isSupported(charsetHeaderValue)) {
                        // Only charsets supported by the platform are accepted from the "Charset" header
                        return BodyInfo.fromNoBodyReason(NoBodyReason.UnsupportedCharset);
                    }

                    // With neither source present, the platform default charset is used.
                    charset = charsetHeaderValue == null ? Charset.defaultCharset() : Charset.forName(charsetHeaderValue);
                }

                if (inputStreamInfo != null)
                {
                    return getResponseBody(inputStreamInfo, charset);
                }

                // Without a captured buffer, the body comes from getContent. For a plain
                // InputStream, the mark and reset in readInputStream leave it readable for the
                // app.
                Object content = connection.getContent();

                // Android's internal body source is read directly
                if (OkHttpEventsCollector.isAndroidBodySource(content)) {
                    return OkHttpEventsCollector.getBodyString(content, charset);
                }

                // A null from readInputStream, which happens when the stream can't be marked,
                // falls through to CantReadData.
                if (content instanceof InputStream) {
                    BodyInfo body = readInputStream((InputStream) content);
                    if (body != null)
                    {
                        return body;
                    }
                }
            }
            catch (Exception e) {
                LogWrapper.logException(sLogTag, "Failed to get json representation of HttpURLConnection content.", e);
            }

            return BodyInfo.fromNoBodyReason(NoBodyReason.CantReadData);
        }
    }

    /**
     * Before events read the request properties; other types read the response header fields. Each
     * single-value list is flattened to its String, while empty or multi-value lists stay lists:
     * Accept with [a, b] stays a list, but Host with [x] becomes x.
     */
    private static Map<String, Object> getHeadersMap(HttpURLConnection connection, NetworkEventType type) {
        Map<String, Object> headersMap = new HashMap<>();

        Map<String, List<String>> headers = type == NetworkEventType.Before ? connection.getRequestProperties() : connection.getHeaderFields();
        if (headers != null) {
            for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // There is header without name on HttpURLConnection about http status line. Naming it.
                String key = entry.getKey() == null && type == NetworkEventType.Complete ? "Http-Status-Line(null)" : entry.getKey();
                List<String> value = entry.getValue();
                Object res = value != null && value.size() == 1 ? value.get(0) : value;
                headersMap.put(key, res);
            }
        }

        return headersMap;
    }

    /**
     * Guesses the type from the connection's input stream, logging and returning null when that
     * stream can't be opened.
     */
    private static String guessContentTypeFromStreamSilently(HttpURLConnection connection){
        try {
            return URLConnection.guessContentTypeFromStream(connection.getInputStream());
        } catch (IOException e) {
            LogWrapper.logException(sLogTag, "Failed to get connection input stream", e);
            return null;
        }
    }
}
