/*
 * Turns each incoming Firebase data message into a system notification that opens
 * SplashScreenActivity when tapped. onMessageReceived pulls the title and body out of the
 * message's data map and hands them to sendNotification. That method builds a one-shot
 * PendingIntent, then posts through a channel-based Notification.Builder on Android O and later,
 * or through NotificationCompat with expandable big text on older releases. The notification id is
 * fixed when the service object is created, so every message this instance handles shares it, and
 * the manager that registers the channel is fetched once and cached.
 */
package com.fentevo.rremsapp.base.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.activities.SplashScreenActivity;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id registered on Android O and later; once a channel exists on a device its
     * importance and lights keep their first settings, so changing them here needs a new id.
     */
    public static final String CHANNEL_ONE_ID = "com.fentevo.rremsapp.ONE";
    public static final String CHANNEL_ONE_NAME = "Channel One";
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int cannot
     * overflow; for example 5,000,000 ms gives 5000. The same value serves as the notification id
     * and the PendingIntent request code, and notifying again with an id already shown updates
     * that notification.
     */
    int notificationId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
    private NotificationManager notifManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read; a missing key yields null, which is passed on as is. Any
        // exception while building or posting is caught and printed, so one bad message does not
        // crash the service.
        if (remoteMessage != null) {
            try {
                Map<String, String> data = remoteMessage.getData();
                String title = data.get("initiatetitle");
                String body = data.get("initiatebody");
                String initiateActivity = data.get("initiateActivity");
                sendNotification(title, body, initiateActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title, String messageBody, String initiateActivity) {
        Class tClass = SplashScreenActivity.class;
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getApplicationContext());
        if (preferenceManager.getSharedPreferenceExistence())
            tClass = SplashScreenActivity.class;
        Intent intent = new Intent(this, tClass);
        // A fresh action makes each Intent distinct under PendingIntent matching, which compares
        // actions, so an earlier PendingIntent with the same request code is not reused.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Starting an activity from a service needs NEW_TASK; together with CLEAR_TASK it clears
        // the app's existing task, so the splash screen starts a fresh stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Android O and later require a channel for each notification, so the channel is
        // registered before the builder names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Creating a channel whose id already exists leaves that channel as it is, so
            // repeating this for each message does not reset it.
            getManager().createNotificationChannel(mChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(defaultSoundUri)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(messageBody)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, in which case posting is skipped instead of
            // throwing.
            if (notificationManager != null)
                notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(defaultSoundUri)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(messageBody)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);


            // Only this pre-O branch sets big text, letting a long body expand instead of being
            // cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(messageBody);
            notificationBuilder.setStyle(bigTextStyle);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Looks up the system NotificationManager on first use and keeps it in notifManager for later
     * calls.
     */
    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }
}
