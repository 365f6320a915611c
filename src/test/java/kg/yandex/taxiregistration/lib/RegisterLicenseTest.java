/*
 * Drives registration method 2 in Robolectric, from opening OtherRegisterActivity through the
 * method-2 tile to the server's record of the driver. The action button must stay hidden until the
 * phone and both photos are given, and must then read as a send button. Pressing it must lead to
 * the "Данные приняты !" screen, and the driver must then appear in the state that StandIn.get
 * reads back.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Method 2: the phone and the two photos make 100 %, then the data is sent (reg). */
@RunWith(RobolectricTestRunner.class)
public class RegisterLicenseTest {
    @Test
    public void licenseAndTechPassportRegistration() throws Exception {
        Main3Activity main = DriverRun.method(R.id.linear_method_2);
        ActivityController<OtherRegisterActivity> controller = DriverRun.open(main, OtherRegisterActivity.class);
        OtherRegisterActivity activity = controller.get();
        Button action = activity.findViewById(R.id.button_action);
        // Nothing has been entered yet, so the send button is not even laid out.
        assertEquals(View.GONE, action.getVisibility());

        activity.findViewById(R.id.edit_phone).performClick();
        DriverRun.keypad("700556677");
        DriverRun.galleryPhoto(activity, activity.findViewById(R.id.img_driver_license));
        // The phone and one photo are not enough; the button appears only with the second photo.
        assertEquals(View.GONE, action.getVisibility());
        DriverRun.galleryPhoto(activity, activity.findViewById(R.id.img_tech_passport));
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Отправить данные\nв Яндекс", action.getText().toString());

        action.performClick();
        AppRun.waitFor(() -> AppRun.screen(activity).contains("Данные приняты !"));
        // The new driver is read at index 3 of the drivers array, so the state is expected to hold
        // three drivers before this run.
        JSONObject sent = new JSONObject(StandIn.get("state")).getJSONArray("drivers").getJSONObject(3);
        // The nine typed digits are stored with 996 in front, for example "996700556677", and with
        // method 2.
        assertEquals("996700556677 2", sent.getString("phone") + " " + sent.getInt("method"));
        JSONObject img = sent.getJSONObject("img");
        assertTrue(img.has("license") && img.has("tech_passport"));
    }
}
