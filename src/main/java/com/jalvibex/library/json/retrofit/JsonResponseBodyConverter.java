/*
 * Retrofit converter that turns an HTTP response body into one of two response types by reading
 * the whole body as text and passing it to that type's fromJsonString.
 */
package com.jalvibex.library.json.retrofit;

import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Type mType;

        public JsonResponseBodyConverter(Type type) {
            mType = type;
        }

        @Override
        public T convert(final ResponseBody value) throws IOException {
            // mType is compared by identity with the two classes; any other type returns null
            // without reading the body.
            return
                    mType == CreateSessionResponse.class ?
                            (T)CreateSessionResponse.fromJsonString(value.string())
                            :
                    mType == CreateIssueResponse.class ?
                            (T)CreateIssueResponse.fromJsonString(value.string())
                            :
                            null;
        }

}
