/*
 * Receives push messages and posts a notification only when the message has both a non-empty data
 * map and a notification part; anything else is dropped.
 */
package com.brinodor.stories;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import util.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() == 0){
            return;
        }

        if (remoteMessage.getNotification() != null){
            NotificationHelper.With(this).show(remoteMessage.getNotification(),remoteMessage.getData());
        }
    }
}
