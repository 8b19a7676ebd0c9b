package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import com.prisania.walktalkie.R;

import app.walkie.helper.StringResources;

/**
 * Text checks, formatting, toasts, dialogs and vibration.
 */
public abstract class AppUtils {

    /**
     * Callback of {@link #showConfirmDialog}: confirm is the retry button, cancel the cancel button.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * True when the text is not null and not blank.
     */
    public static boolean isValid(String text) {
        // Whitespace only is invalid: "  " trims to length 0 and returns false.
        return text != null && text.trim().length() > 0;
    }

    /**
     * Formats with the application locale.
     */
    public static String format(String format, Object... args) {
        // With the app locale, digits and separators follow it; %.1f of 1.5 gives "1,5" in a
        // comma-decimal locale.
        return String.format(StringResources.getLocale(), format, args);
    }

    /**
     * Shows a short toast with a string resource.
     */
    public static void showToast(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        // Toasts may be requested from background threads; the call is moved onto the main looper.
        runOnMainThread(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows a short toast with the given text.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        runOnMainThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows an error dialog with the message and an OK button.
     */
    public static void showError(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // A closing screen can no longer show a window.
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    /**
     * Shows a dialog that cannot be dismissed without a choice: retry calls
     * {@link ConfirmCallback#onConfirm()}, cancel calls {@link ConfirmCallback#onCancel()}.
     */
    public static void showConfirmDialog(final Activity activity, final String message, final ConfirmCallback callback) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Same guard as in showError.
            if (activity.isFinishing()) {
                return;
            }
            // Not cancelable, so Back and outside touches do nothing and only one of the two
            // buttons closes it.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, (dialog, which) -> {
                        if (callback != null) callback.onConfirm();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (callback != null) callback.onCancel();
                    })
                    .show();
        });
    }

    /**
     * Vibrates once for the given time, when the device has a vibrator.
     *
     * @param milliseconds Vibration length.
     */
    public static void vibrate(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists from API 26; older devices use the long overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Runs now on the main thread, or posts there from any other thread (toasts need a looper).
     */
    private static void runOnMainThread(Runnable action) {
        // Toast.makeText needs a looper thread; on the main thread the call runs directly and
        // synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // From other threads the toast is queued and shows after the current main-thread work
            // finishes.
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
