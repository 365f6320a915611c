/*
 * Application subclass that, at startup, caches display metrics, the app version and the instance
 * itself in static fields for the rest of the app. It then fills the stored country from the
 * network country code when none is saved, starts MyStickyService, relaxes StrictMode and hands
 * the stored phone, via MyTelephon.clearNumbers, to MyFireBase. A background thread posts
 * ONE_SECOND every second and periodically polls the server with the phone and the last seen
 * message id. Each returned message text becomes a notification, and the highest id is saved so
 * that later polls can send it back.
 */
package kg.yandex.taxiregistration.lib.conf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.services.MyStickyService;
import kg.yandex.taxiregistration.lib.utils.MyFireBase;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApp extends Application {
    public static MyApp 	_Instance;
    public static int		_DisplayDensity;
    public static int		_DisplayWidth;
    public static int		_DisplayHeight;

    public static int		_VersionCode = 0;
    public static String	_Version = "-";

    @Override
    public void onCreate() {
        super.onCreate();

        // Any exception here is only logged, so every step after the failing one is skipped while
        // the app keeps running.
        try {
            // The cast truncates the density, so a density of 2.75 is stored as 2 and 1.5 as 1.
            _DisplayDensity = (int) getResources().getDisplayMetrics().density;
            _DisplayWidth 	= getResources().getDisplayMetrics().widthPixels;
            _DisplayHeight 	= getResources().getDisplayMetrics().heightPixels;
            // Must be assigned before MyVar is used below and before the ticker can ping, because
            // MyVar.get and set both read MyApp._Instance.
            _Instance 	= this;

            _Version = getPackageManager().getPackageInfo(_Instance.getPackageName(), 0).versionName;
            _VersionCode = getPackageManager().getPackageInfo(_Instance.getPackageName(), 0).versionCode;

            oneSecond();

            if (MyVar.country.isEmpty()) {
                String mcc = "";

                if (TextUtils.isEmpty(mcc)) {
                    // Only kg, kz or uz pass countryIsOK; any other code leaves the country empty,
                    // so this detection runs again on the next start.
                    String tmp = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

                    if (TextUtils.isEmpty(tmp) == false) {
                        if (MyVar.countryIsOK(tmp))
                            MyVar.country.set(tmp.toLowerCase());
                    }
                } else
                    MyVar.country.set("");
            }

            // The static flag keeps a second start request from being sent while the service
            // reports itself as started.
            if (!MyStickyService.started)
                startService(new Intent(this, MyStickyService.class));

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            StrictMode.ThreadPolicy.Builder threadBuilder = new StrictMode.ThreadPolicy.Builder();
            // Lets any thread do disk or network work without StrictMode flagging it.
            threadBuilder.permitAll();
            StrictMode.setThreadPolicy(threadBuilder.build());

            if (!TextUtils.isEmpty(MyConfig.getPhone())) {
                String tel = MyTelephon.clearNumbers(MyConfig.getPhone());
                MyFireBase.INSTANCE.subscribeTo(tel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown in ticks: the first ping fires after about 10 seconds and each later one after 60.
     */
    private int _i_ping = 10;

    private void oneSecond() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never exits; an exception in one tick is logged and the next tick still
                // runs.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        MyEvent.postEvent(MyEvent.ONE_SECOND);

                        _i_ping--;

                        if (_i_ping <= 0) {
                            _i_ping = 60;
                            pingDo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void pingDo() {
        if (!TextUtils.isEmpty(MyConfig.getPhone())) {
            // The request runs on the AsyncTask executor, so a slow network call does not delay
            // the one-second ticks.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyHTTPParams params = MyHTTPParams.create()
                                .put(MyHTTPParams.Var.tel, MyConfig.getPhone())
                                .put(MyHTTPParams.Var.last_msg_id, MyVar.last_msg_id.get())
                                ;

                        String postResponse = MyHTTPClient
                                .create()
                                .cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.ping)
                                        .setParams(params)
                                );

                        // A response that is not a JSON object throws, the catch below logs it,
                        // and last_msg_id stays unchanged.
                        JSONObject responseJSON = new JSONObject(postResponse);

                        JSONArray jmessages = responseJSON.optJSONArray("messages");

                        if (jmessages != null && jmessages.length() > 0) {
                            long max_id = 0;

                            // Example: messages with ids 5, 7 and 6 leave max_id at 7, and "7" is
                            // stored.
                            for(int i = 0; i < jmessages.length(); i++) {
                                JSONObject jmessage = jmessages.optJSONObject(i);

                                max_id = Math.max(max_id, jmessage.optLong("id"));

                                String text = jmessage.optString("text");

                                if (TextUtils.isEmpty(text) == false) {
                                    notify_push(text);
                                }

                            }

                            // If every id is missing or 0, optLong yields 0 and the stored id is
                            // kept.
                            if (max_id > 0)
                                MyVar.last_msg_id.set(max_id + "");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a notification with the alarm sound that opens Main3Activity when tapped and
     * dismisses itself.
     */
    private void notify_push(String str) {
        Intent notifyIntent = new Intent(_Instance, Main3Activity.class);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(_Instance,
                0, notifyIntent, 0);
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);

        Notification notification = new NotificationCompat.Builder(MyApp._Instance)
                .setTicker(str)
                .setSmallIcon(R.mipmap.ic_logo_5_small)
                .setContentTitle("Такси № 1 информирует")
                .setContentText(str)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(str))
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) _Instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses id 1, so each one replaces the last; after a poll with several
        // messages only the last text stays visible.
        notificationManager.notify(1, notification );
    }

}
