/*
 * A context wrapper that builds notifications on a channel with id "location". Each call registers
 * the channel with the notification manager, then returns an auto-cancelling builder with the
 * given title and text, which the caller finishes and posts.
 */
package com.ixsario.qcgy.baidu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixsario.qcgy.R;

public class NotificationUtils extends ContextWrapper {
    public NotificationUtils(Context base) {
        super(base);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String text) {
        // NotificationChannel and the builder that takes a channel id need API 26 or later;
        // creating a channel whose id already exists does not add a second one.
        NotificationChannel channel = new NotificationChannel("location", "定位", NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new Notification.Builder(this, "location")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }
}
