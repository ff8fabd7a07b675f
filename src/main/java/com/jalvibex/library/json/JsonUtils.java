/*
 * Static helpers that move data between org.json values and Java collections. toMap reads a JSON
 * object or an array of key/value pairs into a HashMap. toJsonObject goes the other way, using
 * isSupportedType to decide which values pass through unchanged and which become strings.
 * toJsonArray serializes lists of JsonConvertible items.
 */
package com.jalvibex.library.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String sLogTag = JsonUtils.class.getSimpleName();

    private JsonUtils() { }

    /**
     * Any input other than a JSONObject or JSONArray, null included, gives null. The cast to V is
     * unchecked, so a wrong V only fails where a value is later used.
     */
    public static <V> HashMap<String, V> toMap(Object json) throws JSONException {
        return
            json instanceof JSONObject ?
                    convertJsonObjectToMap((JSONObject)json) :
                json instanceof JSONArray ?
                    convertJsonArrayToMap((JSONArray)json) :
                null;
    }

    private static <V> HashMap<String, V> convertJsonObjectToMap(final JSONObject jsonObject) throws JSONException {
        final HashMap<String, V> resultMap = new HashMap<String, V>(jsonObject.length());

        final Iterator<String> keysIterator = jsonObject.keys();

        while (keysIterator.hasNext()) {
            final String currentKey = keysIterator.next();

            // JSON nulls become Java null values in the map, not JSONObject.NULL.
            if (jsonObject.isNull(currentKey)) {
                resultMap.put(currentKey, null);
            } else {
                resultMap.put(currentKey, (V)jsonObject.get(currentKey));
            }
        }

        return resultMap;
    }

    private static <V> HashMap<String, V> convertJsonArrayToMap(final JSONArray jsonArray) throws JSONException {
        final HashMap<String, V> resultMap = new HashMap<String, V>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each item must be an array holding the key at index 0 and the value at index 1. A
            // repeated key keeps the later pair, so [["a",1],["a",2]] gives {a=2}.
            final JSONArray itemJson = jsonArray.getJSONArray(i);

            resultMap.put(itemJson.getString(0), (V) itemJson.get(1));
        }

        return resultMap;
    }

    public static String convertToString(final JSONObject jsonObject) {
        return jsonObject.toString();
    }

    public static JSONArray toJsonArray(final List<? extends JsonConvertible> values) {
        final JSONArray resultArray    = new JSONArray();

        // Keeps list order; a null element throws NullPointerException.
        for(int i = 0; i < values.size(); i++) {
            resultArray.put(values.get(i).toJsonObject());
        }

        return resultArray;
    }

    public static JSONObject toJsonObject(final Map<String, Object> map) throws JSONException {
        final JSONObject resultJson    = new JSONObject();

        for(final Map.Entry<String, Object> entry: map.entrySet()) {
            final String normalizedKey;

            // A null key is stored under the string form of JSONObject.NULL, so it can overwrite,
            // or be overwritten by, a real key with that text, depending on map iteration order.
            if (entry.getKey() == null) {
                normalizedKey = JSONObject.NULL.toString();
            } else {
                normalizedKey = entry.getKey();
            }

            final Object value = entry.getValue();

            resultJson.put(
                    normalizedKey,
                    value == null ?
                            JSONObject.NULL :
                        !isSupportedType(value) ?
                            value.toString() : value
            );
        }

        return resultJson;
    }

    public static boolean isSupportedType(final Object instance) {
        // Compares exact classes, so subclasses and types such as Float or Short are rejected. A
        // null argument throws NullPointerException here, which is why toJsonObject checks for
        // null first.
        final Class<?> aClass = instance.getClass();
        return
                instance == JSONObject.NULL
                        || aClass == JSONObject.class
                        || aClass == JSONArray.class
                        || aClass == String.class
                        || aClass == Boolean.class
                        || aClass == Integer.class
                        || aClass == Long.class
                        || aClass == Double.class;
    }


}
