package kg.yandex.taxiregistration.lib;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;

import org.robolectric.shadows.ShadowDialog;

/** The user's part in the driver screens: a registered agent at the start, the phone keypad. */
public class DriverRun {
    public static final String AGENT = "(+996)700112233";

    /** The app started for a registered agent (kg), on the drivers screen. */
    public static Main3Activity drivers() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone(AGENT);
        Main3Activity activity = AppRun.start();
        activity.findViewById(R.id.frame_menu_create_driver).performClick();
        AppRun.idle();
        return activity;
    }

    /** Taps the keys of the open phone keypad dialog ("<" deletes), then OK. */
    public static void keypad(String pKeys) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup keys = dialog.findViewById(R.id.linear_digit_numbers);
        for (char c : pKeys.toCharArray())
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 3; j++) {
                    View key = ((ViewGroup) keys.getChildAt(i)).getChildAt(j);
                    if (((Button) key).getText().toString().equals("" + c)) key.performClick();
                }
        dialog.findViewById(R.id.button_ok).performClick();
        AppRun.idle();
    }
}
