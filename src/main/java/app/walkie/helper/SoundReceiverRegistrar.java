/*
 * Registers a SoundReceiver on the application context for the "WalkieTalkie.Sound" action, marked
 * not exported so only broadcasts from this app reach it; SoundBroadcaster sends that action
 * addressed to this package.
 */
package app.walkie.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.prisania.walktalkie.receiver.SoundReceiver;

import core.AppContextHolder;

/**
 * Runtime registration of the sound receiver.
 */
public abstract class SoundReceiverRegistrar {

    /**
     * Registers the runtime sound receiver as not exported.
     */
    public static void registerSoundReceiver() {
        // The action string must match the one SoundBroadcaster sets.
        IntentFilter filter = new IntentFilter("WalkieTalkie.Sound");
        // Android 13 and later take the export flag directly; older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.getContext().registerReceiver(new SoundReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(AppContextHolder.getContext(), new SoundReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
}
