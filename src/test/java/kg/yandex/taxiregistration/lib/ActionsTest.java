package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import kg.yandex.taxiregistration.lib.conf.MyVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J5 promotions: the list, taking part in one, the help dialog; the 30-minute cache of the list. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    static ListView openActions(Main3Activity pActivity) {
        pActivity.findViewById(R.id.frame_menu_actions).performClick();
        MainMenuTest.screen(pActivity);
        ListView list = pActivity.findViewById(R.id.list);
        AppRun.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void takePartInPromotionAndReadHelp() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        ListView list = openActions(a);
        String screen = AppRun.screen(a);
        assertTrue(screen, screen.contains("Акция №101\nдействует до 31.12.2030\nВыполните 50 заказов"));

        list.getChildAt(0).findViewById(R.id.button_accept).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRun.screen(a).contains("Принять участие в акции №101 ?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        AppRun.waitFor(() -> AppRun.screen(a).contains("Вы участвуете с " + today));
        assertTrue(StandIn.get("state").contains("\"996555123456\": {\"1\": \"" + today + "\"}"));

        a.findViewById(R.id.img_help).performClick();
        assertTrue(AppRun.screen(a).contains("Вопросы и ответы"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listIsServedFromCacheForThirtyMinutes() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        Object first = openActions(a).getAdapter().getItem(0);
        long[] agesAndFetched = {29, 0, 31, 1, -1, 1};
        for (int i = 0; i < agesAndFetched.length; i += 2) {
            MyVar.time_last_get_actions.set(System.currentTimeMillis() - agesAndFetched[i] * 60000 + "");
            a.findViewById(R.id.text_back).performClick();
            MainMenuTest.screen(a);
            Object now = openActions(a).getAdapter().getItem(0);
            if (agesAndFetched[i + 1] == 1) assertNotSame(first, now); else assertSame(first, now);
            first = now;
        }
    }
}
