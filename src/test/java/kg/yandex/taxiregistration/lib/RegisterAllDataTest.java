/*
 * Registers a driver by method 1. It fills three pages until the progress reaches 100 % and the
 * button becomes the send button, then sends and checks what StandIn stored. It then reopens the
 * entry as a registered driver to check the countdown and the status check. Finally it changes the
 * phone to one already taken, which the server answers with code 103, and the entry is removed. A
 * second test checks that a registered entry without a method also reopens at the first page.
 * pickDate drives a date picker dialog to a chosen date.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Method 1, all three pages filled to 100 %, sent (reg); the registered view; a taken phone (103). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAllDataTest {
    @Test
    public void allDataRegistration() throws Exception {
        Main3Activity main = DriverRun.method(R.id.linear_method_1);
        ActivityController<OtherRegisterActivity> controller = DriverRun.open(main, OtherRegisterActivity.class);
        OtherRegisterActivity activity = controller.get();
        Button action = activity.findViewById(R.id.button_action);
        TextView percent = activity.findViewById(R.id.text_percent);
        assertEquals("Далее >", action.getText().toString());

        // page 1
        ((EditText) activity.findViewById(R.id.edit_family)).setText("Сидоров");
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Сидор");
        ((EditText) activity.findViewById(R.id.edit_patronymic)).setText("Сидорович");
        activity.findViewById(R.id.edit_phone).performClick();
        DriverRun.keypad("700778899");
        DriverRun.galleryPhoto(activity, activity.findViewById(R.id.img_driver_license));
        // 6 / 14 = 0.4286, shown as 43, so the percentage is rounded, not truncated.
        assertEquals("43%", percent.getText().toString());   // 6 of 14: the category has its default
        action.performClick();
        AppRun.idle();

        // page 2: series, number, dates from the pickers
        ((EditText) activity.findViewById(R.id.edit_series)).setText("AB");
        ((EditText) activity.findViewById(R.id.edit_number)).setText("123456");
        // DatePicker months count from 0, so 4 here is May.
        pickDate(activity.findViewById(R.id.edit_date_issue), 2015, 4, 20);
        pickDate(activity.findViewById(R.id.edit_date_end), 2025, 4, 20);
        action.performClick();
        AppRun.idle();

        // page 3: vendor and model from auto_models.json, year, colour, number, a check box
        activity.findViewById(R.id.edit_vendor).performClick();
        // The first click picks the first vendor, and the same dialog call then gives the model
        // list, whose first item is also picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        activity.findViewById(R.id.edit_year).performClick();
        // Picks the sixth year in the list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(5);
        ((EditText) activity.findViewById(R.id.edit_color)).setText("Белый");
        ((EditText) activity.findViewById(R.id.edit_gos_nomer)).setText("01KG123ABC");
        ((CheckBox) activity.findViewById(R.id.checkbox_wifi)).setChecked(true);
        AppRun.idle();
        assertTrue(AppRun.screen(activity), AppRun.screen(activity).contains("100%"));
        // On the last page at 100 % the button turns into the send button.
        assertEquals("Отправить данные\nв Яндекс", action.getText().toString());

        action.performClick();
        AppRun.waitFor(() -> AppRun.screen(activity).contains("Данные приняты !"));
        // The new driver is expected as the fourth entry, index 3, of StandIn's drivers array.
        JSONObject sent = new JSONObject(StandIn.get("state")).getJSONArray("drivers").getJSONObject(3);
        // The phone reaches the server as digits only, without the bracketed prefix.
        assertEquals("996700778899 Сидоров Toyota Camry true", sent.getString("phone") + " " + sent.getString("family") + " "
                + sent.getJSONObject("car").getString("vendor") + " " + sent.getJSONObject("car").getString("model") + " "
                + sent.getJSONObject("services").getBoolean("wifi"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(activity.isFinishing());
        // Returns to main, where row 4 of linear_drivers is the new entry with status "Обработка".
        DriverRun.close(controller, main);
        ViewGroup list = main.findViewById(R.id.linear_drivers);
        assertEquals("Обработка", DriversTest.status(list, 4));

        // the registered view: countdown from 48 h, the status from the server, "Проверить статус"
        list.getChildAt(4).performClick();
        controller = DriverRun.open(main, OtherRegisterActivity.class);
        OtherRegisterActivity registered = controller.get();
        // The status line fills in only after the server answers, so the test waits for it.
        AppRun.waitFor(() -> ((TextView) registered.findViewById(R.id.text_message)).getText().toString().equals("Ожидайте...\nОбработка"));
        assertEquals("Телефон водителя\n(+996)700778899", ((TextView) registered.findViewById(R.id.text_phone)).getText().toString());
        // The countdown starts at 48 hours, so just after sending it reads 47 h 59 min.
        assertTrue(((TextView) registered.findViewById(R.id.text_registered)).getText().toString().startsWith("Рассмотрение в течении : 47час. 59мин."));
        Button check = registered.findViewById(R.id.button_action);
        assertEquals("Проверить статус", check.getText().toString());
        check.performClick();
        // The status check opens a dialog; "[dialog]" in the screen text marks the dialog's part.
        AppRun.waitFor(() -> AppRun.screen(registered).contains("[dialog]\nОжидайте...\nОбработка"));
        ShadowDialog.getLatestDialog().dismiss();

        // "Изменить": the pages again; a phone already registered gets code 103, which removes the entry
        registered.findViewById(R.id.button_change).performClick();
        // Advances the main looper by 200 ms so the delayed tasks posted by the change click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        registered.findViewById(R.id.edit_phone).performClick();
        // Nine "<" presses erase the nine stored digits before the new number is typed.
        DriverRun.keypad("<<<<<<<<<700000001");
        // check is the same button_action, which now carries the send label again.
        assertEquals("Отправить данные\nв Яндекс", check.getText().toString());
        check.performClick();
        AppRun.waitFor(() -> AppRun.screen(registered).contains("Водитель с таким номером уже зарегистрирован"));
        // After code 103 the entry is gone and three objects remain.
        assertEquals(3, MyOthersObject._Objects.length());
    }

    @Test
    public void changeOfEntryWithoutMethod() throws Exception {
        StandIn.start();
        AppRun.reset();
        // a registered driver the server lists without a method
        MyOthersObject._Current = new JSONObject("{phone:'996700000006',work:{id:'94',REGISTERED:true}}");
        OtherRegisterActivity activity = Robolectric.buildActivity(OtherRegisterActivity.class).setup().get();
        activity.findViewById(R.id.button_change).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Even without a method, the change starts at the first page, so the button reads "Далее
        // >".
        assertEquals("Далее >", ((Button) activity.findViewById(R.id.button_action)).getText().toString());
    }

    static void pickDate(TextView pField, int pYear, int pMonth, int pDay) {
        pField.performClick();
        // The latest dialog must be the DatePickerDialog the click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(pYear, pMonth, pDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }
}
