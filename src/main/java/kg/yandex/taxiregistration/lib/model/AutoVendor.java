/*
 * Builds a vehicle vendor from a JSON object holding a name and a models string. set returns null
 * when either is missing or empty, so callers can skip such entries, and toString shows the name.
 */
package kg.yandex.taxiregistration.lib.model;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class AutoVendor {

    public String name;
    public String models;

    public AutoVendor set(JSONObject pJSON) {
        Iterator<String> it = pJSON.keys();

        while (it.hasNext()) {
            String key = it.next();
            // Keys other than name and models are ignored.
            switch (key) {
                case "name":
                    this.name = pJSON.optString(key);
                    break;
                case "models":
                    this.models = pJSON.optString(key);
            }
        }

        if (TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.models)) {
            return null;
        }

        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
