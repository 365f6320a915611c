/*
 * Formats phone numbers, with special handling of twelve-digit numbers starting with 996, and
 * opens the dialer for a number.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyTelephon {

    public static String _TempPhone;
    private static String _IMEI;

    /**
     * Cuts a number to nine digits: "996555123456" becomes "555123456", and "0555123456" also
     * becomes "555123456". Other lengths come back unchanged, and empty or null gives "".
     */
    public static String phoneTo9(String phone) {

        if (TextUtils.isEmpty(phone))
            return "";

        if (phone.length() == 12) {
            phone = phone.substring(3);//country code + 9 digits
        } else if (phone.length() == 10){
            phone = phone.substring(1);//leading 0 + 9 digits
        }

        return phone;
    }

    public static String normalizePhone(String phone) {

        if (TextUtils.isEmpty(phone))
            return "";

        // "996555123456" becomes "0555 12 34 56"; other numbers longer than ten characters without
        // a plus gain a leading plus.
        if (phone.startsWith("996") && phone.length() == 12) {
            phone = "0" + phone.substring(3, 6) + " " + phone.substring(6, 8) + " " + phone.substring(8, 10) + " " + phone.substring(10);
        } else if (phone.length() > 10 && !phone.startsWith("+")) {
            phone = "+" + phone;
        }

        return phone;
    }

    public static void dial(String phone) {

        // Opens the dialer with the number filled in, without calling; FLAG_ACTIVITY_NEW_TASK is
        // needed because the start comes from the application context, not an activity.
        MyApp._Instance.startActivity(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String clearNumbers(String phone) {
        //[^0-9] - all exclude numbers
        return phone.replaceAll("[^0-9]", "");
    }

    public static String clearNumbersWithPlus(String phone) {
        //[^0-9] - all exclude numbers
        return "+" + clearNumbers(phone);
    }
}
