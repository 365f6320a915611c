/*
 * Checks the rules behind the ad screens, mostly without any screen: slot filling in
 * Ad.setImageFile, saveCurrent and delete on Ad._List as MyModel.ADS then stores them, the price,
 * bonus and status texts with the label colour, and the board's tab, group and delayed search
 * against StandIn. The last test starts the activity with saved_mode "camera" and expects the ad
 * editor. view and ad build bare ImageViews and Ads for these checks.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.model.MyModel;
import kg.yandex.taxiregistration.lib.view.fragments2.MyAdsAddFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules the ad screens rest on: photo slots, the local list of my ads, the ad's texts, the board's filters as sent. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @Test
    public void photosFillSlotsThenReplaceByTappedView() {
        // setImageFile works on the shared Ad._Current, so a fresh Ad starts with no images.
        Ad._Current = new Ad();
        ImageView img1 = view(R.id.img_1), img2 = view(R.id.img_2), img3 = view(R.id.img_3);
        Ad.setImageFile(new File("/p/a.jpg"), img3);  // below three: appended, whichever view
        Ad.setImageFile(new File("/p/b.jpg"), img1);
        Ad.setImageFile(new File("/p/c.jpg"), null);
        // Files are stored as file: URI strings.
        assertEquals(Arrays.asList("file:/p/a.jpg", "file:/p/b.jpg", "file:/p/c.jpg"), Ad._Current.images);
        Ad.setImageFile(new File("/p/n.jpg"), img2);  // at three: into the tapped view's slot, the fourth dropped
        assertEquals(Arrays.asList("file:/p/a.jpg", "file:/p/n.jpg", "file:/p/b.jpg"), Ad._Current.images);
        // Trace from [a, n, b]: m with no view goes in front and b is dropped, giving [m, a, n]; k
        // on img3 goes into the third slot and pushes n out, giving [m, a, k].
        Ad.setImageFile(new File("/p/m.jpg"), null);
        Ad.setImageFile(new File("/p/k.jpg"), img3);
        assertEquals(Arrays.asList("file:/p/m.jpg", "file:/p/a.jpg", "file:/p/k.jpg"), Ad._Current.images);
    }

    @Test
    public void saveCurrentKeepsOneCopyInFrontAndDeleteRemoves() {
        // Ad._List is static and shared between tests, so it is cleared first.
        Ad._List.clear();
        Ad._List.add(ad("a", "Первое"));
        Ad._List.add(ad("b", "Второе"));
        Ad._Current = ad("b", "Второе, правка");
        // Saving the edited b replaces the stored b instead of adding a copy and moves it to the
        // front, giving [b edited, a]; last_current_id becomes b.
        Ad.saveCurrent();
        assertEquals("b", MyVar.last_current_id.get());
        List<Ad> stored = (List<Ad>) MyModel.ADS.get();
        assertEquals(2, stored.size());
        assertEquals("Второе, правка", stored.get(0).name);
        assertEquals("a", stored.get(1).id_2);

        // delete answers false for an unknown id_2 and true once b is gone, and the stored list is
        // rewritten too.
        assertFalse(Ad.delete("x"));
        assertTrue(Ad.delete("b"));
        stored = (List<Ad>) MyModel.ADS.get();
        assertEquals(1, stored.size());
        assertEquals("a", stored.get(0).id_2);
    }

    @Test
    public void priceBonusAndStatusTexts() {
        Ad ad = new Ad();
        // A new Ad has KGS and price 0.0.
        assertEquals("KGS 0.0", ad.getPriceText());
        ad.currency = "USD";
        ad.price = 12.5;
        assertEquals("USD 12.5", ad.getPriceText());
        ad.bonus_value = 12.9;  // bonus_type 1 by default
        // 12.9 shows as 12, cut rather than rounded, and the bonus currency stays KGS while the
        // price is in USD.
        assertEquals("Водителю за клиента 12 KGS", ad.getBonusText());
        ad.bonus_currency = "USD";
        assertEquals("Водителю за клиента 12 USD", ad.getBonusText());
        ad.bonus_type = 2;
        // Type 2 reads as a percent discount; type 0 gives an empty text.
        assertEquals("Водителю скидка 12 %", ad.getBonusText());
        ad.bonus_type = 0;
        assertEquals("", ad.getBonusText());

        TextView label = new TextView(RuntimeEnvironment.getApplication());
        // A known colour is set first to see whether getStatusText changes it.
        label.setTextColor(0xFF123456);
        assertNull(ad.getStatusText(label));  // status 0: no text, colour kept
        assertEquals(0xFF123456, label.getCurrentTextColor());
        ad.status = 1;
        assertEquals("Не обработано", ad.getStatusText(label));
        assertEquals(0xFF000000, label.getCurrentTextColor());
        ad.status = 2;
        // The trailing space is part of the expected text.
        assertEquals("Одобрено ", ad.getStatusText(label));
        assertEquals(0xFF006600, label.getCurrentTextColor());
        ad.status = 3;
        ad.reject_reason = "Нет фото";
        assertEquals("Отклонено : Нет фото", ad.getStatusText(label));
        assertEquals(0xFFAA0000, label.getCurrentTextColor());
    }

    @Test
    public void boardSendsSearchAfterASecondWithTabAndGroup() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("996555123456");
        Main3Activity activity = AppRun.start();
        activity.findViewById(R.id.frame_menu_ads).performClick();
        AppRun.idle();
        ListView list = activity.findViewById(R.id.list);
        AppRun.waitFor(() -> list.getCount() == 2);  // За клиента: Диагностика ходовой, Колодки тормозные

        // The first chip in linear_groups is taken by its index.
        TextView parts = ((android.view.ViewGroup) activity.findViewById(R.id.linear_groups)).getChildAt(0).findViewById(R.id.text_ad_group);
        parts.performClick();  // Автозапчасти
        AppRun.waitFor(() -> list.getCount() == 1);
        parts.performClick();  // tapped again: no group
        AppRun.waitFor(() -> list.getCount() == 2);

        activity.findViewById(R.id.text_bonus_type_0).performClick();  // Другое: Газ пропан, Шины R15, Аренда гаража
        AppRun.waitFor(() -> list.getCount() == 3);
        activity.findViewById(R.id.button_search).performClick();
        EditText search = activity.findViewById(R.id.edit_search);
        search.setText("ш");  // one letter: not sent
        // Two seconds pass with one letter and the list still has 3 rows, so nothing was sent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppRun.idle();
        assertEquals(3, list.getCount());
        search.setText("ши");
        search.setText("шины");  // Шиномонтаж is in another tab
        // At 900 ms after the last change, the rows are already cleared but no request has gone
        // out; only the last text, шины, will be searched.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        AppRun.idle();
        assertEquals(0, list.getCount());  // the old rows are gone while the delayed request waits
        assertFalse(AppRun.screen(activity).contains("Аренда гаража"));
        // The remaining 100 ms reach one second since the last change, and the one match in this
        // tab arrives.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppRun.waitFor(() -> list.getCount() == 1);
        assertEquals("Шины R15", ((Ad) list.getItemAtPosition(0)).name);
        search.setText("ш");  // below two letters: the search is dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void backFromCameraAppOpensAdScreen() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("996555123456");
        MyVar.saved_mode.set("camera");  // as MyAdsAdd_Img_Fragment stores it before starting the camera app
        Main3Activity activity = AppRun.start();
        // The editor must be in frame_content straight after start, with no tap.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof MyAdsAddFragment);
    }

    /**
     * Bare ImageViews that carry only an id, from which setImageFile picks the slot.
     */
    private static ImageView view(int pId) {
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        v.setId(pId);
        return v;
    }

    /**
     * Ads with only id_2 and name set: the fields that saveCurrent and delete match on and that
     * the test reads back.
     */
    private static Ad ad(String pId_2, String pName) {
        Ad ad = new Ad();
        ad.id_2 = pId_2;
        ad.name = pName;
        return ad;
    }
}
