/*
 * Test helpers that start Main3Activity the way a phone would and then act as the user. Calling
 * start() resets the app's static state, builds and resumes the activity, and answers its
 * permission request with every permission granted. waitFor, idle and screen are the shared way
 * tests wait for background replies and read what is on screen. The static _Controller keeps the
 * last started activity's lifecycle so tests can pause and resume it.
 */
package kg.yandex.taxiregistration.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import kg.yandex.taxiregistration.lib.utils.MyPermissions;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a phone does and plays the user's part: taps, the permission prompt, waiting. */
public class AppRun {
    /** The started activity's lifecycle (pause/resume when the user leaves and comes back). */
    public static org.robolectric.android.controller.ActivityController<Main3Activity> _Controller;

    /** Launches Main3Activity (Robolectric has made MyApp from the manifest) and taps "Allow" on the prompt. */
    public static Main3Activity start() {
        // Reset comes before building, because the activity reads the static state while it is
        // created.
        reset();
        // setup() takes the activity through create, start and resume, which is when it asks for
        // its permissions.
        _Controller = Robolectric.buildActivity(Main3Activity.class).setup();
        Main3Activity activity = _Controller.get();
        // Reading the last request grants exactly what the activity asked for, whatever that list
        // holds.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application makes later permission checks pass; the result
        // callback is then called by hand, with the same request code and all-granted results,
        // because no prompt appears under Robolectric.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(MyPermissions.REQUEST_PERMISSIONS, permissions, granted);
        // Runs the work the permission callback posted, so the caller gets a settled screen.
        idle();
        return activity;
    }

    /**
     * The app keeps its state in statics, as a process does; Robolectric gives each test a fresh application but
     * keeps the classes, so a test in the same JVM starts from the state a new process would have.
     */
    public static void reset() {
        try {
            ((java.util.Map<?, ?>) field(kg.yandex.taxiregistration.lib.conf.MyVar.class, "_Map").get(null)).clear();
            field(Main3Activity.class, "_Mode").set(null, Main3Activity.Mode.MAIN);
            ((java.util.Map<?, ?>) field(kg.yandex.taxiregistration.lib.events.EventBus.class, "_Receivers").get(null)).clear();
            ((java.util.Map<?, ?>) field(kg.yandex.taxiregistration.lib.events.EventBus.class, "_Sticky").get(null)).clear();
            // The handler is set to null rather than cleared, so whatever creates it runs again
            // against the fresh test's looper.
            field(kg.yandex.taxiregistration.lib.events.EventBus.class, "_Handler").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getDeclaredField only finds fields declared on that exact class, not inherited ones;
     * setAccessible lets private fields be read and written.
     */
    private static java.lang.reflect.Field field(Class<?> pClass, String pName) throws NoSuchFieldException {
        java.lang.reflect.Field f = pClass.getDeclaredField(pName);
        f.setAccessible(true);
        return f;
    }

    public static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks are left, which is why
        // tests call idleFor for timed steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until pCondition holds (background work posts its results there). */
    public static void waitFor(BooleanSupplier pCondition) {
        // The deadline is 10 seconds of wall-clock time, because the replies are produced on real
        // background threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets results posted by background threads reach the views;
            // the condition is checked before the deadline, so a result that lands on the last
            // pass still counts.
            idle();
            if (pCondition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short sleep gives background threads time to run between looper passes.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The texts a person sees: the activity's visible views, then the dialog on top, if one is open. */
    public static String screen(Activity pActivity) {
        StringBuilder sb = new StringBuilder();
        texts(pActivity.getWindow().getDecorView(), sb);
        // The latest dialog may already be dismissed, so it is listed only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View pView, StringBuilder pOut) {
        // A hidden view hides its whole subtree, GONE and INVISIBLE alike.
        if (pView.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so every line in the result is a text a person would see.
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
            pOut.append(((TextView) pView).getText()).append('\n');
        // Depth-first, parent before children, which fixes the line order that tests compare with
        // contains and endsWith.
        if (pView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
                texts(((ViewGroup) pView).getChildAt(i), pOut);
    }

    /** The texts of one view tree (e.g. a popup window's content). */
    public static String texts(View pView) {
        StringBuilder sb = new StringBuilder();
        texts(pView, sb);
        return sb.toString();
    }
}
