/*
 * Tests the rules in MyOthersObject and the driver screens by setting the static _Current or
 * _Objects directly, without going through the UI. The completion percent is checked per method,
 * along with what the reg payload takes from the record, config and photo files, how delete and
 * restore treat entries, and the status texts shown for approved and rejected drivers. Photo files
 * count once they exist, so creating empty files with the expected names is enough to change the
 * results.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.adapter.OtherAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the driver screens rest on: the percent per method, the payload sent by reg, delete by id, the status texts. */
@RunWith(RobolectricTestRunner.class)
public class DriverRulesTest {
    @Test
    public void percentPerMethod() throws Exception {
        // method 1 over 14: a phone with "_" and the licence's end date do not count, services are left out
        MyOthersObject._Current = new JSONObject("{method:1,work:{id:'71'},name:'a',family:'b',patronymic:'c',phone:'(+996)7__',"
                + "license:{series:'x',date_end:'y'},car:{vendor:'v',model:'m'},services:{wifi:true}}");
        // 6 * 100 / 14 = 42.86, shown as 43; one more counted item gives 7 / 14 = 50.
        assertEquals(43, MyOthersObject.getPercent());   // 6 of 14
        // Photo files are matched by a name that includes the record's work id, here 71.
        MyFile.getFilePhoto("1001_driver_license71.jpg").createNewFile();
        assertEquals(50, MyOthersObject.getPercent());
        // method 2 over 3: the phone and both photos; the tech passport counts only here
        MyOthersObject._Current = new JSONObject("{method:2,work:{id:'72'},phone:'(+996)700111222'}");
        MyFile.getFilePhoto("1001_driver_license72.jpg").createNewFile();
        // Two of three gives 66.7, shown as 67; the tech passport file makes it 3 / 3 = 100.
        assertEquals(67, MyOthersObject.getPercent());
        MyFile.getFilePhoto("3001_tech_passport72.jpg").createNewFile();
        assertEquals(100, MyOthersObject.getPercent());
        // any other method is over 3 too, and the result is not capped
        MyOthersObject._Current = new JSONObject("{method:3,work:{id:'73'},name:'a',family:'b',patronymic:'c',phone:'996700111222'}");
        // Four counted items over 3 gives 133.
        assertEquals(133, MyOthersObject.getPercent());
    }

    @Test
    public void payloadForReg() throws Exception {
        MyConfig.setPhone(DriverRun.AGENT);
        // The record has no agent, so the payload takes the configured phone, AGENT.
        MyOthersObject._Current = new JSONObject("{method:1,work:{id:'81',REGISTERED:true},phone:'(+996)700111222'}");
        MyFile.getFilePhoto("2001_driver_passport_181.jpg").createNewFile();
        MyFile.getFilePhoto("3001_tech_passport81.jpg").createNewFile();
        JSONObject sent = new JSONObject(MyOthersObject.getObjectString());
        assertEquals("81 kg (+996)700112233", sent.getString("id") + " " + sent.getString("country") + " " + sent.getString("agent"));
        assertFalse(sent.has("work"));
        assertEquals("kg", MyVar.country.get());   // the default is stored back
        // The tech passport file exists too, but under method 1 only the passport photo goes into
        // img.
        assertEquals("[\"passport1\"]", sent.getJSONObject("img").names().toString());   // missing photos are left out
        assertTrue(MyOthersObject._Current.has("work"));   // the record itself is untouched

        MyVar.country.set("kz");
        // This record has its own agent, which wins over the configured phone; under method 2 the
        // tech passport file created above for id 81 is the only image sent.
        MyOthersObject._Current = new JSONObject("{method:2,work:{id:'81'},agent:'996555000009'}");
        sent = new JSONObject(MyOthersObject.getObjectString());
        assertEquals("kz 996555000009 [\"tech_passport\"]", sent.getString("country") + " " + sent.getString("agent") + " "
                + sent.getJSONObject("img").names());
    }

    @Test
    public void deleteById() throws Exception {
        MyOthersObject._Objects = new JSONArray("[{phone:'1',work:{id:'1'}},{phone:'2',work:{id:'2'}},{phone:'3',work:{id:'2'}}]");
        // Every entry whose work id is "2" goes, here two of them, so the phones left are "1" and
        // "3".
        MyOthersObject.delete(new JSONObject("{work:{id:'2'}}"));
        MyOthersObject.delete(new JSONObject("{phone:'1'}"));   // no work: nothing removed
        assertEquals("13", MyOthersObject._Objects.getJSONObject(0).getString("phone") + MyOthersObject._Objects.getJSONObject(1).getString("phone"));
        // The entry saved without a phone is dropped by restore, so the count stays at 2.
        MyOthersObject.addOne(2, null);   // saved without a phone, dropped on restore
        MyOthersObject.restore();
        assertEquals(2, MyOthersObject._Objects.length());
    }

    @Test
    public void registeredStatusTexts() throws Exception {
        Main3Activity main = DriverRun.drivers();
        // The drivers screen reloads 500 ms after it opens; 600 ms gets past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup list = main.findViewById(R.id.linear_drivers);
        // One header row plus three drivers.
        AppRun.waitFor(() -> list.getChildCount() == 4);

        // approved (2): a dialog, the final message, the countdown hidden
        list.getChildAt(1).performClick();
        OtherRegisterActivity approved = DriverRun.open(main, OtherRegisterActivity.class).get();
        AppRun.waitFor(() -> AppRun.screen(approved).contains("[dialog]\nОдобрено !\nПоздравляем !"));
        assertEquals("Одобрено !\nПоздравляем !", ((TextView) approved.findViewById(R.id.text_message)).getText().toString());
        assertEquals(View.GONE, approved.findViewById(R.id.text_registered).getVisibility());

        // rejected (3): the status with the server's message after a blank line
        list.getChildAt(2).performClick();
        OtherRegisterActivity rejected = DriverRun.open(main, OtherRegisterActivity.class).get();
        AppRun.waitFor(() -> AppRun.screen(rejected).contains("[dialog]\nВаш статус\nОтклонено\n\nНет фото прав"));
    }

    @Test
    public void storedFinalStatusShownWhenStatusFails() throws Exception {
        StandIn.start();
        // No AppRun.start here, so the static state is reset by hand before the activity is built.
        AppRun.reset();
        MyOthersObject._Current = new JSONObject("{method:1,phone:'996700000001',work:{id:'93',REGISTERED:true,FINAL_MESSAGE:'Одобрено !\\nПоздравляем !'}}");
        MessagesTest.setOnServer("raw_reply", JSONObject.quote("{\"meta\":{\"status\":\"ERROR\",\"code\":2,\"message\":\"Нет связи\"}}"));
        OtherRegisterActivity a = Robolectric.buildActivity(OtherRegisterActivity.class).setup().get();
        AppRun.waitFor(() -> AppRun.screen(a).contains("Нет связи"));
        assertEquals("Одобрено !\nПоздравляем !", ((TextView) a.findViewById(R.id.text_message)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.text_registered).getVisibility());
    }

    @Test
    public void recycledRowTakesItsOwnColour() throws Exception {
        OtherAdapter adapter = new OtherAdapter(Robolectric.buildActivity(Activity.class).setup().get(), 0,
                Arrays.asList(new JSONObject("{work:{REGISTERED:true}}"), new JSONObject("{phone:'1'}")));
        // Row 0 is registered; reusing its view for the unregistered row must set the background
        // colour back to 0, not keep row 0's colour.
        View row = adapter.getView(0, null, null);
        assertEquals(0, ((ColorDrawable) adapter.getView(1, row, null).getBackground()).getColor());
    }
}
