/*
 * Checks the share button on the registered main screen. Four apps that take a plain-text
 * ACTION_SEND are added to Robolectric's package manager, then the chooser the button starts is
 * taken apart. Every intent it carries, the main EXTRA_INTENT and then each EXTRA_INITIAL_INTENTS
 * entry, must name its package and carry the same text with the store link; only the Gmail one
 * gets a subject. The notes package, which the app does not know, must be left out.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Поделиться приложением" offers the installed share apps it knows, each with the app's text and link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void chooserListsKnownShareAppsWithTextAndLink() throws Exception {
        Main3Activity a = MainMenuTest.startRegistered();
        for (String pkg : new String[]{"com.whatsapp", "com.example.notes", "com.google.android.gm", "org.telegram.messenger"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            // All four are registered under the same ACTION_SEND intent with type text/plain, so a
            // query for that intent returns every one of them.
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        a.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Поделится через:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        List<Intent> shares = new ArrayList<>();
        // The main intent is put first and the initial intents after it, which fixes the order
        // compared on the last line.
        shares.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) shares.add((Intent) p);
        List<String> packages = new ArrayList<>();
        for (Intent share : shares) {
            packages.add(share.getPackage());
            assertEquals("Качайте удобное приложение для работы в такси !\nhttps://play.google.com/store/apps/details?id=kg.yandex.taxiregistration",
                    share.getStringExtra(Intent.EXTRA_TEXT));
            // The subject is expected only for com.google.android.gm and must be absent, not
            // empty, for the others.
            assertEquals(share.getPackage().equals("com.google.android.gm") ? "Качайте удобное приложение для работы в такси !" : null,
                    share.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        // The unknown notes app is dropped and the other three keep the order they were registered
        // in, with WhatsApp as the chooser's main intent.
        assertEquals("[com.whatsapp, com.google.android.gm, org.telegram.messenger]", packages.toString());
    }
}
