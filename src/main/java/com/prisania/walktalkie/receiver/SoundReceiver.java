/*
 * Handles a broadcast carrying a NotificationEntity under its TAG extra. It plays the notification
 * audio at once, and then reads the current user from UserSession. If the user has the widget
 * option on, it opens the notification screen; if downloads are enabled in the session, it
 * downloads the voice message for the user's current channel. When the download finishes, the
 * resulting VoiceMessageEntity is handed to the static MainActivity instance. Without the extra or
 * the entity nothing happens, and without a current user only the sound is played.
 */
package com.prisania.walktalkie.receiver;

import app.walkie.helper.NotificationLauncher;
import app.walkie.helper.VoiceRecorder;

import app.voice.VoiceMessageManager;

import session.UserSession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.entity.NotificationEntity;
import com.prisania.walktalkie.entity.VoiceMessageEntity;
import com.prisania.walktalkie.ui.activity.channel.MainActivity;

public class SoundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(NotificationEntity.TAG)) {
            NotificationEntity entity = intent.getParcelableExtra(NotificationEntity.TAG);
            if (entity != null) {

                // Play the notification sound
                VoiceRecorder.play(entity.getURL());

                // Everything after playback depends on a cached user, so playback itself happens
                // even when no one is signed in.
                MeEntity myData = UserSession.getCurrentUser();
                if (myData != null) {
                    if (myData.isWidget()) {
                        NotificationLauncher.showNotificationScreen();
                    }
                    // Downloading depends on a flag stored in the session, not on the profile;
                    // SettingsActivity sets it from its download switch.
                    if (UserSession.isDownloadEnabled()) {
                        // Download the voice message
                        VoiceMessageManager.getInstance().downloadMessage(
                                entity.getURL(),
                                myData.getChannel().getId(),
                                entity.getSender().getId(),
                                entity.getSender().getName(),
                                new VoiceMessageManager.DownloadCallback() {
                                    @Override
                                    public void onDownloaded(VoiceMessageEntity entity) {
                                        // Notify MainActivity that a voice message was received
                                        MainActivity activity = MainActivity.instance;
                                        // The static instance can be null, and then the downloaded
                                        // message is not passed on to any screen.
                                        if (activity != null) {
                                            activity.onVoiceMessageReceived(entity);
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                    }
                                }
                        );
                    }
                }
            }
        }
    }
}
