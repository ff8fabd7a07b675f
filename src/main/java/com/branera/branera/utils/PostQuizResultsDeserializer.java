/*
 * Gson deserializer for QuizRecordResponse that ignores the JSON it receives and returns null for
 * every input, so anything it handles ends up null.
 */
package com.branera.branera.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.branera.branera.model.rest.QuizRecordResponse;

import java.lang.reflect.Type;

public class PostQuizResultsDeserializer implements JsonDeserializer<QuizRecordResponse> {

    @Override
    public QuizRecordResponse deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return null;
    }

}
