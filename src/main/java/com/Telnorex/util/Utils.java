/*
 * Static helpers with no shared state apart from the widget channel id. That id links
 * createNotifChannelIfNeeded to getForegroundNotification: from O on, the channel must exist
 * before the notification the foreground service shows after launchIntentService. The other
 * helpers are independent: task execution, dp conversion, text normalisation and the connectivity
 * check.
 */
package com.Telnorex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.Telnorex.R;

import java.text.Normalizer;

public class Utils {

    private static final String CHANNEL_WIDGET = "widget";

    /**
     * Runs the task on the shared thread pool, so several requests run side by side.
     */
    public static void execute(AsyncTask<String, ?, ?> task, String[] params) {
        // executeOnExecutor on the thread pool replaces execute's default serial executor, which
        // would run the tasks one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static int convertDpToPixel(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15, 3 dp gives 4.5, rounded to
        // 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "Gare de l'Est à Évry" gives "Gare de l'Est a Evry".
     */
    public static String removeAccents(String text) {
        // NFD splits an accented letter into its base letter and combining marks, and the regex
        // strips the marks; letters with no decomposition, such as œ, are kept.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Upper case at the start of each word, lower case elsewhere: "GARE DU NORD" gives "Gare Du Nord".
     */
    public static String capitalizeString(String text) {
        // "L'HAY-LES-ROSES" gives "L'Hay-Les-Roses"; the flag is only cleared on a letter, so "5E
        // RUE" gives "5E Rue".
        char[] chars = text.toLowerCase().toCharArray();
        boolean debutMot = true;
        for (int i = 0; i < chars.length; i++) {
            if (debutMot && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                debutMot = false;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '-' || chars[i] == '\'' || chars[i] == '.') {
                debutMot = true;
            }
        }
        return String.valueOf(chars);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts the widget service; from O on as a foreground service, which then calls startForeground.
     */
    public static void launchIntentService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * The channel is created only when absent, with low importance, so its notifications make no
     * sound.
     */
    public static void createNotifChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_WIDGET) == null)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_WIDGET, context.getString(R.string.baseCanalWidget), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static Notification getForegroundNotification(Context context) {
        // Before O the channel id is ignored and PRIORITY_LOW plays the role of the channel's
        // importance.
        return new NotificationCompat.Builder(context, CHANNEL_WIDGET)
                .setSmallIcon(R.drawable.icon_status)
                .setContentTitle(context.getString(R.string.appName))
                .setContentText(context.getString(R.string.baseMajWidget))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
