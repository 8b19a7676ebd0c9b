package app.walkie.helper;

import android.app.Activity;
import android.content.Intent;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.ui.activity.channel.AddActivity;
import com.prisania.walktalkie.ui.activity.channel.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.Task;

/**
 * Channel membership: joining and leaving a channel's topic, the current channel, and opening the
 * channel screens.
 */
public abstract class ChannelManager {

    /**
     * This is set only after a topic subscription succeeds, and leaveChannel clears it.
     */
    private static ChannelEntity currentChannel;

    /**
     * Currently joined channel, or {@code null} when none is selected.
     *
     * @return The current channel.
     */
    public static ChannelEntity getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Opens the channel screen.
     *
     * @param activity The source activity.
     * @param channel Optional channel payload.
     * @param join Triggers auto-join on the receiving screen.
     * @param finish Finishes the source activity when {@code true}.
     */
    public static void openChannel(Activity activity, ChannelEntity channel, boolean join, boolean finish) {
        if (activity == null) {
            return;
        }
        // A fresh output file is prepared before the channel screen opens, so recording there has
        // a target.
        VoiceRecorder.createOutputFile();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(ChannelEntity.TAG, channel);
        intent.putExtra("AutoJoin", join);
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Opens the add-channel screen.
     *
     * @param activity The source activity.
     */
    public static void openAddChannel(Activity activity) {
        if (activity == null) {
            return;
        }
        VoiceRecorder.createOutputFile();
        activity.startActivity(new Intent(activity, AddActivity.class));
    }

    /**
     * Result callback for joining a channel.
     */
    public interface JoinCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Joins the provided channel and subscribes to its topic.
     *
     * @param channel The channel payload.
     * @param callback Completion callback.
     */
    public static void joinChannel(ChannelEntity channel, JoinCallback callback) {
        // Subscribes to a topic named by the channel id. A failure is reported by the failure
        // handler, a cancelled subscription by the completion handler, each once.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(channel.getId())
                .addOnCompleteListener(task -> onJoinResult(channel, callback, task))
                .addOnFailureListener(e -> onJoinFailure(callback, e));
    }

    /**
     * Resolves the join result and updates current channel state.
     *
     * @param channel The joined channel.
     * @param callback Completion callback.
     * @param task Firebase subscription task.
     */
    private static void onJoinResult(ChannelEntity channel, JoinCallback callback, Task task) {
        if (task.isSuccessful()) {
            // The channel becomes current only when the task succeeded.
            currentChannel = channel;
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (callback != null && task.isCanceled()) {
            callback.onError(task.toString());
        }
    }

    /**
     * Resolves a failed join subscription attempt.
     *
     * @param callback Completion callback.
     * @param error The failure details.
     */
    private static void onJoinFailure(JoinCallback callback, Exception error) {
        if (callback != null) {
            callback.onError(error.getMessage());
        }
    }

    /**
     * Unsubscribes from the current channel's topic.
     */
    public static void leaveChannel() {
        if (currentChannel != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(currentChannel.getId());
            currentChannel = null;
        }
    }
}
