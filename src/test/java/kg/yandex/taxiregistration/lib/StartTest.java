/*
 * Checks the first launch: a country picker dialog must be on screen, listing at least Kyrgyzstan
 * and Uzbekistan. Picking its first item must show PhoneReg2Fragment in frame_content. Until
 * registration the drawer must be locked closed and the toolbar gone, and the version label must
 * carry the chosen country's code.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import kg.yandex.taxiregistration.lib.view.fragments2.PhoneReg2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A fresh start asks the country, then shows the phone registration with the drawer locked. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshStartPicksCountryThenPhoneRegistration() {
        Main3Activity activity = AppRun.start();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String screen = AppRun.screen(activity);
        // The screen text is passed as the message, so a failure shows what was displayed.
        assertTrue(screen, screen.contains("Кыргызстан") && screen.contains("Узбекистан"));

        // Item 0 is taken to be Kyrgyzstan, since the version label checked below ends in "(kg)".
        org.robolectric.Shadows.shadowOf(picker).clickOnItem(0);
        // Runs the work the click posted to the main looper, so the fragment change is applied
        // before the checks.
        AppRun.idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PhoneReg2Fragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("v1.1.18(kg)", ((android.widget.TextView) activity.findViewById(R.id.text_version)).getText().toString());
    }
}
