/*
 * Runs the main screen of a user with a stored phone through Robolectric against the local StandIn
 * server. The tests check the banner and its server styling, each menu tile's screen and its back
 * control, the drawer entries, and the message to the developers. startRegistered starts StandIn
 * and stores the country and phone before AppRun starts Main3Activity; the other test classes in
 * this package reuse it. shownFragment settles the looper before it reads frame_content, so every
 * check made after a click goes through it. setBanner rewrites the banner setting on StandIn.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.view.fragments2.ActionsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.AdsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.Drivers2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments2.MainContentFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.MyAdsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.RegisterTypeFragment;
import kg.yandex.taxiregistration.lib.view.parts.CarPartsDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu and banner, writing to the developers, back from the screens and exit from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Idles first because a fragment transaction committed by a click is applied on the main
     * looper; read too early, frame_content still holds the previous fragment.
     */
    static Fragment shownFragment(Main3Activity pActivity) {
        AppRun.idle();
        return pActivity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * The order matters: StandIn is started and both settings are stored before AppRun.start, so
     * they are already there when the activity is created.
     */
    static Main3Activity startRegistered() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("(+996)555123456");
        return AppRun.start();
    }

    /**
     * Any checked exception from StandIn.get is rethrown unchecked, so the call can sit inside a
     * boolean condition such as the waitFor check of the developers test.
     */
    static boolean serverHas(String pPath, String pText) {
        try { return StandIn.get(pPath).contains(pText); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void tilesOpenTheirScreensAndBannerShowsServerStyle() throws Exception {
        Main3Activity a = startRegistered();
        View group = a.findViewById(R.id.group_banner);
        // The banner group turns visible only after its data arrives, so the test polls instead of
        // asserting at once.
        AppRun.waitFor(() -> group.getVisibility() == View.VISIBLE);
        TextView banner = a.findViewById(R.id.text_banner);
        assertEquals("Автозапчасти со скидкой для водителей такси!", banner.getText().toString());
        assertEquals(Color.WHITE, banner.getCurrentTextColor());
        // The cast requires the banner background to be a plain ColorDrawable; any other drawable
        // fails here with ClassCastException.
        assertEquals(Color.parseColor("#7DC308"), ((ColorDrawable) banner.getBackground()).getColor());
        // getTextSize is in pixels, so 16 matches 16 sp only while the test density maps one sp to
        // one pixel.
        assertEquals(16f, banner.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, banner.getTypeface().getStyle());
        banner.performClick();
        // The banner click starts an activity whose data is the banner's ref; the shadow hands
        // back the next started intent.
        assertEquals("http://example.com/parts", shadowOf(a).getNextStartedActivity().getDataString());

        // Each row pairs a tile with the back control of the screen it opens, and screens uses the
        // same order; the back ids differ per screen.
        int[][] tiles = {{R.id.frame_menu_actions, R.id.text_back}, {R.id.frame_menu_create_driver, R.id.button_back},
                {R.id.frame_menu_ads, R.id.button_back}, {R.id.frame_menu_parts, R.id.backBtn}};
        Class<?>[] screens = {ActionsFragment.class, Drivers2Fragment.class, AdsFragment.class, CarPartsDetailFragment.class};
        // Each pass starts and ends on MainContentFragment, so a broken back control fails the
        // next tile too.
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i][0]).performClick();
            assertTrue(screens[i].isInstance(shownFragment(a)));
            a.findViewById(tiles[i][1]).performClick();
            assertTrue(shownFragment(a) instanceof MainContentFragment);
        }

        // After the banner is disabled on the server, the test leaves the main content and returns
        // to it, so that a new request is made.
        setBanner("{\"enable\":false,\"text\":\"Скрыт\",\"ref\":\"http://example.com\"}");
        a.findViewById(R.id.frame_menu_actions).performClick();
        shownFragment(a);
        a.findViewById(R.id.text_back).performClick();
        // Waits until MyHTTPRequest has logged a response containing the new banner text.
        AppRun.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag(kg.yandex.taxiregistration.lib.network.MyHTTPRequest.class.getName())
                .stream().anyMatch(l -> l.msg.contains("Скрыт")));
        // The sleep and idle let the response handler's UI update reach the main looper before
        // visibility is read.
        Thread.sleep(200);
        AppRun.idle();
        assertEquals(View.GONE, a.findViewById(R.id.group_banner).getVisibility());
    }

    /**
     * The value is JSON with quotes, braces and Cyrillic, so it must be URL-encoded to survive as
     * a query parameter.
     */
    static void setBanner(String pJson) throws Exception {
        StandIn.get("admin/set?key=banner&value=" + java.net.URLEncoder.encode(pJson, "UTF-8"));
    }

    @Test
    public void bannerTurnedOffIsHiddenWhenTheUserComesBack() throws Exception {
        StandIn.start();
        // Reads the banner object from stubs/server/seed.json, relative to the working directory,
        // and sets it first, so the test starts from a visible banner whatever earlier tests left.
        String seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed.json")), "UTF-8")).getJSONObject("banner").toString();
        setBanner(seed);
        Main3Activity a = startRegistered();
        View group = a.findViewById(R.id.group_banner);
        AppRun.waitFor(() -> group.getVisibility() == View.VISIBLE);
        setBanner("{\"enable\":false,\"text\":\"\",\"ref\":\"\"}");
        // Only pause and resume are driven; reaching GONE proves that the banner is requested
        // again on resume.
        AppRun._Controller.pause().resume();  // the user leaves the app and comes back
        AppRun.waitFor(() -> group.getVisibility() == View.GONE);
        // Puts the seed banner back for later tests that share StandIn.
        setBanner(seed);
    }

    @Test
    public void backFromScreensAndExitFromDrawer() throws Exception {
        Main3Activity a = startRegistered();
        android.widget.ListView drawerList = a.findViewById(R.id.list_navigation);
        // Drawer positions as used here: 0 opens MyAdsFragment, 1 the developers dialog, 2
        // finishes the activity.
        shadowOf(drawerList).performItemClick(0);
        assertTrue(shownFragment(a) instanceof MyAdsFragment);
        a.findViewById(R.id.button_back).performClick();
        assertTrue(shownFragment(a) instanceof MainContentFragment);

        // Covers both back routes: the screen's own text_back goes from RegisterTypeFragment to
        // Drivers2Fragment, then the system back goes to the main content.
        a.findViewById(R.id.frame_menu_create_driver).performClick();
        shownFragment(a);
        a.findViewById(R.id.button_driver_add).performClick();
        assertTrue(shownFragment(a) instanceof RegisterTypeFragment);
        a.findViewById(R.id.text_back).performClick();
        assertTrue(shownFragment(a) instanceof Drivers2Fragment);
        a.onBackPressed();
        assertTrue(shownFragment(a) instanceof MainContentFragment);

        shadowOf(drawerList).performItemClick(2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void writeToDevelopersReachesTelegramWithPhone() throws Exception {
        Main3Activity a = startRegistered();
        shadowOf((android.widget.ListView) a.findViewById(R.id.list_navigation)).performItemClick(1);
        // The item click shows the dialog, so the latest dialog is the one to fill in.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRun.screen(a).contains("Написать разработчикам"));
        ((TextView) dialog.findViewById(R.id.edit_text)).setText("Не открывается карта");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // StandIn records the message; the text must be the stored phone, " : ", then what was
        // typed.
        AppRun.waitFor(() -> serverHas("telegram/messages?chat_id=TELEGRAM_CHAT_ID", "\"text\": \"(+996)555123456 : Не открывается карта\""));
    }
}
