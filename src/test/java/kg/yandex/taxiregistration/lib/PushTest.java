package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J19: the push topic is the stored phone's digits; a driver registration logs the three analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void topicIsPhoneDigitsAndRegistrationLogsEvents() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone("(+996)555123456");
        RuntimeEnvironment.getApplication().onCreate();   // the app's next start, with the phone stored
        List<String> topics = FirebaseMessaging.subscribedTopics;
        assertEquals("996555123456", topics.get(topics.size() - 1));

        Main3Activity main = AppRun.start();
        main.findViewById(R.id.frame_menu_create_driver).performClick();
        AppRun.idle();
        main.findViewById(R.id.button_driver_add).performClick();
        AppRun.idle();
        main.findViewById(R.id.linear_method_2).performClick();
        OtherRegisterActivity reg = Robolectric.buildActivity(OtherRegisterActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        AppRun.idle();
        reg.findViewById(R.id.edit_phone).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        ViewGroup keys = keypad.findViewById(R.id.linear_digit_numbers);
        for (char c : "700556677".toCharArray())
            for (int i = 0; i < 12; i++) {
                Button key = (Button) ((ViewGroup) keys.getChildAt(i / 3)).getChildAt(i % 3);
                if (key.getText().toString().equals("" + c)) key.performClick();
            }
        keypad.findViewById(R.id.button_ok).performClick();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Main";
        shadowOf(reg.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int slot : new int[]{R.id.img_driver_license, R.id.img_tech_passport}) {
            reg.findViewById(slot).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo_gallery).performClick();
            ShadowActivity.IntentForResult request = shadowOf(reg).getNextStartedActivityForResult();
            shadowOf(reg).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
            AppRun.idle();
        }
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
