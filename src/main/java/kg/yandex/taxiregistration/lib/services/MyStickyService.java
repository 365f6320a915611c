/*
 * The service can only be started, never bound, since onBind returns null. The static started flag
 * lives in process memory, so after the process dies it reads false until the service is created
 * again.
 */
package kg.yandex.taxiregistration.lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive; the system restarts it after a kill.
 */
public class MyStickyService extends Service {

    /**
     * True from creation until the service is destroyed.
     */
    public static boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        started = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        started = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
