/*
 * Turns incoming data messages into a system notification whose tap opens
 * FCMLocalMessageHandlerActivity with the message's link and id. onMessageReceived drops payloads
 * that lack a title or a summary, and then sendNotification tries to download the optional image
 * before building the notification. The notification style depends on the platform level and on
 * whether that download produced a bitmap. Every notification uses id 0 and request code 0, so a
 * newer message replaces the one on screen and its tap intent.
 */
package com.apps.hindi.india.history.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.apps.hindi.india.history.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class FCMReceiverService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> messagePayload = remoteMessage.getData();

    /* Messages should atleast have a title and the detail. Image is optional. */
        if (!messagePayload.containsKey("messageTitle") || !messagePayload.containsKey("messageSummary")) {
            return;
        }

        /* Handle Notification */
        sendNotification(messagePayload.get("messageTitle"), messagePayload.get("messageSummary"), messagePayload.get("messageImageUrl"), messagePayload.get("messageGooglePlayLink"), messagePayload.get("messageId"));
    }

    /**
     * imageUrl, googlePlayLink and messageId are null when missing from the payload. The link and
     * id are passed through unchanged so the handler activity can check them.
     */
    private void sendNotification(String messageTitle, String messageSummary, String imageUrl, String googlePlayLink, String messageId) {

      /* Generate Large Icon and Big Picture icon */
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Bitmap bigImage = null;

        // The image is fetched synchronously before anything is shown. An IOException leaves
        // bigImage null, and decodeStream also returns null for data it cannot decode. Either case
        // leads to the plain notification.
        try {
            URL url = new URL(imageUrl);
            InputStream inputStream = url.openConnection().getInputStream();
            bigImage = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

         /*
        * Depending on external link or directly to play store, FCMLocalMessageHandlerActivity will open the link
        *
        */
        Intent intent = new Intent(this, FCMLocalMessageHandlerActivity.class);
        // NEW_TASK is needed because the activity is started from outside any activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("googlePlayLink",googlePlayLink);
        intent.putExtra("messageId",messageId);
        // With a fixed request code of 0, FLAG_UPDATE_CURRENT replaces the extras of any existing
        // pending intent. An older notification still on screen therefore opens with the newest
        // link and id.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
       /*
        * Jelly Bean and above with a downloaded image gets the big picture notification
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigImage != null) {
            Notification n = new Notification.Builder(getBaseContext())
                    .setContentTitle(messageTitle)
                    .setSubText(messageSummary)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.notification_lollipop_icon)
                    .setLargeIcon(largeIcon)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bigImage))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();

            // The fixed id 0 replaces any notification already shown by this service instead of
            // adding a new one.
            notificationManager.notify(0, n);

        } else {
        /* Plain message with Large Icon */

            NotificationCompat.Builder noti = (NotificationCompat.Builder) new NotificationCompat.Builder(getBaseContext())
                    .setContentTitle(messageTitle)
                    .setSubText(messageSummary)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification n = noti.build();

            notificationManager.notify(0, n);
        }
    }
}
