/*
 * Loads text assets bundled with the app and turns the car-vendor asset into AutoVendor objects.
 * get_AutoVendors reads "auto_models.json" through readAsset, parses it as a JSON array and lets
 * each AutoVendor fill itself from one element. Both methods open assets through MyApp._Instance,
 * so it must already be set.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.model.AutoVendor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAssets {
    private final static String TAG = MyAssets.class.getCanonicalName();

    public final static String STATUSES_MODIFIERS = "statuses_modifiers.json";

    /**
     * Returns null, not an empty list, when the text isn't a valid JSON array, so one bad element
     * discards the whole list. Elements for which set returns null are skipped.
     */
    public static List<AutoVendor> get_AutoVendors() {
        String json = readAsset("auto_models.json");
        List<AutoVendor> lRet = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AutoVendor vendor = new AutoVendor().set(jsonObject);
                if (vendor != null) {
                    lRet.add(vendor);
                }
            }
        } catch (JSONException ignored) {
            return null;
        }
        return lRet;
    }

    /**
     * Lines are joined without their line breaks, which is harmless for JSON but merges lines of
     * other text. Any IOException, including a missing asset, is logged and yields an empty
     * string.
     */
    public static String readAsset(String name) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = MyApp._Instance.getAssets().open(name);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException pE) {
            Log.d(TAG, "" + pE.getMessage());
            return "";
        }
        return buf.toString();
    }
}
