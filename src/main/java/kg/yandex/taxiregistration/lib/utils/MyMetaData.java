/*
 * Reads values from the app's manifest meta-data through the global application instance. It falls
 * back to the caller's default when the package info cannot be found, the bundle is absent or the
 * key is missing.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyMetaData {

    public static Boolean getMetaData(String name, Boolean default_value) {

        ApplicationInfo ai;
        try {
            ai = MyApp._Instance.getPackageManager().getApplicationInfo(MyApp._Instance.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return default_value;
        }
        // An app with no meta-data entries gets a null bundle, so this check avoids a
        // NullPointerException.
        if (ai.metaData == null)
            return default_value;

        return ai.metaData.getBoolean(name, default_value);
    }

    public static String getMetaData(String name, String default_value) {

        ApplicationInfo ai;
        try {
            ai = MyApp._Instance.getPackageManager().getApplicationInfo(MyApp._Instance.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return default_value;
        }
        // Bundle.getString returns the default both for a missing key and for a key mapped to
        // null.
        if (ai.metaData != null)
            default_value = ai.metaData.getString(name, default_value);

        return default_value;
    }
}
