/*
 * Logs in as a user with three ads on StandIn and opens "my ads" from the drawer. It checks each
 * ad's texts and server status, edits one and returns, deletes the rejected one, and starts a new
 * ad. Each step changes fragments, so after each click it idles or polls, and looks up the list
 * view again once the screen has been rebuilt. yes accepts the latest confirmation dialog.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.view.fragments2.MyAdsAddFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My ads from the drawer with the server's statuses; edit, delete and new. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {
    @Test
    public void myAdsShowStatusesEditDeleteNew() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("996555000006");  // seed.json holds three ads of this user
        Main3Activity activity = AppRun.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        AppRun.idle();
        ListView nav = activity.findViewById(R.id.list_navigation);
        // ListView.performItemClick takes a child view as well as the position; position 0 is the
        // "my ads" entry.
        nav.performItemClick(nav.getChildAt(0), 0, 0);
        AppRun.idle();
        ListView list = activity.findViewById(R.id.list);
        // The ads come from the server, so the test waits for all three rows.
        AppRun.waitFor(() -> list.getCount() == 3);
        String screen = AppRun.screen(activity);
        // AppRun.screen gives the visible texts one per line, so the expected block fixes the
        // order of the fields; the screen text is also the failure message.
        assertTrue(screen, screen.contains("Мои объявления\nТовар\nШины R15\nKGS 9000.0\nЛетние шины, 4 шт.\nНе обработано\n0555 00 00 06\n")
                && screen.contains("Аренда гаража") && screen.contains("Одобрено"));
        // The third row's texts appear in the screen only after setSelection scrolls it into view.
        list.setSelection(2);
        AppRun.idle();
        assertTrue(AppRun.screen(activity).contains("Ремонт телефонов\nKGS 500.0\nЗамена экранов.\nОтклонено : Не по теме\n"));

        // The position argument, 1, chooses the garage ad; the form must show its fields in this
        // order.
        list.performItemClick(list.getChildAt(0), 1, 1);  // edit
        AppRun.idle();
        screen = AppRun.screen(activity);
        assertTrue(screen, screen.contains("Вид *\nУслуги\nНазвание *\nАренда гаража\nЦена *\n3000.0\nKGS\nАдрес *\nБишкек\nОписание *\nГараж у дома"));
        // Leaving the form asks for confirmation. Accepting rebuilds the list, so the test fetches
        // a new ListView rather than keeping the old one.
        activity.findViewById(R.id.button_back).performClick();
        yes();
        ListView list2 = activity.findViewById(R.id.list);
        AppRun.waitFor(() -> list2.getCount() == 3);

        // Calls the long-click listener directly with position 2, the rejected ad, because no view
        // is needed.
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 2, 2);  // delete the rejected one
        assertTrue(AppRun.screen(activity).contains("Удалить объявление?"));
        yes();
        AppRun.waitFor(() -> list2.getCount() == 2);
        // Checks both sides after the delete: StandIn no longer holds the ad, and the app's
        // MyModel.ADS holds two.
        assertFalse(StandIn.get("state").contains("Ремонт телефонов"));
        assertEquals(2, ((java.util.List<?>) kg.yandex.taxiregistration.lib.model.MyModel.ADS.get()).size());

        // The plus button opens the add form with the section popup; a null Ad._Current means a
        // new ad, not an edit.
        activity.findViewById(R.id.img_plus).performClick();  // new
        AppRun.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof MyAdsAddFragment);
        assertTrue(AppRun.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .startsWith("Выберите раздел\nПлачу вознаграждение за привезённого клиента\n"));
        assertEquals(null, Ad._Current);
    }

    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }
}
