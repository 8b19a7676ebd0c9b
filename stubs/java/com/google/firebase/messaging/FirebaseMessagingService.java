/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (not served here): a plain Service whose
 * callbacks do nothing; subclasses override them and runs/tests call them directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service that receives push messages and new tokens.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
