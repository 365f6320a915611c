/*
 * Static helpers that show alert dialogs on the UI thread from any caller thread. error shows a
 * dialog titled "Ошибка" and falls back to a Toast. YesNo asks for confirmation and runs a
 * Runnable only when "Да" is tapped.
 */
package kg.yandex.taxiregistration.lib.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyStandard {

    /**
     * A null context falls back to Main3Activity._Activity; if that is also null, only a toast is
     * shown.
     */
    public static void error(Activity context, String pMessage) {
        if (context == null) {
            context = Main3Activity._Activity;
        }
        if (context != null) {
            // Final copy so the anonymous Runnable can use the possibly reassigned context.
            final Activity vContext = context;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If building or showing the dialog throws any exception, the same message
                        // is shown as a toast instead.
                        new AlertDialog.Builder(vContext)
                                .setTitle("Ошибка")
                                .setMessage(pMessage)
                                .setPositiveButton("OK", null)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The application instance is used, so the toast does not depend on the
                        // activity that just failed.
                        Toast.makeText(MyApp._Instance, pMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // A toast is made on the UI thread: this may be called from a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApp._Instance, pMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * pActivity must not be null, since runOnUiThread is called on it directly.
     */
    public static void YesNo(final FragmentActivity pActivity, final String pStr, final Runnable pRunnable) {
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(pActivity)
                        .setTitle(null)
                        .setMessage(pStr)
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a null Runnable, "Да" only closes the dialog, the same as
                                // "Нет".
                                if (pRunnable != null) {
                                    pRunnable.run();
                                }
                            }
                        })
                        .setNegativeButton("Нет", null)
                        .show();
            }
        });
    }
}
