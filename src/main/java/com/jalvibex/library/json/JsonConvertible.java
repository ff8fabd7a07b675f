/*
 * Contract for objects that can render themselves as an org.json JSONObject.
 */
package com.jalvibex.library.json;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJsonObject();
}
