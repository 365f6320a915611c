/*
 * Checks the push topic and the analytics events. The application's onCreate runs again with a
 * phone stored, and the last subscribed topic must be that phone's digits. An agent then registers
 * a driver by method 2, with a phone and two gallery photos, and the test expects exactly three
 * analytics events. FirebaseMessaging.subscribedTopics and FirebaseAnalytics.loggedEvents are
 * static lists, so the test reads only the newest topic and clears the events before sending.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push topic is the stored phone's digits; an agent's first driver registration logs the three analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void topicIsPhoneDigitsAndRegistrationLogsEvents() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("(+996)555123456");
        RuntimeEnvironment.getApplication().onCreate();   // the app's next start, with the phone stored
        List<String> topics = FirebaseMessaging.subscribedTopics;
        // "(+996)555123456" with everything but the digits dropped gives "996555123456".
        assertEquals("996555123456", topics.get(topics.size() - 1));

        Main3Activity main = AppRun.start();
        main.findViewById(R.id.frame_menu_create_driver).performClick();
        AppRun.idle();
        main.findViewById(R.id.button_driver_add).performClick();
        AppRun.idle();
        // linear_method_2 picks the photo method, the one recorded as the method parameter of
        // every event.
        main.findViewById(R.id.linear_method_2).performClick();
        OtherRegisterActivity reg = DriverRun.open(main, OtherRegisterActivity.class).get();
        reg.findViewById(R.id.edit_phone).performClick();
        DriverRun.keypad("700556677");
        DriverRun.galleryPhoto(reg, reg.findViewById(R.id.img_driver_license));
        DriverRun.galleryPhoto(reg, reg.findViewById(R.id.img_tech_passport));
        // Clearing here keeps only the events of the send itself.
        FirebaseAnalytics.loggedEvents.clear();
        reg.findViewById(R.id.button_action).performClick();
        AppRun.waitFor(() -> AppRun.screen(reg).contains("Данные приняты !"));

        List<String> events = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.loggedEvents)
            events.add(e.name + " " + e.params.getString("method"));
        assertEquals("[add_taxi_driver_start register_img_license_and_tech_passport, add_taxi_driver_first register_img_license_and_tech_passport,"
                + " add_taxi_driver_added register_img_license_and_tech_passport]", events.toString());
    }
}
