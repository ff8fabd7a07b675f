/*
 * Brackets each com.squareup.okhttp call with a Before event and a completion event sharing one
 * random id, reporting a failure before rethrowing it.
 */
package com.jalvibex.library.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.UUID;

public class OldOkHttpInterceptor implements Interceptor {
    private static final String sLogTag = OldOkHttpInterceptor.class.getSimpleName();
    private static final boolean sIsVerbose = false;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The shared id lets the events posted for this one call be matched.
        String eventId = UUID.randomUUID().toString();
        Response response = null;

        NetworkEventsCollector.getInstance().postBeforeEvent(chain, eventId);

        try {
            response = chain.proceed(chain.request());
        } catch (Exception e) {
            // response is still null here, so the completion event is built from the exception.
            NetworkEventsCollector.getInstance().postCompleteEvent(chain, response, eventId, e);

            throw e;
        }

        NetworkEventsCollector.getInstance().postCompleteEvent(chain, response, eventId, null);

        return response;
    }
}
