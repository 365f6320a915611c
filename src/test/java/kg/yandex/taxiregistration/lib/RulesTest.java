package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.network.MyError;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules the jobs rest on: MyHTTPClient's reply checks and error codes; MyVar defaults and the phone per country. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void httpClientChecksEveryReply() throws Exception {
        StandIn.start();
        List<String> events = new ArrayList<>();
        MyEvent.registerReceiver(new EventReceiver<Object>() {
            @Override public void onEvent(String pName, Object pData) { events.add(pName + " " + pData); }
        }, "RESPONSE_CODE", "NEED_UPDATE");
        String[][] replies = {
                {"[]", "json Ошибка в ответе : []"},
                {"{}", "Ошибка в ответе {}"},
                {"{\"meta\":{}}", "Отсутствует статус ответа"},
                {"{\"meta\":{\"status\":\"SUCCESS\"}}", "Отсутствует код ответа"},
                {"{\"meta\":{\"status\":\"SUCCESS\",\"code\":0}}", "Отсутствует сообщение в ответе"},
                {"{\"meta\":{\"status\":\"ERROR\",\"code\":5,\"message\":\"Нет такой акции\"}}", "5 Нет такой акции"},
                {"{\"meta\":{\"status\":\"ERROR\",\"code\":7,\"message\":\"Требуется обновить приложение\"}}", ""},
                {"{\"meta\":{\"status\":\"SUCCESS\",\"code\":0,\"message\":\"OK\"},\"data\":{\"a\":1}}", "{\"a\":1}"},
        };
        for (String[] r : replies) {
            MessagesTest.setOnServer("raw_reply", org.json.JSONObject.quote(r[0]));
            String got;
            try {
                got = MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.ping));
            } catch (MyError e) {
                got = e._Code + " " + e.getMessage();
            } catch (Exception e) {
                got = e.getMessage();
            }
            assertEquals(r[1], got);
        }
        AppRun.idle();
        assertEquals("[RESPONSE_CODE 5, NEED_UPDATE null]", events.toString());
    }

    @Test
    public void errorFromBackgroundWithoutActivity() throws Exception {
        java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(() -> MyStandard.error(null, "Нет связи"), null);
        new Thread(task).start();
        task.get();
        AppRun.idle();
        assertEquals("Нет связи", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVarDefaultsAndPhonePerCountry() {
        assertEquals("0", MyVar.last_msg_id.get());
        assertEquals(0, MyVar.time_last_get_actions.getLong());
        assertTrue(MyVar.is_first_get_my_ads.isTrue());
        assertEquals(0, (int) MyVar.is_first_get_my_ads.getInt());
        MyVar.last_msg_id.set("15");
        MyVar.last_msg_id.set("");
        assertEquals("0", MyVar.last_msg_id.get());

        String[][] countries = {{"kg", "996", "___-__-__-__"}, {"kz", "7", "___-___-__-__"}, {"uz", "998", "__-___-__-__"}, {"ru", "", ""}};
        for (String[] c : countries) {
            MyVar.country.set(c[0]);
            assertEquals(c[1], MyVar.country.getPhonePrefix());
            assertEquals(c[2], MyVar.country.getPhonePattern());
            assertEquals("", MyVar.last_msg_id.getPhonePrefix());
        }
        assertFalse(MyVar.countryIsOK("KG"));
    }
}
