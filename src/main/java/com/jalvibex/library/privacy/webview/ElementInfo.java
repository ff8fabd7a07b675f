/*
 * Holds one element's type and screen rectangle and converts it to and from JSON, using the keys
 * "type" and "rect", with left, right, top and bottom inside "rect". Parse failures are logged and
 * turned into null rather than thrown, both for a single object and for an array string.
 */
package com.jalvibex.library.privacy.webview;

import android.graphics.Rect;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementInfo implements JsonConvertible {
    private static final String sLogTag = ElementInfo.class.getSimpleName();

    /**
     * Both fields may be null. A null rect writes no "rect" key, and a null type is skipped by
     * putOpt.
     */
    public Rect rect;
    public String type;

    @Override
    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("type", type);
            if (rect != null) {
                JSONObject rectJson = new JSONObject();
                rectJson.put("left", rect.left);
                rectJson.put("right", rect.right);
                rectJson.put("top", rect.top);
                rectJson.put("bottom", rect.bottom);
                result.put("rect", rectJson);
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "Failed to convert to json.", e, Scope.Generation);
        }
        return result;
    }

    static public ElementInfo fromJsonObject(JSONObject jsonObject) {
        ElementInfo result = null;
        try {
            result = new ElementInfo();
            // A missing key leaves its field null. A present rect must hold all four integers, or
            // the whole element is rejected.
            if (jsonObject.has("type")) {
                result.type = jsonObject.getString("type");
            }
            if (jsonObject.has("rect")) {
                result.rect = new Rect();
                JSONObject jsonRect = jsonObject.getJSONObject("rect");
                result.rect.left = jsonRect.getInt("left");
                result.rect.right = jsonRect.getInt("right");
                result.rect.top = jsonRect.getInt("top");
                result.rect.bottom = jsonRect.getInt("bottom");
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "Failed to parse json for: " + jsonObject.toString(), e, Scope.Generation);
            // Any parse error yields null rather than a partly filled object.
            result = null;
        }
        return result;
    }

    static public ElementInfo[] fromJsonStringToArray(String json) {
        ElementInfo[] result = null;
        try {
            if (json == null) {
                return null;
            }
            JSONArray jsonArray = new JSONArray(json);
            result = new ElementInfo[jsonArray.length()];
            // A bad element only leaves a null in its own slot, because fromJsonObject catches its
            // own errors. A non-object entry or malformed array text makes the whole result null.
            for (int i = 0; i < result.length; ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                result[i] = ElementInfo.fromJsonObject(object);
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "Failed to parse json for: " + json, e, Scope.Generation);
            result = null;
        }
        return result;
    }
}
