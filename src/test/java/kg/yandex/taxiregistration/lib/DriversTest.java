package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.fragments2.RegisterTypeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The agent's drivers from the stand-in (seed: agent 996700112233), their commissions, statuses and actions. */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {
    @Test
    public void driversListRefreshCallDeleteAdd() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone(DriverRun.AGENT);
        Main3Activity activity = AppRun.start();
        activity.findViewById(R.id.frame_menu_create_driver).performClick();
        AppRun.idle();
        ViewGroup list = activity.findViewById(R.id.linear_drivers);
        // Before the refresh only the header is shown.
        assertEquals(1, list.getChildCount());   // header only: nothing stored yet

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the automatic refresh
        // The list arrives first and the rejected status is asked for separately afterwards, so
        // the wait covers both.
        AppRun.waitFor(() -> list.getChildCount() == 4 && status(list, 2).startsWith("Отклонено"));
        assertEquals("Иванов", line(list, 1, R.id.text_item_name, 1));
        assertEquals("111.10 12.35 Одобрено", text(list, 1, R.id.text_item_percent) + " " + text(list, 1, R.id.text_item_summ) + " " + status(list, 1));
        // The rejected status carries the server's message after a blank line.
        assertEquals("Отклонено\n\nНет фото прав", status(list, 2));   // status 3 is asked from the server
        assertEquals("Я, 996700112233\nагент: 996555000009", text(list, 3, R.id.text_item_name));
        assertEquals("6.30 0.70 Рассмотрение", text(list, 3, R.id.text_item_percent) + " " + text(list, 3, R.id.text_item_summ) + " " + status(list, 3));
        assertEquals(" 15.10", ((TextView) activity.findViewById(R.id.text_drivers_sum_to_hand)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.text_number_drivers)).getText().toString());

        // long press on someone else's row: only "call the agent"
        list.getChildAt(3).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu.getListView()).performItemClick(0);
        AppRun.idle();
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The dial URI keeps the spaces of the formatted number.
        assertEquals("tel:0555 00 00 09", dial.getData().toString());

        // long press on an own driver → delete → confirm
        list.getChildAt(2).performLongClick();
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Удалить водителя", menu.getListView().getAdapter().getItem(1));
        shadowOf(menu.getListView()).performItemClick(1);
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertFalse(StandIn.get("state").contains("996700000002"));

        // the refresh button: used once per visit, list from the server again
        activity.findViewById(R.id.button_refresh).performClick();
        // The button hides as soon as it is tapped, so it works once per visit.
        assertEquals(View.GONE, activity.findViewById(R.id.button_refresh).getVisibility());
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The server list agrees with the delete, so the count stays 3.
        assertEquals(3, list.getChildCount());

        // back to MAIN and in again: within 2 minutes the list comes from local data
        activity.findViewById(R.id.button_back).performClick();
        AppRun.idle();
        activity.findViewById(R.id.frame_menu_create_driver).performClick();
        // The same 600 ms as the first visit; this time the rows come from local data, so no
        // server wait is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup local = activity.findViewById(R.id.linear_drivers);
        assertEquals(3, local.getChildCount());
        assertEquals("Одобрено", status(local, 1));

        // tap an own registered driver → the registration screen
        local.getChildAt(1).performClick();
        // Tapping a registered own driver starts the registration screen.
        assertEquals(OtherRegisterActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Q&A
        activity.findViewById(R.id.text_q_and_a).performClick();
        assertTrue(AppRun.screen(activity).contains("Вопросы и ответы"));
        ShadowDialog.getLatestDialog().dismiss();

        // add → the choice of method
        activity.findViewById(R.id.button_driver_add).performClick();
        AppRun.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof RegisterTypeFragment);
    }

    static String text(ViewGroup pList, int pRow, int pId) {
        return ((TextView) pList.getChildAt(pRow).findViewById(pId)).getText().toString();
    }

    static String line(ViewGroup pList, int pRow, int pId, int pLine) {
        return text(pList, pRow, pId).split("\n")[pLine];
    }

    static String status(ViewGroup pList, int pRow) {
        return text(pList, pRow, R.id.text_item_status);
    }
}
