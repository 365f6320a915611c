/*
 * Robolectric tests of the promotions screen against the StandIn backend, using the shared helpers
 * in MainMenuTest, AppRun and DriverRun. openActions is the common entry point: it taps the
 * promotions menu frame, waits for the fragment and then for laid-out rows. The tests read
 * rendered text, back-date the stored fetch time to steer the cache, swap the backend's promotions
 * through admin/set and restore them afterwards, and rebuild the fragment's view.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import kg.yandex.taxiregistration.lib.conf.MyVar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Promotions: the list, taking part in one, the help dialog; the 30-minute cache of the list. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Static so other test classes can call it; waiting on child views rather than on the adapter
     * count means getChildAt(0) already has a row.
     */
    static ListView openActions(Main3Activity pActivity) {
        pActivity.findViewById(R.id.frame_menu_actions).performClick();
        MainMenuTest.shownFragment(pActivity);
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
        // Taken right after the click, so it is the confirmation that this button opened.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRun.screen(a).contains("Принять участие в акции №101 ?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        AppRun.waitFor(() -> AppRun.screen(a).contains("Вы участвуете с " + today));
        // The backend records the join as phone, then promotion key "1", then the date, with
        // exactly this spacing, while the screen shows the same promotion as №101.
        assertTrue(StandIn.get("state").contains("\"996555123456\": {\"1\": \"" + today + "\"}"));

        a.findViewById(R.id.img_help).performClick();
        assertTrue(AppRun.screen(a).contains("Вопросы и ответы"));
        // The help dialog is closed through its own cancel view, and the latest dialog must no
        // longer be showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listIsServedFromCacheForThirtyMinutes() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        Object first = openActions(a).getAdapter().getItem(0);
        // Pairs of age in minutes and whether a refetch is expected: 29 keeps the same item
        // object, 31 brings a new one, and -1, a fetch time one minute in the future, also
        // refetches.
        long[] agesAndFetched = {29, 0, 31, 1, -1, 1};
        for (int i = 0; i < agesAndFetched.length; i += 2) {
            // Back-dating the stored fetch time takes the place of waiting; the subtraction runs
            // before the + "", so the number is stored as decimal text.
            MyVar.time_last_get_actions.set(System.currentTimeMillis() - agesAndFetched[i] * 60000 + "");
            a.findViewById(R.id.text_back).performClick();
            MainMenuTest.shownFragment(a);
            Object now = openActions(a).getAdapter().getItem(0);
            // Identity, not equality: a cached list hands back the same item instance, while a
            // fetch builds new ones; each round then compares with the round before.
            if (agesAndFetched[i + 1] == 1) assertNotSame(first, now); else assertSame(first, now);
            first = now;
        }
    }

    @Test
    public void reusedRowShowsNoPictureOfTheEarlierPromotion() throws Exception {
        StandIn.start();
        // seed keeps the backend's promotions for the finally block; pictured is a deep copy made
        // by reparsing the text, so adding images leaves seed untouched.
        JSONArray seed = new JSONObject(StandIn.get("state")).getJSONArray("actions"), pictured = new JSONArray(seed.toString());
        File jpeg = DriverRun.jpeg(File.createTempFile("action", ".jpg"), Color.RED);
        for (int i = 0; i < pictured.length(); i++)
            pictured.getJSONObject(i).put("img", Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg.toPath())));
        StandIn.get("admin/set?key=actions&value=" + java.net.URLEncoder.encode(pictured.toString(), "UTF-8"));
        try {
            ListView list = openActions(MainMenuTest.startRegistered());
            ImageView picture = list.getChildAt(0).findViewById(R.id.img_1);
            AppRun.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
            list.getAdapter().getView(1, list.getChildAt(0), list);  // the row scrolled off comes back for №102
            // getView got the visible row as convertView, so picture now belongs to the row bound
            // to position 1, and its drawable must hold no bitmap from the promotion shown before.
            assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        } finally {
            StandIn.get("admin/set?key=actions&value=" + java.net.URLEncoder.encode(seed.toString(), "UTF-8"));
        }
    }

    @Test
    public void listShowsAgainWhenTheScreenIsShownAgain() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        openActions(a);
        Fragment actions = MainMenuTest.shownFragment(a);
        // Detach and then attach, each with commitNow, destroy and recreate the fragment's view at
        // once, so onCreateView runs again on the same instance.
        a.getSupportFragmentManager().beginTransaction().detach(actions).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(actions).commitNow();
        assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
    }
}
