package app.walkie.helper;

import android.content.Intent;

import com.prisania.walktalkie.entity.NotificationEntity;

import core.AppContextHolder;

/**
 * Hands incoming notifications to the registered sound receiver as a broadcast.
 */
public abstract class SoundBroadcaster {

    /**
     * Broadcasts a notification for the registered sound receiver.
     *
     * @param notification The notification to deliver.
     */
    public static void broadcastSound(NotificationEntity notification) {
        // The action and package must match the not-exported receiver registered in
        // SoundReceiverRegistrar, or the broadcast is never delivered.
        Intent intent = new Intent();
        intent.setAction("WalkieTalkie.Sound");
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        intent.putExtra(NotificationEntity.TAG, notification);
        AppContextHolder.getContext().sendBroadcast(intent);
    }
}
