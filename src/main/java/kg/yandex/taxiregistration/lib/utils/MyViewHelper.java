/*
 * Converts a JSON array to a list of strings; a null array gives an empty list, never null.
 */
package kg.yandex.taxiregistration.lib.utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class MyViewHelper {

    /**
     * Each item as its string form, in order.
     */
    public static List<String> JSONArrayToList(JSONArray pArray) {
        List<String> vList = new ArrayList<>();
        if (pArray == null) return vList;
        for (int i = 0; i < pArray.length(); i++)
            vList.add(pArray.optString(i));
        return vList;
    }
}
