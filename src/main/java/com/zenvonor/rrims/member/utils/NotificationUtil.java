/*
 * Posts a status-bar notification that, when tapped, opens an activity of this app. The intent may
 * carry a data uri and a target component, and it is limited to this package. On API 11 and later
 * a Notification.Builder builds an auto-cancelling notification with sound, a yellow light and
 * vibration. Older releases fill in the legacy Notification fields instead. Both branches post
 * with id 0, so each call replaces the notification shown before it.
 */
package com.zenvonor.rrims.member.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * 状态栏通知
 *
 */
public class NotificationUtil {

    private static final String TAG = NotificationUtil.class.getSimpleName();

    public static void notification(Context context, int imgId, String tickerStr, String title, String contentStr, Uri uri, String activity) {

        Log.i(TAG, "notify uri :" + uri);
        Intent intent = new Intent();
        if (uri != null) {
            intent.setData(uri);
        }
        if (activity != null) {
            // The activity name must be a fully qualified class name, because it is paired with
            // this app's package name.
            intent.setComponent(new ComponentName(context.getPackageName(), activity));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(context.getPackageName());
        }


        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(imgId);
            builder.setContentTitle(title);
            builder.setTicker(tickerStr);
            builder.setContentText(contentStr);
            builder.setDefaults(Notification.DEFAULT_SOUND);				//sound
            // The light is on for 2000 ms and off for 2000 ms.
            builder.setLights(Color.YELLOW, 2000, 2000);				//flash light
            // The pattern waits 0 ms, vibrates for 100 ms, then stays off for 300 ms.
            builder.setVibrate(new long[] { 0, 100, 300 });	//vibrate
            builder.setAutoCancel(true);
            // Request code 0 is used with FLAG_UPDATE_CURRENT, so a matching pending intent that
            // already exists is reused with this intent's extras.
            builder.setContentIntent(
                    PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
            Notification baseNF =builder.build();
            NotificationManager baseNM =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            baseNM.notify(0, baseNF);
        }
        else {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification not = new Notification(imgId, tickerStr, System.currentTimeMillis());
            // Unlike the builder branch, this branch marks the notification ongoing and never sets
            // auto-cancel.
            not.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
            not.defaults = Notification.DEFAULT_ALL;
            not.ledARGB = Color.GREEN;
            not.ledOnMS = 5000; // Set LED on time
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            not.tickerText = tickerStr;
            not.setLatestEventInfo(context, title, contentStr, pi);
            nm.notify(0, not);
        }
    }
}
