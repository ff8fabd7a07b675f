/*
 * Gson deserializer for MarkVideoAsCompleteResponse. It turns a JSON array into null and passes
 * any other element back to the deserialization context for that class, so a reply sent as an
 * array yields no response object.
 */
package com.branera.branera.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.branera.branera.model.rest.MarkVideoAsCompleteResponse;

import java.lang.reflect.Type;

public class MarkVideoAsCompleteDeserializer implements JsonDeserializer<MarkVideoAsCompleteResponse> {

    @Override
    public MarkVideoAsCompleteResponse deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        if (json instanceof JsonArray) return null;
        return context.deserialize(json, MarkVideoAsCompleteResponse.class);
    }

}
