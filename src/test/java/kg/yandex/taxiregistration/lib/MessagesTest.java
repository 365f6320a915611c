/*
 * Checks how the app handles what its ping brings back from StandIn. New messages become a single
 * notification, and MyVar.last_msg_id advances to the highest id. A min_version above the app's
 * own brings an update dialog whose OK opens the store page. setOnServer writes one key through
 * StandIn's admin endpoint, and both tests start through MainMenuTest.startRegistered.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URLEncoder;

import kg.yandex.taxiregistration.lib.conf.MyVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Server messages by the ping; update required. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The value is URL-encoded because it is JSON.
     */
    static void setOnServer(String pKey, String pJson) throws Exception {
        StandIn.get("admin/set?key=" + pKey + "&value=" + URLEncoder.encode(pJson, "UTF-8"));
    }

    @Test
    public void pingNotifiesNewMessagesAndKeepsHighestId() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        // With 1 as the last seen id, messages 3 and 2 are new and 1 is not.
        MyVar.last_msg_id.set("1");
        setOnServer("messages", "[{\"id\":3,\"text\":\"Третье\"},{\"id\":2,\"text\":\"Второе\"},{\"id\":1,\"text\":\"Старое\"}]");
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop polls on the wall clock with sleeps rather than idling the looper. It ends when
        // a notification exists and last_msg_id reads "3", and fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(nm).size() == 0 || !MyVar.last_msg_id.get().equals("3")) {
            assertTrue("no ping within 20 s", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // The test expects one notification, id 1, carrying the text of message 2, while the
        // stored id is 3.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Такси № 1 информирует", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Второе", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void code99AsksForUpdateAndOpensStore() throws Exception {
        StandIn.start();
        // Sets 9999 so the dialog appears; the finally block writes 1100 back even when the test
        // fails, so later tests sharing StandIn are not blocked.
        setOnServer("min_version", "9999");
        AlertDialog[] update = {null};
        try {
            Main3Activity a = MainMenuTest.startRegistered();
            // Scans every shown dialog for the update text because other dialogs may be showing as
            // well; the one-slot array lets the lambda hand back the match.
            AppRun.waitFor(() -> {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                    if (d.isShowing() && "Необходим апдейт ! Выполнить сейчас ?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                        update[0] = (AlertDialog) d;
                return update[0] != null;
            });
            update[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            assertEquals("market://details?id=kg.yandex.taxiregistration", shadowOf(a).getNextStartedActivity().getDataString());
        } finally {
            setOnServer("min_version", "1100");
        }
    }
}
