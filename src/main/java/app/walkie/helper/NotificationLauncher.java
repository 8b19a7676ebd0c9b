package app.walkie.helper;

import android.content.Intent;

import com.prisania.walktalkie.ui.activity.MainActivity;
import com.prisania.walktalkie.ui.activity.dialog.NotificationActivity;

import core.AppContextHolder;

/**
 * Opens the notification screen from outside an activity.
 */
public abstract class NotificationLauncher {

    /**
     * Starts the notification screen unless the main screen or the notification screen is already active.
     */
    public static void showNotificationScreen() {
        // The main screen being open suppresses this screen, and the static instance check keeps a
        // second copy from stacking.
        if (MainActivity.instance != null) {
            return;
        }
        if (NotificationActivity.instance == null) {
            Intent intent = new Intent(AppContextHolder.getContext(), NotificationActivity.class);
            // NEW_TASK is required because the start comes from the application context, not from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
        }
    }
}
