/*
 * Runs the app once against the local server and prints the text on screen. When the screenshot
 * property names a file, it also draws the activity window into a bitmap of the same size, draws
 * any showing dialog centred on top, and saves the result as PNG. StandIn.start must come before
 * AppRun.start so that the app's first requests reach the server.
 */
package kg.yandex.taxiregistration.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (not part of the test run): starts the stand-in server, launches the app as a phone
 * does and prints what is on screen; with -Dscreenshot=FILE (native graphics, x86) it also writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandIn.start();
        Main3Activity activity = AppRun.start();
        System.out.println("=== screen ===\n" + AppRun.screen(activity));
        // An empty default means no screenshot is taken.
        String file = System.getProperty("screenshot", "");
        if (!file.isEmpty()) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A dialog has its own window, so drawing the activity's decor view leaves it out; the
            // latest dialog is drawn separately when it is showing.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                Canvas c = new Canvas(bitmap);
                // Centres the dialog, for example a 1080×1920 root and an 800×600 dialog give an
                // offset of (140, 660).
                c.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(c);
            }
            // PNG is lossless, so the quality value 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("screenshot: " + file);
        }
    }
}
