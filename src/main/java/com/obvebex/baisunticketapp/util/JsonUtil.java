/*
 * Converts a JSON array of objects into a list of string-keyed maps, so list adapters can bind
 * each row by field name. Only each object's top-level keys are copied; values are not converted
 * any further.
 */
package com.obvebex.baisunticketapp.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    /**
     * Turns an array of JSON objects into rows for the list adapters, one map per object with its
     * fields as they came. A null array gives an empty list; entries that are not objects are
     * skipped.
     */
    public static List<Map<String, Object>> jsonArrayToList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            // Each object gets a new HashMap, so key order is not kept. Nested arrays or objects
            // stay as the org.json values that opt returns, and JSON nulls stay as JSONObject.NULL
            // rather than Java null.
            Map<String, Object> row = new HashMap<String, Object>();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, jo.opt(key));
            }
            list.add(row);
        }
        return list;
    }
}
