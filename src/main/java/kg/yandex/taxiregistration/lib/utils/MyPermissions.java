/*
 * Checks camera, storage and boot-completed permissions and, if any one is missing, asks for all
 * four at once. A false result means the system request has been started and its outcome goes to
 * the activity's permission callback with REQUEST_PERMISSIONS as the request code. The caller
 * should act only after that callback or after a later call returns true.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyPermissions {

    /**
     * Request code the activity's onRequestPermissionsResult compares against to recognise this
     * request.
     */
    public static final int REQUEST_PERMISSIONS = 100;

    public static boolean checkGranted(Activity activity) {

        // Checks use the application context, while the request below needs the activity, because
        // ActivityCompat.requestPermissions takes an Activity.
        int camera = ActivityCompat.checkSelfPermission(MyApp._Instance, Manifest.permission.CAMERA);
        int write = ActivityCompat.checkSelfPermission(MyApp._Instance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ActivityCompat.checkSelfPermission(MyApp._Instance, Manifest.permission.READ_EXTERNAL_STORAGE);
        int reciever = ActivityCompat.checkSelfPermission(MyApp._Instance, Manifest.permission.RECEIVE_BOOT_COMPLETED);

        if (camera != PackageManager.PERMISSION_GRANTED ||
                write != PackageManager.PERMISSION_GRANTED ||
                read != PackageManager.PERMISSION_GRANTED ||
                reciever != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions
                    (
                            activity,
                            new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                    },
                            REQUEST_PERMISSIONS
                    );

            return false;
        }

        return true;
    }
}
