/*
 * Takes a new user from the first dialog to a confirmed phone. First an empty phone is refused and
 * the field is marked red. Then nine digits are typed on the keypad dialog and the app moves to
 * the Telegram check. Each press of the check button opens a t.me link; the test then plays the
 * bot on StandIn and brings the activity back. A wrong code keeps the user on the check with no
 * phone stored; the right one stores the phone and shows the main content.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.view.fragments2.MainContentFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.PhoneReg2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments2.TelegramAuthPhoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The phone typed on the keypad is confirmed through the Telegram bot (played on the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegistrationTest {
    @Test
    public void phoneConfirmedThroughTelegramBot() throws Exception {
        StandIn.start();
        Main3Activity activity = AppRun.start();
        // Picks the first item of the dialog shown at start.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AppRun.idle();
        EditText phone = activity.findViewById(R.id.edit_phone);

        // With the field still empty, pressing next only marks the field with the red box and
        // keeps PhoneReg2Fragment.
        activity.findViewById(R.id.button_next).performClick();
        AppRun.idle();
        assertEquals(R.drawable.rounded_red_box, shadowOf(phone.getBackground()).getCreatedFromResId());
        assertTrue(fragment(activity) instanceof PhoneReg2Fragment);

        phone.performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // key finds each digit button inside the keypad by its text.
        for (char c : "555123456".toCharArray()) key(keypad.findViewById(R.id.linear_digit_numbers), "" + c).performClick();
        keypad.findViewById(R.id.button_ok).performClick();
        // The app adds the "(+996)" prefix to the nine typed digits.
        assertEquals("(+996)555123456", phone.getText().toString());
        activity.findViewById(R.id.button_next).performClick();
        AppRun.idle();
        assertTrue(fragment(activity) instanceof TelegramAuthPhoneFragment);

        // In the bot with another code: the server's error, the user stays on the check.
        String payload = pressTelegram(activity);
        // The regex replaces the trailing dash and digits of the payload with "-1", so the bot
        // receives a code other than the one issued.
        StandIn.get("bot/start?payload=" + URLEncoder.encode(payload.replaceAll("-\\d+$", "-1"), "UTF-8"));
        comeBack();
        AppRun.waitFor(() -> AppRun.screen(activity).contains("Подтверждение в телеграм не получено"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(fragment(activity) instanceof TelegramAuthPhoneFragment);
        // After the failed check no phone is stored yet.
        assertEquals("", MyConfig.getPhone());

        // Presses again for a new link, because each press yields its own payload.
        payload = pressTelegram(activity);
        StandIn.get("bot/start?payload=" + URLEncoder.encode(payload, "UTF-8"));
        comeBack();
        AppRun.waitFor(() -> fragment(activity) instanceof MainContentFragment);
        assertEquals("(+996)555123456", MyConfig.getPhone());
        assertEquals("(+996)555123456", ((TextView) activity.findViewById(R.id.text_user_phone)).getText().toString());
    }

    /** Presses "Далее" on the check screen; returns the start payload of the t.me link the app opened. */
    private static String pressTelegram(Main3Activity pActivity) {
        // Pressing nextBtn must start an ACTION_VIEW intent for a t.me link, and its URL is the
        // assertion message.
        pActivity.findViewById(R.id.nextBtn).performClick();
        Intent intent = shadowOf(pActivity.getApplication()).getNextStartedActivity();
        String url = intent.getData().toString();
        assertTrue(url, Intent.ACTION_VIEW.equals(intent.getAction()) && url.startsWith("https://t.me/"));
        // Everything after "start=" is the payload; if "start=" were absent, indexOf gives -1 and
        // the cut starts at index 5.
        return url.substring(url.indexOf("start=") + 6);
    }

    /** The user leaves for Telegram and comes back: the check runs in onResume. */
    private static void comeBack() {
        // Drives the full pause, stop, restart and resume sequence that leaving for another app
        // produces.
        AppRun._Controller.pause().stop().restart().resume();
    }

    private static Fragment fragment(Main3Activity pActivity) {
        return pActivity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Searches the tree depth first and returns the first Button whose text equals pText exactly,
     * or null if there is none.
     */
    private static View key(View pView, String pText) {
        if (pView instanceof Button && ((Button) pView).getText().toString().equals(pText)) return pView;
        if (pView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                View v = key(((ViewGroup) pView).getChildAt(i), pText);
                if (v != null) return v;
            }
        return null;
    }
}
