/*
 * Plain stand-in for Firebase Messaging, which is not served for this pre-AndroidX app. The
 * messaging host, here the start example or a test, hands each data message to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
