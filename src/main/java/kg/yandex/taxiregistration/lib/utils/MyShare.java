/*
 * Builds share intents for a promotional text and store link. Share queries every app that accepts
 * plain text and keeps at most one target per entry in a fixed list of app keys. It then opens a
 * chooser with the first target as the main intent and the rest as extra initial intents. The key
 * list is static and shrinks while matching, so initializeShareApp must run before each pass.
 * shareOnFacebook is separate and sends a link to the Facebook app, or else to the web sharer.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyShare {

    private static final String TAG = "kg.yandex.taxiregistration.lib.utils.MyShare";

    /**
     * Package fragments matched by substring; an entry is removed once matched, so each yields at
     * most one target per Share call.
     */
    private static final List<String> _ShareApp = new ArrayList<>();
    private static String _ShareLink = "https://play.google.com/store/apps/details?id=kg.yandex.taxiregistration";
    private static String _ShareText = "Качайте удобное приложение для работы в такси !";

    public static void shareOnFacebook(Context context, String subject, String link) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);

        boolean facebookAppFound = false;

        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo info : matches) {
            // Picks the first resolved activity whose package starts with the Facebook app's
            // package.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (!facebookAppFound) {
            // Without the app, the link is passed as the u parameter of the web sharer and opened
            // in a browser.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        context.startActivity(shareIntent);
    }

    private static void initializeShareApp() {

        // Clearing first restores keys consumed by an earlier Share call.
        _ShareApp.clear();

        _ShareApp.add("com.facebook.katana");
        _ShareApp.add("twitter");
        _ShareApp.add("android.gm");
        _ShareApp.add("whatsapp");
        _ShareApp.add("telegram");
        _ShareApp.add("android.apps.plus");
        _ShareApp.add("mms");
        _ShareApp.add("ru.ok.android");
    }

    private static String checkApp(ResolveInfo resolveInfo) {

        for (String s : _ShareApp) {
            // A key matches on the lowercased package name or task affinity; "mms", for example,
            // matches any package containing that text.
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(s)
                    || (resolveInfo.activityInfo.taskAffinity != null && resolveInfo.activityInfo.taskAffinity.toLowerCase().contains(s))) {
                // The return right after removal means iteration never continues over the changed
                // list; a second activity from the same app then finds its key gone and is
                // skipped.
                _ShareApp.remove(s);
                return s;
            }
        }

        return null;
    }

    public static void Share(Activity activity) {

        try {

            initializeShareApp();

            List<Intent> targetedShareIntents = new ArrayList<>();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, _ShareText + "\n" + _ShareLink);

            List<ResolveInfo> resInfo = MyApp._Instance.getPackageManager().queryIntentActivities(share, 0);

            // If no app accepts plain text, nothing is started.
            if (!resInfo.isEmpty()) {

                for (ResolveInfo info : resInfo) {

                    String appName = checkApp(info);

                    if (!TextUtils.isEmpty(appName)) {

                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("text/plain");

                        targetedShare.putExtra(Intent.EXTRA_TEXT, _ShareText + "\n" + _ShareLink);

                        // Only the Gmail target gets a subject line, reusing the share text.
                        if (appName.contains("android.gm")) {
                            targetedShare.putExtra(Intent.EXTRA_SUBJECT, _ShareText);
                        }

                        targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());

                        targetedShareIntents.add(targetedShare);
                    }
                }

                // with none of the listed apps installed, the plain share goes to the chooser
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? share : targetedShareIntents.remove(0), "Поделится через:");

                // Add the rest of the sharing apps
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                activity.startActivity(chooserIntent);
            }

        } catch (Exception e) {

            // Any exception is only printed and the share is dropped without notice.
            e.printStackTrace();
        }
    }
}
