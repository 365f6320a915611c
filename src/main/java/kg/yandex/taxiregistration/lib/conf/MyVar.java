/*
 * Enum of named string settings kept in the private SharedPreferences file my_conf under each
 * constant's name, with a static map as a read cache. A stored empty string counts as unset, so
 * get returns the constant's default. get and set both need MyApp._Instance to be assigned first.
 * The typed helpers parse get's result, and the country helpers map a country code to a dialing
 * prefix and an input mask.
 */
package kg.yandex.taxiregistration.lib.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum MyVar {

    country(""),

    time_last_get_actions("0"),

    saved_mode(""),

    last_current_id(""),

    is_first_get_my_ads("true"),

    saved_camera_file(""),

    is_intro_readed("false"),

    last_msg_id("0"),

    is_first_register1("true"),

    firebase_verification_id(""),

    ;

    /**
     * One cache shared by every constant and keyed by name(); set writes through to it.
     */
    static ConcurrentMap<String, String> _Map = new ConcurrentHashMap();

    private static final String	CONF_NAME = "my_conf";
    private final String 	default_str;

    MyVar(String default_str) {
        this.default_str	= default_str;
    }

    public void set (String value) {
        SharedPreferences sp = MyApp._Instance.getSharedPreferences(CONF_NAME , Context.MODE_PRIVATE);
        // commit writes synchronously, so the preference file is updated before the cache.
        sp.edit().putString (name(), value).commit();
        _Map.put(name(), value);
    }

    public String get() {
        String value = _Map.get(name());

        // An empty or missing cached value triggers a preference read; example: last_msg_id never
        // set reads "" and get returns its default "0".
        if (TextUtils.isEmpty(value)) {
            SharedPreferences sp = MyApp._Instance.getSharedPreferences(CONF_NAME, Context.MODE_PRIVATE);
            value = sp.getString(name(), "");
            _Map.put(name(), value);
        }

        return TextUtils.isEmpty(value) ? default_str : value;
    }

    public boolean isTrue() {
        return get().equals("true");
    }

    public long getLong() {
        try {
            String s = get();
            // A non-numeric value such as "abc" makes Long.valueOf throw, and 0 is returned.
            return TextUtils.isEmpty(s) ? 0 : Long.valueOf(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setBoolean(boolean b) {
        set(b ? "true" : "false");
    }

    public Integer getInt() {
        try {
            // An empty value also throws here, so saved_mode with its default "" gives 0.
            return Integer.parseInt(get());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isEmpty () {
        return TextUtils.isEmpty(get());
    }

    public String getPhonePrefix() {
        // Only the country constant has a prefix; any other constant or any unlisted code yields
        // "".
        if (this == country) {
            switch (get()) {
                case "kg":
                    return "996";
                case "kz":
                    return "7";
                case "uz":
                    return "998";
            }
        }

        return "";
    }

    public String getPhonePattern() {
        if (this == country) {
            switch (get()) {
                case "kg":
                    return "___-__-__-__";
                case "kz":
                    return "___-___-__-__";
                case "uz":
                    return "__-___-__-__";
            }
        }

        return "";
    }


    /**
     * Matching is exact and case-sensitive: "kg" passes and "KG" does not.
     */
    public static boolean countryIsOK(String countryCode) {
        switch (countryCode) {
            case "kg":
            case "kz":
            case "uz":
                return true;
        }

        return false;
    }

}
