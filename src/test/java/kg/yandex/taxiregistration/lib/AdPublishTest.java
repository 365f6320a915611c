/*
 * Drives one full ad creation against the StandIn backend: the drawer's my-ads screen, the section
 * popup, field checks, the currency menu, three photos and publishing, then the my-ads list, the
 * stored state and the public board. Gallery and camera handlers are installed so the app's
 * intents resolve, and the test delivers their results itself with receiveResult. cropperDone is
 * the shared step after each photo: the picked image passes a crop dialog that must be confirmed
 * before the test goes on.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.utils.MyFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** A new ad (section, fields, currencies, three photos) is published and stands in my ads and on the board. */
@RunWith(RobolectricTestRunner.class)
public class AdPublishTest {
    @Test
    public void createAndPublish() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("996555123456");
        Main3Activity activity = AppRun.start();
        DriverRun.install(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.example.gallery");
        DriverRun.install(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        AppRun.idle();
        ListView nav = activity.findViewById(R.id.list_navigation);
        nav.performItemClick(nav.getChildAt(0), 0, 0);  // Мои объявления: none yet
        // The first fetch of my ads must finish its replace branch here, so the reply after
        // publishing only merges statuses into the local list.
        AppRun.waitFor(() -> !MyVar.is_first_get_my_ads.isTrue());
        activity.findViewById(R.id.img_plus).performClick();
        AppRun.idle();
        // The section chooser is a PopupWindow, so it is read from the application shadow rather
        // than as a dialog.
        View section = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppRun.texts(section).startsWith("Выберите раздел\nПлачу вознаграждение за привезённого клиента\n"));
        ((ViewGroup) section.findViewById(R.id.linear_list)).getChildAt(0).performClick();
        AppRun.idle();

        EditText type = activity.findViewById(R.id.edit_ads_type), name = activity.findViewById(R.id.edit_ads_name);
        // Required fields start with a thin red frame; type turns black once it holds text.
        assertEquals(R.drawable.rounded_red_box_1px, shadowOf(name.getBackground()).getCreatedFromResId());
        // Focusing the type field opens a hint window with a title and an example line.
        type.requestFocus();
        AppRun.idle();
        assertEquals("Укажите вид заведения\nПример: гостиница, кафе, отель, магазин\n",
                AppRun.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        activity.findViewById(R.id.button_publish).performClick();  // all empty: nothing is sent
        AppRun.idle();
        assertEquals("!", type.getError().toString());
        // The backend state still lacks the phone, so no request went out.
        assertFalse(StandIn.get("state").contains("996555123456"));

        type.setText("Кафе");
        assertEquals(R.drawable.rounded_black_box, shadowOf(type.getBackground()).getCreatedFromResId());
        name.setText("Плов у Азамата");
        ((EditText) activity.findViewById(R.id.edit_ads_price)).setText("5");
        ((EditText) activity.findViewById(R.id.edit_ads_address)).setText("Бишкек, ул. Киевская 1");
        ((EditText) activity.findViewById(R.id.edit_ads_description)).setText("Плов, лагман, чай.");
        ((EditText) activity.findViewById(R.id.edit_bonus_price)).setText("150");
        activity.findViewById(R.id.text_currency).performClick();
        PopupMenu currency = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("USD", currency.getMenu().getItem(1).getTitle());
        // The second item, USD, is picked through the shadow's listener and becomes the price
        // currency shown later.
        shadowOf(currency).getOnMenuItemClickListener().onMenuItemClick(currency.getMenu().getItem(1));

        for (int i = 0; i < 2; i++) {  // photos 1 and 2 from the gallery
            activity.findViewById(i == 0 ? R.id.img_1 : R.id.img_2).performClick();
            assertTrue(AppRun.screen(activity).contains("Выберите фото для объявления"));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo_gallery).performClick();
            // The gallery's answer is a file Uri to a blue JPEG in the cache directory.
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            File picked = DriverRun.jpeg(new File(activity.getCacheDir(), "picked" + i + ".jpg"), Color.BLUE);
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            cropperDone(activity);
        }
        // photo 3 from the camera app: the app goes to the background and comes back
        activity.findViewById(R.id.img_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app starts a chooser, so the camera action is read from the intent wrapped in
        // EXTRA_INTENT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) asked.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        AppRun._Controller.pause().stop();
        DriverRun.jpeg(MyFile.getFileImageTempLocal(), Color.RED);  // the camera app writes EXTRA_OUTPUT
        // Null data: the photo can only come from the file that MyFile.getFileImageTempLocal
        // names, written just before while the activity was stopped.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        AppRun._Controller.restart().resume();
        cropperDone(activity);
        String screen = AppRun.screen(activity);
        // Price 5 shows as 5.0, and USD follows on its own line.
        assertTrue(screen, screen.contains("Вид *\nКафе\nНазвание *\nПлов у Азамата\nЦена *\n5.0\nUSD\n"));
        for (int id : new int[]{R.id.img_1, R.id.img_2, R.id.img_3})
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());

        activity.findViewById(R.id.button_publish).performClick();
        // The publish button leaving the hierarchy marks the return to my ads.
        AppRun.waitFor(() -> activity.findViewById(R.id.button_publish) == null);
        ListView mine = activity.findViewById(R.id.list);
        AppRun.waitFor(() -> AppRun.screen(activity).contains("Не обработано"));  // the server's status over the local one
        // The bonus reads 150 KGS although the price is in USD, since only the price currency was
        // changed.
        assertTrue(AppRun.screen(activity).contains("Мои объявления\nКафе\nПлов у Азамата\nUSD 5.0\nПлов, лагман, чай.\nВодителю за клиента 150 KGS\n"));
        assertEquals(1, mine.getCount());
        org.json.JSONArray ads = new org.json.JSONObject(StandIn.get("state")).getJSONArray("ads");
        assertEquals(3, ads.getJSONObject(ads.length() - 1).getJSONArray("images").length());  // three uploaded ids

        activity.findViewById(R.id.button_back).performClick();
        AppRun.idle();
        activity.findViewById(R.id.frame_menu_ads).performClick();
        AppRun.idle();
        ListView board = activity.findViewById(R.id.list);
        // The published ad makes a third board row and is listed first.
        AppRun.waitFor(() -> board.getCount() == 3);
        assertEquals("Плов у Азамата", ((TextView) board.getChildAt(0).findViewById(R.id.text_ads_view_name)).getText().toString());
    }

    /**
     * Waits for the crop dialog, whose text ends with its two buttons, and confirms with
     * button_ok.
     */
    static void cropperDone(Activity pActivity) {
        AppRun.idle();
        assertTrue(AppRun.screen(pActivity).endsWith("[dialog]\nОтмена\nГотово\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppRun.idle();
    }
}
