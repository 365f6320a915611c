package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The ads board pages, searches, filters by bonus tab and group, and shows an ad's details. */
@RunWith(RobolectricTestRunner.class)
public class AdsBoardTest {
    @Test
    public void boardPagesSearchesFiltersAndShowsDetails() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("996555123456");
        Main3Activity activity = AppRun.start();
        // 30 more "За клиента" ads from another user (32 in that tab), the first with a photo and group СТО
        String img = MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.add_img)
                .setBody(DriverRun.jpeg(new File(activity.getCacheDir(), "tow.jpg"), android.graphics.Color.GRAY)));
        // The phone ends in i % 10 and the price is i, so ad 1 gets "0700 11 22 31" and price 1,
        // which the details dialog shows later as that number and "KGS 1.0"; only ad 1 gets the
        // group and the uploaded photo.
        for (int i = 1; i <= 30; i++)
            MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.ad_publish)
                    .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, "996700000000"))
                    .setBody("{\"type\":\"Услуги\",\"name\":\"Эвакуатор " + i + "\",\"phone\":\"0700 11 22 3" + i % 10 + "\",\"price\":" + i
                            + ",\"bonus_type\":1,\"bonus_value\":50" + (i == 1 ? ",\"ads_group\":\"4\",\"images\":[\"" + img + "\"]" : "") + "}"));

        activity.findViewById(R.id.frame_menu_ads).performClick();
        AppRun.idle();
        ListView list = activity.findViewById(R.id.list);
        // Thirty rows while the tab holds 32 ads shows that the first request brought one page of
        // 30, not everything.
        AppRun.waitFor(() -> list.getCount() == 30);
        String screen = AppRun.screen(activity);
        assertTrue(screen, screen.contains("30 вариантов") && screen.contains("Эвакуатор 30") && screen.contains("Автомойки")
                && screen.contains("Здесь объявления для водителей"));
        list.setSelection(29);  // the last row of a full page shows: the next page loads
        // Showing row 29 asks for the next page, which brings the remaining 2, so 30 + 2 = 32.
        AppRun.waitFor(() -> list.getCount() == 32);
        assertTrue(AppRun.screen(activity).contains("32 вариантов"));

        activity.findViewById(R.id.button_search).performClick();
        EditText search = activity.findViewById(R.id.edit_search);
        // The one-letter text is typed first, so the single matching row proves the results shown
        // belong to the final text, not to an earlier request for "к".
        search.setText("к");
        search.setText("колодки");
        // Advancing the main looper by a second runs any work the text changes scheduled with a
        // delay, before the wait starts polling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.waitFor(() -> list.getCount() == 1);
        assertTrue(AppRun.screen(activity).contains("Колодки тормозные"));
        activity.findViewById(R.id.button_search).performClick();  // hides and clears the search
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the search is cleared the list starts again from the first page, so the count is
        // back to 30, not 32.
        AppRun.waitFor(() -> list.getCount() == 30);

        activity.findViewById(R.id.text_bonus_type_2).performClick();
        AppRun.waitFor(() -> list.getCount() == 2);
        assertTrue(AppRun.screen(activity).contains("Водителю скидка 15 %"));
        activity.findViewById(R.id.text_bonus_type_0).performClick();
        AppRun.waitFor(() -> list.getCount() == 3);
        assertEquals("Газ пропан", ((kg.yandex.taxiregistration.lib.model.Ad) list.getItemAtPosition(2)).name);
        activity.findViewById(R.id.text_bonus_type_1).performClick();
        AppRun.waitFor(() -> list.getCount() == 30);
        View groupSto = ((ViewGroup) activity.findViewById(R.id.linear_groups)).getChildAt(3).findViewById(R.id.text_ad_group);
        groupSto.performClick();
        AppRun.waitFor(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);  // Эвакуатор 1's row, with its photo
        ImageView rowPhoto = row.findViewById(R.id.img_1);
        AppRun.waitFor(() -> rowPhoto.getDrawable() != null);
        // Passing the photo row back as convertView for a row without photos checks that the
        // recycled ImageView is emptied, not left showing the other ad's photo.
        list.getAdapter().getView(1, row, list);  // the row scrolled off comes back for an ad without photos
        assertNull(rowPhoto.getDrawable());
        assertEquals("Диагностика ходовой", ((kg.yandex.taxiregistration.lib.model.Ad) list.getItemAtPosition(1)).name);

        // The intro hint disappears once dismissed; the steps at the end leave the screen and come
        // back to check that it stays hidden.
        activity.findViewById(R.id.button_intro_ok).performClick();
        assertFalse(AppRun.screen(activity).contains("Здесь объявления для водителей"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        screen = AppRun.screen(activity);
        // AppRun.screen lists views depth-first, so endsWith pins the dialog's exact order: type,
        // name, price, the bonus built from bonus_value 50, status, phone, close button.
        assertTrue(screen, screen.endsWith("[dialog]\nУслуги\nЭвакуатор 1\nKGS 1.0\nВодителю за клиента 50 KGS\nНе обработано\n0700 11 22 31\nЗакрыть\n"));
        ImageView photo = details.findViewById(R.id.img_1);
        AppRun.waitFor(() -> photo.getDrawable() != null);
        details.findViewById(R.id.button_phone).performClick();
        // The phone button dials the ad's number with its spaces stripped.
        assertEquals("tel:0700112231", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        details.dismiss();
        activity.findViewById(R.id.button_back).performClick();
        AppRun.idle();
        activity.findViewById(R.id.frame_menu_ads).performClick();
        AppRun.idle();
        assertFalse(AppRun.screen(activity).contains("Здесь объявления для водителей"));
    }

    @Test
    public void tabChosenWhileAPageLoadsShowsOnlyItsAds() throws Exception {
        Main3Activity activity = MainMenuTest.startRegistered();
        activity.findViewById(R.id.frame_menu_ads).performClick();
        loaded();
        activity.findViewById(R.id.text_bonus_type_2).performClick();
        // Tab 0 is tapped while tab 2's page is still on its way; both replies are drained below,
        // and 3 rows means tab 2's late page did not end up in the list.
        activity.findViewById(R.id.text_bonus_type_0).performClick();  // before the page of the first tab came
        loaded();
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getCount());
    }

    /** Waits until the pages asked for so far have come and are shown (the app asks one after another). */
    static void loaded() {
        // Runs whatever is already due on the main looper, so requests it triggers have been
        // queued.
        AppRun.idle();
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // AsyncTask.execute(Runnable) goes to the serial default executor, so this marker runs
        // only after every task queued there before it; once it is set, the pages asked for so far
        // have finished in the background.
        AsyncTask.execute(() -> done.set(true));
        AppRun.waitFor(done::get);
        // A last pass delivers the results those tasks posted to the main thread.
        AppRun.idle();
    }
}
