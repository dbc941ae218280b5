/*
 * Runs as a started, unbindable service whose only job is to hold an ongoing notification and stay
 * in the foreground. onCreate chooses the notification path by platform level. On API 26 and up it
 * registers a notification channel and builds the notification against that channel. Below 26 it
 * builds a notification with no channel. Both paths pass the same ID to startForeground.
 * onStartCommand only logs and asks the system to bring the service back if it is killed.
 */
package com.taobao.motou.common.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ResUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class SerializeService extends Service {

    private static final String CHANNEL_ID = "com.taobao.motou.notification.channel";

    /**
     * startForeground needs a non-zero ID; both the 26+ and the older path reuse this one, so only
     * one foreground notification exists.
     */
    private final int NOTIFICATION_ID = 407622;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through
        // startService-style starts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            setForegroundService();
        } else {
            setForegroundServiceUnderO();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        LogEx.w("PlayController", "onStartCommand");
        // START_STICKY tells the system to recreate the service after it kills it for memory,
        // which re-runs onCreate and so startForeground.
        return START_STICKY;
    }

    private Notification getNotification() {
        // Built without a channel, so it works only below API 26, where onCreate sends it.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancel, so the user cannot swipe it away while the service is in
        // the foreground.
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.icon_play);
        builder.setContentText((ResUtils.getString(R.string.serialize_service_content)));
        builder.setContentTitle(ResUtils.getString(R.string.serialize_service));
        return builder.build();
    }

    @TargetApi(26)
    public void setForegroundService() {
        String channelName = ResUtils.getString(R.string.channel_name);
        // Creating a channel with an ID that already exists does not duplicate it, so running
        // onCreate again is harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(ResUtils.getString(R.string.channel_description));
        channel.setShowBadge(false);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(ResUtils.getString(R.string.serialize_service))
                .setContentText(ResUtils.getString(R.string.serialize_service_content))
                .setSmallIcon(R.drawable.icon_play)
                .setAutoCancel(false)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setOngoing(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must be registered before startForeground posts a notification that names
        // CHANNEL_ID.
        notificationManager.createNotificationChannel(channel);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public void setForegroundServiceUnderO() {
        startForeground(NOTIFICATION_ID, getNotification());
    }
}
