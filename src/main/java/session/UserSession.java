package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisania.walktalkie.entity.MeEntity;

import java.util.UUID;

import core.AppContextHolder;

/**
 * The signed-in user, this install's device id and the user's settings, kept in shared preferences.
 */
public abstract class UserSession {

    private static final String PREFS_NAME = "user_session";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_DOWNLOAD_ENABLED = "download_enabled";

    private static SharedPreferences getPreferences() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This install's device id, sent to the server as the user's identity. It is made once and
     * kept until the app data is cleared.
     */
    public static synchronized String getToken() {
        SharedPreferences preferences = getPreferences();
        String token = preferences.getString(KEY_DEVICE_ID, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences hold the id at once, so
            // the next call returns it.
            preferences.edit().putString(KEY_DEVICE_ID, token).apply();
        }
        return token;
    }

    /**
     * The stored user profile, or null when none was stored.
     */
    public static MeEntity getCurrentUser() {
        String json = getPreferences().getString(KEY_CURRENT_USER, null);
        if (json == null) {
            return null;
        }
        try {
            // Uses the shared Gson from AppContextHolder, the same instance setCurrentUser writes
            // with.
            return AppContextHolder.gson.fromJson(json, MeEntity.class);
        } catch (RuntimeException e) {
            // A profile that can no longer be read counts as no profile.
            return null;
        }
    }

    /**
     * Stores the user profile; null clears it.
     */
    public static void setCurrentUser(MeEntity user) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (user == null) {
            editor.remove(KEY_CURRENT_USER);
        } else {
            editor.putString(KEY_CURRENT_USER, AppContextHolder.gson.toJson(user));
        }
        // Asynchronous write; a following getCurrentUser already reads the new value.
        editor.apply();
    }

    /**
     * Whether received voice messages are downloaded and stored (off until the user turns it on).
     */
    public static boolean isDownloadEnabled() {
        return getPreferences().getBoolean(KEY_DOWNLOAD_ENABLED, false);
    }

    /**
     * Stores the download choice.
     */
    public static void setDownloadEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_DOWNLOAD_ENABLED, enabled).apply();
    }
}
