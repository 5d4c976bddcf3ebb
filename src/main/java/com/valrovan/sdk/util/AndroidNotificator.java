/*
 * Posts a local notification each time it receives a broadcast, taking the title and content from
 * the intent extras and using the app icon as both large and small icon. Tapping the notification
 * sends a UNITY_NOTIFRECEIVE broadcast to NotifivationReceiver. On Android 8.0 and later it first
 * registers the valroVan channel; older versions build the notification without one. The static
 * notificationId counter gives each post a new id.
 */
package com.valrovan.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

public class AndroidNotificator extends BroadcastReceiver {
    /**
     * Shared by all receiver instances in the process and incremented after each post, so a new
     * notification does not replace an earlier one; it starts again at 0 when the process
     * restarts.
     */
    private static int notificationId;

    static {
        notificationId = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        ApplicationInfo applInfo = null;
        // Without the application info there is no icon to show, so a lookup failure ends the
        // broadcast with no notification posted.
        try {
            applInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent notificationIntent = new Intent(context, NotifivationReceiver.class);
        notificationIntent.setAction("UNITY_NOTIFRECEIVE");
        // The title and content extras are cast to String, so a value of another type under either
        // key throws ClassCastException.
        Bundle extras = intent.getExtras();
        // Request code 0 and an equal intent are used every time, so all notifications share one
        // PendingIntent and a tap carries no per-notification data.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIconbm = BitmapFactory.decodeResource(context.getResources(), applInfo.icon);
        Notification notification;
        // Android 8.0 and later need a channel. Creating the same "valroVan" channel again on each
        // broadcast is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "valroVan";
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "valroVanLocalPush", importance);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
            }
            // Both branches set the same fields; only the builder constructor differs, and this
            // one takes the channel id.
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle((String) extras.get("title"))
                    .setContentText((String) extras.get("content"))
                    .setLargeIcon(largeIconbm)
                    .setSmallIcon(applInfo.icon)
                    .setContentIntent(contentIntent)//点击后的意图
                    .setDefaults( Notification.DEFAULT_ALL )//声音、闪灯和震动均系统默认
                    .setWhen(System.currentTimeMillis())//拉动状态栏顶部时间排序。
                    .setAutoCancel(true)//点击自动取消
                    .setOngoing(false)
                    .getNotification();
            nm.notify(notificationId, notification);
            // Incremented after notify, so the first notification uses id 0, the next one 1, and
            // so on.
            ++notificationId;
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle((String) extras.get("title"))
                    .setContentText((String) extras.get("content"))
                    .setLargeIcon(largeIconbm)
                    .setSmallIcon(applInfo.icon)
                    .setContentIntent(contentIntent)//点击后的意图
                    .setDefaults( Notification.DEFAULT_ALL )//声音、闪灯和震动均系统默认
                    .setWhen(System.currentTimeMillis())//拉动状态栏顶部时间排序。
                    .setAutoCancel(true)//点击自动取消
                    .setOngoing(false)
                    .getNotification();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
            ++notificationId;
        }
    }
}
