package app.walkie.helper;

import android.app.Activity;
import android.content.Intent;

import com.prisania.walktalkie.ui.activity.MainActivity;
import com.prisania.walktalkie.ui.activity.SettingsActivity;

import session.UserSession;

/**
 * Navigation to the main and settings screens, plus access to the session token.
 */
public abstract class MainNavigator {

    /** Opens the settings screen for a result (request code 1001). */
    public static void openSettings(Activity activity) {
        // A null activity is ignored so callers holding a possibly detached screen need no check.
        if (activity == null) {
            return;
        }
        // The result comes back to this activity's onActivityResult under code 1001, so its
        // handler must test for that same value.
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 1001);
    }

    /**
     * Opens the main screen and optionally finishes the current one.
     *
     * @param activity The source activity.
     * @param finish Finishes the source activity when {@code true}.
     */
    public static void openMain(Activity activity, boolean finish) {
        if (activity == null) {
            return;
        }
        // The main screen is started before finishing, so the task never goes empty and the app
        // does not close in between.
        activity.startActivity(new Intent(activity, MainActivity.class));
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Token held by the user session.
     */
    public static String getAccessToken() {
        return UserSession.getToken();
    }
}
