/*
 * Shows one hint notification for as long as the service lives. onCreate posts it under id 1000,
 * and onDestroy cancels that same id. Tapping it opens AccessSettingActivity in a new, cleared
 * task. onStartCommand only logs and returns the default result, and binding is refused by
 * returning null.
 */
package com.alvilix.fastestflashlight.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.ui.setting.AccessSettingActivity;

public class FlashGrantHintService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showHintNotification();
    }

    private void showHintNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon120)
                .setContentTitle(getString(R.string.notify_hint_title))
                .setContentText(getString(R.string.notify_hint_desc)).setAutoCancel(true);

        //jump to authorize page
        Intent intent = AccessSettingActivity.createIntent(this);
        // NEW_TASK is needed because the intent is launched from a notification rather than an
        // activity; CLEAR_TASK makes the settings screen start in an emptied task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and no flags, a later call for an equal intent gets the existing
        // PendingIntent back instead of a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Plain assignment replaces whatever flags build() set, leaving FLAG_AUTO_CANCEL as the
        // only flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 1000 must match the id in cancelHintNotification, or the notification would outlive
        // the service.
        notificationManager.notify(1000, notification);
    }

    private void cancelHintNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("FlashGrantHintService", "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelHintNotification();
    }
}
