/*
 * Walks a parsed JSON tree depth-first; the object and array overloads call each other for nested
 * values.
 */
package kg.yandex.taxiregistration.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyJSONUtils {

    /**
     * Removes JSON-null values in place, in nested objects and arrays too, so opt*(key, default)
     * gives the default for them.
     */
    public static void normalizeAll(JSONObject pObj) {
        if (pObj == null) return;
        // Keys are collected and removed after the loop, because removing from the object while
        // its keys() iterator is open could break the iteration.
        List<String> vNullKeys = new ArrayList<>();
        Iterator<String> vKeys = pObj.keys();
        while (vKeys.hasNext()) {
            String vKey = vKeys.next();
            // Example: {"a":null,"b":{"c":null,"d":1},"e":[null,2]} becomes {"b":{"d":1},"e":[2]}.
            Object vValue = pObj.opt(vKey);
            if (vValue == null || vValue == JSONObject.NULL)
                vNullKeys.add(vKey);
            else if (vValue instanceof JSONObject)
                normalizeAll((JSONObject) vValue);
            else if (vValue instanceof JSONArray)
                normalizeAll((JSONArray) vValue);
        }
        for (String vKey : vNullKeys)
            pObj.remove(vKey);
    }

    private static void normalizeAll(JSONArray pArray) {
        // Null items are removed from the end backwards, so the indexes still to visit stay valid.
        for (int i = pArray.length() - 1; i >= 0; i--) {
            // An array that held only nulls ends up empty; it is not removed from its parent.
            Object vValue = pArray.opt(i);
            if (vValue == null || vValue == JSONObject.NULL)
                pArray.remove(i);
            else if (vValue instanceof JSONObject)
                normalizeAll((JSONObject) vValue);
            else if (vValue instanceof JSONArray)
                normalizeAll((JSONArray) vValue);
        }
    }
}
