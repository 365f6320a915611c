/*
 * Checks app rules that have no screen of their own, one test at a time in Robolectric. These
 * cover how MyHTTPClient judges a reply's meta block and which events it raises, and a toast
 * raised from a plain thread. They also cover MyVar defaults and phone settings per country,
 * reading chunked replies through a local JDK HttpServer, the phone mask, and the gallery's order.
 * The tests touch JVM-wide state: StandIn.start and the chunked-reply test both set the http.proxy
 * system properties, and MyVar values are static.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.network.MyError;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPRequest;
import kg.yandex.taxiregistration.lib.network.MyMultiPartParams;
import kg.yandex.taxiregistration.lib.utils.MyImageFinder;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;
import kg.yandex.taxiregistration.lib.view.adapter.GalleryImagesAdapter;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules the app rests on: MyHTTPClient's reply checks and error codes, replies without a Content-Length; MyVar defaults
 * and the phone per country; the phone mask; the gallery's newest-first order; an error reported from a background thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void httpClientChecksEveryReply() throws Exception {
        // Starting the server also sets the JVM's http proxy to it, so MyHTTPClient's ping reaches
        // the server whatever host it names.
        StandIn.start();
        List<String> events = new ArrayList<>();
        // Each event is recorded as "name data". Only RESPONSE_CODE and NEED_UPDATE are
        // subscribed, so events of other names never reach the list.
        MyEvent.registerReceiver(new EventReceiver<Object>() {
            @Override public void onEvent(String pName, Object pData) { events.add(pName + " " + pData); }
        }, "RESPONSE_CODE", "NEED_UPDATE");
        // Each row is a reply body and the expected outcome: the returned data, the thrown
        // MyError's "code message", or another exception's message. The rows run from a non-object
        // body, through a meta block missing status, code or message, to code 5, code 7 and a full
        // success. Code 7 is expected to give an empty string plus a NEED_UPDATE event.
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
                // For example, the code-5 row gives "5 Нет такой акции", built from _Code and the
                // message.
                got = e._Code + " " + e.getMessage();
            } catch (Exception e) {
                got = e.getMessage();
            }
            assertEquals(r[1], got);
        }
        // Events are compared only after the main looper has run, so events posted there are
        // counted. Only the code-5 row raises RESPONSE_CODE and only the code-7 row raises
        // NEED_UPDATE, with null data.
        AppRun.idle();
        assertEquals("[RESPONSE_CODE 5, NEED_UPDATE null]", events.toString());
    }

    @Test
    public void errorFromBackgroundWithoutActivity() throws Exception {
        // MyStandard.error is called with a null first argument on a thread other than the main
        // one. task.get waits for it and rethrows any failure wrapped in an ExecutionException, so
        // a throwing call fails the test.
        java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(() -> MyStandard.error(null, "Нет связи"), null);
        new Thread(task).start();
        task.get();
        // The toast is checked after the main looper runs, so a toast posted from the thread
        // counts.
        AppRun.idle();
        assertEquals("Нет связи", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVarDefaultsAndPhonePerCountry() {
        // Values never set read as their defaults. is_first_get_my_ads reads true through isTrue
        // while its int form is 0.
        assertEquals("0", MyVar.last_msg_id.get());
        assertEquals(0, MyVar.time_last_get_actions.getLong());
        assertTrue(MyVar.is_first_get_my_ads.isTrue());
        assertEquals(0, (int) MyVar.is_first_get_my_ads.getInt());
        MyVar.last_msg_id.set("15");
        MyVar.last_msg_id.set("");
        // Setting "" after "15" brings last_msg_id back to its default "0" instead of storing an
        // empty string.
        assertEquals("0", MyVar.last_msg_id.get());

        // Each row is a country code, its expected phone prefix and its mask; "ru" has neither, so
        // both read as "".
        String[][] countries = {{"kg", "996", "___-__-__-__"}, {"kz", "7", "___-___-__-__"}, {"uz", "998", "__-___-__-__"}, {"ru", "", ""}};
        for (String[] c : countries) {
            MyVar.country.set(c[0]);
            assertEquals(c[1], MyVar.country.getPhonePrefix());
            assertEquals(c[2], MyVar.country.getPhonePattern());
            // getPhonePrefix read through a key other than country gives "" whatever country is
            // set.
            assertEquals("", MyVar.last_msg_id.getPhonePrefix());
        }
        // The upper-case "KG" is expected to be refused, although "kg" is a country handled above.
        assertFalse(MyVar.countryIsOK("KG"));
    }

    /** A server may answer chunked, with no Content-Length: the reply, the multipart reply and an image are still read. */
    @Test
    public void repliesWithoutContentLengthAreRead() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below for the proxy
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler chooses the body by request: a path ending in "/get" gets "JPEG", a query
        // starting "mode=ping" gets a full success reply, and anything else gets "multipart".
        server.createContext("/", x -> {
            byte[] b = (x.getRequestURI().getPath().endsWith("/get") ? "JPEG" : x.getRequestURI().getQuery().startsWith("mode=ping")
                    ? "{\"meta\":{\"status\":\"SUCCESS\",\"code\":0,\"message\":\"OK\"},\"data\":{\"a\":1}}" : "multipart").getBytes("UTF-8");
            // A length of 0 makes the JDK server send the body chunked, with no Content-Length
            // header.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        // With the JVM proxy set to this server, the app's plain HTTP requests come here whatever
        // host they name, the image URL's host included.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            assertEquals("{\"a\":1}", MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.ping)));
            MyMultiPartParams params = new MyMultiPartParams();
            params.put("tel", "555");
            assertEquals("multipart", MyHTTPClient.create().cmdMultiPart(MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_ads).setParams(params)));
            // getImage returns raw bytes, which are decoded as UTF-8 here only to compare them
            // with "JPEG".
            assertEquals("JPEG", new String(MyHTTPRequest.create().getImage("http://203.0.113.10:2228/img20181206/get?project=taxi&id=1"), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    /** Typing goes digit by digit past the separators, also from a cursor on one; a paste of several digits is not merged. */
    @Test
    public void phoneMaskKeepsEveryTypedDigit() {
        EditText edit = phoneField();
        // "|": the user puts the cursor on the separator after "123" and goes on typing
        for (String d : "123|45678".split("")) {
            // split("") yields one-character strings, so each digit is inserted alone at the
            // cursor as typing would. "|" instead moves the cursor to index 9, the space right
            // after "(+996)123".
            if (d.equals("|")) edit.setSelection(9);
            else edit.getText().insert(edit.getSelectionStart(), d);
        }
        // The later digits "45678" are expected to go on past the space and the dash, leaving one
        // blank at the end.
        assertEquals("(+996)123 456-78_", edit.getText().toString());
        edit = phoneField();
        edit.getText().insert(edit.getSelectionStart(), "555");
        // A three-digit paste is not spread over the blanks: the field is expected to keep its
        // empty mask.
        assertEquals("(+996)___ ___-___", edit.getText().toString());
    }

    /**
     * Calls the focus listener directly with hasFocus true. Both cases rely on the field then
     * holding the "(+996)___ ___-___" mask with the cursor on the first blank, since the first
     * typed digit lands right after "(+996)".
     */
    private static EditText phoneField() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        MyViewUtils.setupEditTextPhone(edit);
        edit.getOnFocusChangeListener().onFocusChange(edit, true);
        return edit;
    }

    /** The gallery: camera and gallery items first, then the photos newest first, many of them taken in the same second. */
    @Test
    public void imageFinderListsSameTimePhotosNewestFirst() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The fixed seed gives the same times on every run. Each file gets one of three times a
        // second apart, so many share a second and the sort must cope with ties.
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            f.createNewFile();
            f.setLastModified(1_600_000_000_000L + random.nextInt(3) * 1000L);
        }
        List<GalleryImagesAdapter.AdapterHolder> all = MyImageFinder.findAll(null);
        // 202 is the 200 photos plus the camera and gallery items that lead the list.
        assertEquals(202, all.size());
        assertEquals(R.drawable.ic_menu_camera, (int) all.get(0).resourceID);
        assertEquals(R.drawable.ic_menu_gallery, (int) all.get(1).resourceID);
        // Starts at 3, so the first photo (index 2) is compared with the second; times may be
        // equal but must never rise.
        for (int i = 3; i < all.size(); i++) assertTrue(all.get(i - 1).file.lastModified() >= all.get(i).file.lastModified());
    }
}
