/*
 * Receives Firebase Cloud Messaging data messages and, when they carry a "Notification" entry,
 * uses Gson to parse that JSON into a NotificationEntity and passes it to SoundBroadcaster. The
 * user's sound setting can suppress this. A refreshed push token is passed straight to
 * SessionManager.loginWithToken.
 */
package com.prisania.walktalkie.services;

import app.walkie.helper.SoundBroadcaster;
import app.walkie.helper.SessionManager;

import session.UserSession;

import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.entity.NotificationEntity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import core.AppContextHolder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only data payloads are handled; a message with an empty data map is ignored.
        if (!remoteMessage.getData().isEmpty()) {
            if (remoteMessage.getData().containsKey("Notification")) {
                MeEntity myData = UserSession.getCurrentUser();
                // With no cached user the sound is allowed, so only a signed-in user who has
                // turned sound off stops the broadcast.
                if (myData == null || myData.isSound()) {
                    NotificationEntity entity = AppContextHolder.gson.fromJson(remoteMessage.getData().get("Notification"), NotificationEntity.class);
                    SoundBroadcaster.broadcastSound(entity);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The callback is null, so the result of this login is not observed here.
        SessionManager.loginWithToken(token, null);
    }
}
