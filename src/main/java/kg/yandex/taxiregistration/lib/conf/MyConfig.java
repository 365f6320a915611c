/*
 * Keeps the user's phone, messages and driver name as strings in one private preferences file. The
 * file is opened from MyApp._Instance on every call, so this class caches nothing. A missing
 * string reads as empty, never null. _Refresh lives only in memory, so it goes back to 0 when the
 * process starts again.
 */
package kg.yandex.taxiregistration.lib.conf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own settings, kept in the "my_config" preferences.
 */
public class MyConfig {

    private static final String CONF_NAME = "my_config";
    private static final String PHONE = "phone";
    private static final String DRIVER_NAME = "driver_name";
    private static final String TIME = "time";
    private static final String MESSAGE = "message";
    private static final String FINAL_MESSAGE = "final_message";

    /**
     * Time of the last drivers refresh from the server; 0 until the first one.
     */
    public static long _Refresh = 0;

    private static SharedPreferences sp() {
        return MyApp._Instance.getSharedPreferences(CONF_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String pKey) {
        return sp().getString(pKey, "");
    }

    private static void setString(String pKey, String pValue) {
        // commit() writes synchronously, so the value is already on disk when the setter returns.
        sp().edit().putString(pKey, pValue).commit();
    }

    public static String getPhone() {
        return getString(PHONE);
    }

    public static void setPhone(String pPhone) {
        setString(PHONE, pPhone);
    }

    public static String getDriverName() {
        return getString(DRIVER_NAME);
    }

    /**
     * Returns the current time when none was stored.
     */
    public static long getTime() {
        // The default is worked out on each call, so two reads with nothing stored give two
        // different times.
        return sp().getLong(TIME, System.currentTimeMillis());
    }

    public static String getMessage() {
        return getString(MESSAGE);
    }

    public static void setMessage(String pMessage) {
        setString(MESSAGE, pMessage);
    }

    public static String getFinalMessage() {
        return getString(FINAL_MESSAGE);
    }

    public static void setFinalMessage(String pMessage) {
        setString(FINAL_MESSAGE, pMessage);
    }
}
