/*
 * Turns incoming Firebase Cloud Messaging messages into local system notifications.
 * onMessageReceived takes the notification body and passes it to generateNotification.
 * generateNotification registers a high-importance channel on Android 8.0 and later, then builds a
 * notification that cancels itself when tapped, plays the default sound and opens
 * ActivityAuthorization0Main. It posts the notification under a random ID. sendMyNotification
 * builds a similar notification straight from a RemoteMessage without naming a channel.
 */
package com.sydalor.eurorepar.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;

import java.util.Random;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String body = remoteMessage.getNotification().getBody();
        generateNotification(getApplicationContext(), body);
    }

    private void generateNotification(Context mContext, String message)
    {
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.mipmap.ic_launcher;
        String CHANNEL_ID ="channel-fbase";
        // On API 26 and above a notification needs a registered channel to be shown, and
        // re-creating a channel that already exists with the same ID does nothing, so running this
        // on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "demoFbase",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(channel);
        }
        Intent mainIntent = new Intent(getApplicationContext(), ActivityAuthorization0Main.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and FLAG_IMMUTABLE stops the
        // receiving side from altering the wrapped intent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(icon)
                    .setColor(0x008000);
        } else {
            mBuilder.setSmallIcon(icon);
        }
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSmallIcon(icon)
                .setContentTitle("Eurorepar")
                .setContentText(message);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(notificationSound);
        mBuilder.setContentIntent(contentIntent);

        Random randomNumbers = new Random();
        int min = 1000;
        int max = 9999;
        // nextInt(8999) returns 0 to 8998, giving IDs 1000 to 9998; distinct IDs keep new
        // notifications from replacing earlier ones, though a repeated draw would replace one.
        int rndInt = min+randomNumbers.nextInt(max - min);
        mNotifyMgr.notify(rndInt, mBuilder.build());
    }

    private void sendMyNotification(RemoteMessage remoteMessage) {
        int requestCode = 489;

        Intent mainIntent = new Intent(getApplicationContext(), ActivityAuthorization0Main.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(ServiceFirebaseMessaging.this,
                requestCode, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ServiceFirebaseMessaging.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Eurorepar")
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(contentIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int max = 1000;
        // IDs here fall in 0 to 999, below the 1000 to 9998 range used by generateNotification.
        mNotifyMgr.notify(new Random().nextInt(max), mBuilder.build());
    }
}
