package app.walkie.helper;

import android.app.Activity;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.model.MeModel;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

import com.google.android.gms.tasks.Task;

import app.api.ApiCallback;
import app.api.ApiCalls;
import constants.ResponseStatus;
import res.StringIds;
import session.UserSession;
import utils.AppUtils;

/**
 * Firebase token registration, profile synchronization and recording upload.
 */
public abstract class SessionManager {

    private static boolean syncing;

    /**
     * Callback type accepted by {@link #uploadRecording}.
     */
    public interface UploadCallback {

    }

    /**
     * Fetches the current Firebase token and sends it to the server.
     *
     * @param callback Completion callback.
     */
    public static void loginWithPushToken(ApiCallback callback) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> onPushTokenResult(callback, task))
                .addOnFailureListener(e -> onPushTokenFailure(callback, e));
    }

    /**
     * Sends a known Firebase token to the server; reports a failure when the token is rejected locally.
     *
     * @param token Firebase token.
     * @param callback Completion callback.
     */
    public static void loginWithToken(String token, ApiCallback callback) {
        // An empty or missing token is never sent; the callback gets an empty failure message
        // instead.
        if (AppUtils.isValid(token)) {
            ApiCalls.sendFirebaseToken(token, callback);
        } else if (callback != null) {
            callback.onFailure("");
        }
    }

    /**
     * Resolves Firebase token retrieval and dispatches the token call.
     *
     * @param callback Completion callback.
     * @param task Firebase token task.
     */
    private static void onPushTokenResult(ApiCallback callback, Task task) {
        if (task.isSuccessful()) {
            // The task result is cast to String; it is read only after the task reports success.
            loginWithToken((String) task.getResult(), callback);
        } else if (callback != null) {
            callback.onFailure("");
        }
    }

    private static void onPushTokenFailure(ApiCallback callback, Exception error) {
        if (callback != null) {
            callback.onFailure(error.getLocalizedMessage());
        }
    }

    /**
     * Fetches the logged-in profile and reconciles local session. Ignored while a fetch is in progress.
     *
     * @param callback Completion callback.
     */
    public static void fetchProfile(ApiCallback callback) {
        // This guard drops overlapping calls, and the ignored caller's callback is never invoked.
        // Every path below must reset the flag.
        if (syncing) {
            return;
        }
        syncing = true;
        ApiCalls.getMe(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                syncing = false;
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(String message) {
                syncing = false;
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                syncing = false;
                MeModel response = (MeModel)data;
                if (response.getStatus() == ResponseStatus.Succeeded.getCode()) {
                    ChannelEntity entity = response.getResult().getChannel();
                    // When no user is stored yet, the server's channel is joined; when one exists
                    // and the server reports no channel, the current one is left.
                    if (UserSession.getCurrentUser() == null) {
                        if (entity != null) {
                            ChannelManager.joinChannel(entity, null);
                        }
                    } else if (entity == null) {
                        ChannelManager.leaveChannel();
                    }
                    // The session user is replaced only after the channel is reconciled against
                    // the previous value.
                    UserSession.setCurrentUser(response.getResult());

                    // When the server has no push token recorded, one is fetched and sent without
                    // a callback.
                    if (!response.getResult().isFCM()) {
                        loginWithPushToken(null);
                    }

                    if (callback != null) {
                        callback.onSuccess(response.getResult());
                    }
                } else if (callback != null) {
                    callback.onError(0, response.getMessage());
                }
            }
        });
    }

    /**
     * Uploads the current recorded file for the active channel.
     *
     * @param activity The source activity.
     * @param callback Not invoked.
     */
    public static void uploadRecording(Activity activity, UploadCallback callback) {
        File file = VoiceRecorder.getOutputFile();
        if (file == null) {
            AppUtils.showToast(activity, StringIds.noRecordingMessage);
            return;
        } else if (ChannelManager.getCurrentChannel() == null) {
            AppUtils.showToast(activity, StringIds.noChannelMessage);
            return;
        }
        ApiCalls.uploadAudio(file, ChannelManager.getCurrentChannel().getId(), VoiceRecorder.getFileExtension(), new ApiCallback() {
            private static void showMessage(Activity activity, String message) {
                AppUtils.showToast(activity, message);
            }

            private static void showErrorMessage(Activity activity) {
                AppUtils.showToast(activity, StringIds.uploadFailedMessage);
            }

            @Override
            public void onError(int code, String message) {
                if (activity == null) {
                    return;
                }
                // The API callback may arrive off the UI thread, so toasts are posted to the
                // activity's UI thread.
                activity.runOnUiThread(() -> showMessage(activity, message));
            }

            @Override
            public void onFailure(String message) {
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> showErrorMessage(activity));
            }

            @Override
            public void onSuccess(Object data) {

            }
        });
    }
}
