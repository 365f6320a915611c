/*
 * Checks registration method 3, where choosing the tile opens a dialog that asks for the driver's
 * phone. OK with no number, and then OK with 700112233, must each leave an error on the phone
 * field; the second error refuses that number, which the last check shows to be the agent's own. A
 * third, valid number must close the dialog and bring up MainContentFragment. The number must then
 * be appended locally to MyOthersObject._Objects, and the server state must hold it next to the
 * agent's number.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.view.fragments2.MainContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Method 3 (kg): the SMS dialog refuses an incomplete number and the agent's own, then reg_sms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSmsTest {
    @Test
    public void smsRegistration() throws Exception {
        Main3Activity activity = DriverRun.method(R.id.linear_method_3);
        Dialog sms = ShadowDialog.getLatestDialog();
        TextView phone = sms.findViewById(R.id.text_phone);

        sms.findViewById(R.id.button_ok).performClick();
        // Pressing OK with no digits entered sets the "wrong number" error instead of sending
        // anything.
        assertEquals("Введите правильный номер !", phone.getError().toString());

        sms.findViewById(R.id.relative_phone).performClick();
        DriverRun.keypad("700112233");
        sms.findViewById(R.id.button_ok).performClick();
        assertEquals("Здесь нельзя регестрировать себя !", phone.getError().toString());

        sms.findViewById(R.id.relative_phone).performClick();
        // Nine '<' come before the new digits, one for each digit typed before; the next line
        // expects only the new number in the field.
        DriverRun.keypad("<<<<<<<<<700445566");
        assertEquals("(+996)700445566", phone.getText().toString());
        sms.findViewById(R.id.button_ok).performClick();
        AppRun.waitFor(() -> !sms.isShowing());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof MainContentFragment);
        // The last element of the static _Objects array is taken as the one just added. It keeps
        // the display form with "(+996)", while the server gets the bare "996…" number.
        org.json.JSONObject added = MyOthersObject._Objects.getJSONObject(MyOthersObject._Objects.length() - 1);
        assertEquals("(+996)700445566 3", added.getString("phone") + " " + added.getInt("method"));
        org.json.JSONArray drivers = new org.json.JSONObject(StandIn.get("state")).getJSONArray("drivers");
        // The driver is expected at index 3 of the server's drivers, with the agent's number (the
        // one refused earlier) in its agent field.
        assertEquals("996700445566 996700112233 3", drivers.getJSONObject(3).getString("phone") + " "
                + drivers.getJSONObject(3).getString("agent") + " " + drivers.getJSONObject(3).getInt("method"));
    }
}
