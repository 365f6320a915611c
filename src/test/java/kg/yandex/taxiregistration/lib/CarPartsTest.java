package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;

import kg.yandex.taxiregistration.lib.utils.CacheHelperKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Car parts request: the warning, the Telegram message and createAds, the success panel, the 20-second throttle. */
@RunWith(RobolectricTestRunner.class)
public class CarPartsTest {

    /**
     * The fields are typed in a fixed order and submit is tapped last; the idle makes the
     * synchronous validation result visible to the caller.
     */
    static void fill(Main3Activity pActivity, String pBrand, String pPhone) {
        int[] ids = {R.id.input_brend, R.id.input_model, R.id.input_year, R.id.input_body, R.id.input_phone};
        String[] texts = {pBrand, "Camry", "2012", "Фара левая", pPhone};
        for (int i = 0; i < ids.length; i++) ((TextView) pActivity.findViewById(ids[i])).setText(texts[i]);
        pActivity.findViewById(R.id.toLeaveBtn).performClick();
        AppRun.idle();
    }

    static Main3Activity openCarParts() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        a.findViewById(R.id.frame_menu_parts).performClick();
        MainMenuTest.shownFragment(a);
        return a;
    }

    @Test
    public void requestIsCheckedSentAndThrottled() throws Exception {
        Main3Activity a = openCarParts();
        // An empty brand shows the warning; "555 12" shows it as well, so a phone that is too
        // short is refused too.
        fill(a, "", "555 123 456");
        TextView warning = a.findViewById(R.id.label_warning_text);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("Все поля обязательны для заполнения", warning.getText().toString());
        fill(a, "Toyota", "555 12");
        assertEquals(View.VISIBLE, warning.getVisibility());

        fill(a, "Toyota", "555 123 456");
        AppRun.waitFor(() -> a.findViewById(R.id.success_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
        String sent = StandIn.get("telegram/messages?chat_id=TELEGRAM_CHAT_ID");
        assertTrue(sent, sent.contains("*Марка машины:* Toyota Camry 2012 год\\n*Требуемая запчасть:* Фара левая\\n*Номер телефона:* 0555123456"));
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("OK"));
        assertTrue(StandIn.get("state").contains("{\"title\": \"Toyota Camry 2012\", \"body\": \"Фара левая\", \"phone\": \"555123456\"}"));

        // Leaving and coming back does not reset the throttle: an immediate second request is
        // refused with the wait toast.
        a.findViewById(R.id.ok_btn).performClick();
        MainMenuTest.shownFragment(a);
        a.findViewById(R.id.frame_menu_parts).performClick();
        MainMenuTest.shownFragment(a);
        fill(a, "Honda", "555 123 456");
        assertEquals("Подождите пожалуйста 20 секунд", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterLeavingKeepsTheNextScreen() throws Exception {
        Main3Activity a = openCarParts();
        TestScheduler network = new TestScheduler();   // a slow network: replies come when triggered
        // With the io scheduler replaced, network work waits until triggerActions, so the test
        // decides when the reply arrives.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            fill(a, "Toyota", "555 123 456");
            a.findViewById(R.id.backBtn).performClick();
            // Idling for a second lets the screen's transition finish before the shown fragment is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the screen's animation ends
            Object main = MainMenuTest.shownFragment(a);
            network.triggerActions();
            // The reply that came after leaving must not replace the screen the user went to.
            assertSame(main, MainMenuTest.shownFragment(a));
        } finally {
            // Restoring the schedulers in finally keeps the TestScheduler from leaking into later
            // tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void secondRequestWaitsMoreThanTwentySeconds() throws Exception {
        Main3Activity a = openCarParts();
        // A request stored 20.5 s ago is still refused and one stored 21.5 s ago goes through, so
        // the limit lies between those two, above a plain 20000 ms.
        CacheHelperKt.storeString(a, "carPartTime", System.currentTimeMillis() - 20500 + "");
        fill(a, "Honda", "555 123 456");
        assertEquals("Подождите пожалуйста 20 секунд", ShadowToast.getTextOfLatestToast());
        CacheHelperKt.storeString(a, "carPartTime", System.currentTimeMillis() - 21500 + "");
        fill(a, "Honda", "555 123 456");
        AppRun.waitFor(() -> a.findViewById(R.id.success_container).getVisibility() == View.VISIBLE);
    }
}
