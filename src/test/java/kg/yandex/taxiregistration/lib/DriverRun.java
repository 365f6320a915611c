/*
 * Test helpers for the driver registration screens. drivers() and method() start the app as the
 * registered agent and walk to the drivers list or a registration method; keypad, galleryPhoto and
 * crop act on the dialogs those screens open. open and close stand in for the phone's activity
 * switching: they pause main while OtherRegisterActivity runs and resume it afterwards, so both
 * must be called as a pair.
 */
package kg.yandex.taxiregistration.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The user's part in the driver screens: a registered agent at the start, the phone keypad. */
public class DriverRun {
    /**
     * The agent's phone in the formatted form the app stores, used both as the configured phone
     * and as the expected agent in payloads.
     */
    public static final String AGENT = "(+996)700112233";

    /** The app started for a registered agent (kg), on the drivers screen. */
    public static Main3Activity drivers() throws Exception {
        StandIn.start();
        MyVar.country.set("kg");
        MyConfig.setPhone(AGENT);
        Main3Activity activity = AppRun.start();
        activity.findViewById(R.id.frame_menu_create_driver).performClick();
        AppRun.idle();
        return activity;
    }

    /** The drivers screen, "add", then one of the registration methods (its view id). */
    public static Main3Activity method(int pMethodView) throws Exception {
        Main3Activity activity = drivers();
        // 500 ms after it opens the screen reloads the list from the server behind a modal "Получаю данные...";
        // a person waits for it to go (its reply replaces the stored list, so it must come before the new entry)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waiting for the progress text to go makes sure the server's list has replaced the stored
        // one before a new entry is added.
        AppRun.waitFor(() -> !AppRun.screen(activity).contains("Получаю данные..."));
        activity.findViewById(R.id.button_driver_add).performClick();
        AppRun.idle();
        activity.findViewById(pMethodView).performClick();
        return activity;
    }

    /** Taps the keys of the open phone keypad dialog ("<" deletes), then OK. */
    public static void keypad(String pKeys) {
        // For each character the whole 4x3 grid is searched and every key whose label matches is
        // clicked; a character without a key is skipped silently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup keys = dialog.findViewById(R.id.linear_digit_numbers);
        for (char c : pKeys.toCharArray())
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 3; j++) {
                    View key = ((ViewGroup) keys.getChildAt(i)).getChildAt(j);
                    if (((Button) key).getText().toString().equals("" + c)) key.performClick();
                }
        // OK is tapped even when no key matched.
        dialog.findViewById(R.id.button_ok).performClick();
        AppRun.idle();
    }

    /** An installed app that answers pIntent (a gallery, a camera). */
    public static void install(Activity pActivity, Intent pIntent, String pPackage) {
        // Registers an activity for pIntent so the package manager finds an app for it; the
        // activity name is made from the package name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pPackage;
        info.activityInfo.name = pPackage + ".Main";
        shadowOf(pActivity.getPackageManager()).addResolveInfoForIntent(pIntent, info);
    }

    /** A JPEG of 400x300 in pColor, as a gallery or camera app leaves one. */
    public static File jpeg(File pFile, int pColor) throws Exception {
        // 400 by 300 filled with one colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(pColor);
        try (FileOutputStream out = new FileOutputStream(pFile)) { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        return pFile;
    }

    /** Taps the photo slot, picks "from the gallery", the gallery app answers with a JPEG, then "Готово" in the cropper. */
    public static void galleryPhoto(Activity pActivity, View pSlot) throws Exception {
        // The gallery must be installed before the tap, otherwise the package manager finds no app
        // for the pick intent.
        install(pActivity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.example.gallery");
        pSlot.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo_gallery).performClick();
        // The request recorded by the shadow is answered with receiveResult, which delivers the
        // result to the activity with the request code it used.
        ShadowActivity.IntentForResult request = shadowOf(pActivity).getNextStartedActivityForResult();
        File picked = File.createTempFile("picked", ".jpg");
        jpeg(picked, Color.BLUE);
        shadowOf(pActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking a photo opens the cropper, which must be confirmed before the photo counts.
        crop();
    }

    /** "Готово" in the open CropperDialog. */
    public static void crop() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppRun.idle();
    }

    /** The screen main started (OtherRegisterActivity) comes up over main, which is paused meanwhile, as on a phone. */
    public static <T extends Activity> ActivityController<T> open(Main3Activity pMain, Class<T> pClass) {
        // The intent main started is reused, so the new screen gets the same extras it would on a
        // phone.
        Intent intent = shadowOf(pMain.getApplication()).getNextStartedActivity();
        // Robolectric does not pause main when another activity starts, so it is paused by hand
        // here.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pMain);
        ActivityController<T> controller = Robolectric.buildActivity(pClass, intent).setup();
        // 200 ms lets delayed work the new screen posted on start run before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** The finished screen goes away and main comes back. */
    public static void close(ActivityController<?> pController, Main3Activity pMain) {
        // The screen is taken down in lifecycle order before main is resumed, mirroring open.
        pController.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pMain);
        AppRun.idle();
    }
}
