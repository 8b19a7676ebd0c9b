package download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import storage.StorageUtils;

/**
 * Downloads files over HTTP into the app's folders. Callbacks come on OkHttp's worker thread.
 */
public final class FileDownloader {

    private static final String TAG = "FileDownloader";

    /**
     * Created lazily under the class lock in get(); one instance serves every caller.
     */
    private static FileDownloader instance;

    private final Context context;
    /**
     * One client for all downloads, so calls share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Outcome and progress of one download; exactly one of onSuccess, onFailure and onCancel is called.
     */
    public interface Callback {
        void onSuccess(File file);

        void onFailure();

        void onCancel();

        /**
         * @param bytes The chunk just written.
         * @param progress Fraction done (0..1), or -1 when the server sent no length.
         */
        void onProgress(byte[] bytes, float progress);
    }

    private FileDownloader(Context context) {
        // Application context, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The shared downloader.
     */
    public static synchronized FileDownloader get(Context context) {
        if (instance == null) {
            instance = new FileDownloader(context);
        }
        return instance;
    }

    /**
     * Downloads the URL in the background into folderName/fileName (see {@link StorageUtils#getFolderPath}).
     *
     * @param url Address of the file.
     * @param folderName Folder inside the app's files directory.
     * @param fileName Name of the stored file.
     * @param overwrite When false and the file already exists, it is reported at once without downloading.
     * @param callback Receives the outcome; may be null.
     */
    public void download(String url, String folderName, String fileName, boolean overwrite, final Callback callback) {
        // getFolderPath ends with a separator, so fileName is appended directly.
        final File file = new File(StorageUtils.getFolderPath(context, folderName) + fileName);
        if (!overwrite && file.exists()) {
            // This early result is delivered synchronously on the caller's thread, unlike the
            // others, which come from OkHttp's worker.
            if (callback != null) callback.onSuccess(file);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            // A null or malformed URL never reaches the network.
            Log.e(TAG, "Invalid download url " + url, e);
            if (callback != null) callback.onFailure();
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) return;
                // OkHttp also reports cancelled calls through onFailure; isCanceled tells the two
                // apart.
                if (call.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    // An error answer leaves any earlier file as it was.
                    Log.e(TAG, "Download failed: HTTP " + response.code());
                    // Closing the unread response releases its connection.
                    response.close();
                    if (callback != null) callback.onFailure();
                    return;
                }
                try {
                    // save opens the file for writing, which truncates an existing one; a
                    // RuntimeException thrown by onProgress also lands in the catch below.
                    save(response, file, callback);
                } catch (Exception e) {
                    // The partial file is removed so a failed download never looks stored.
                    Log.e(TAG, "Download failed", e);
                    file.delete();
                    if (callback != null) callback.onFailure();
                    return;
                } finally {
                    // Runs on both paths; the catch's return still passes through here.
                    response.close();
                }
                try {
                    if (callback != null) callback.onSuccess(file);
                } catch (RuntimeException e) {
                    // Kept out of the failure path above, so a caller's error never becomes a second outcome.
                    Log.e(TAG, "Download callback failed", e);
                }
            }
        });
    }

    /**
     * Streams the response body into the file, reporting each chunk.
     */
    private static void save(Response response, File file, Callback callback) throws IOException {
        ResponseBody body = response.body();
        // -1 when the server sent no length; 0 or less makes every progress value -1.
        long length = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (callback != null) {
                    // The buffer is reused by the next read, so each chunk is copied; e.g. 8192 of
                    // 32768 bytes gives 0.25.
                    callback.onProgress(Arrays.copyOf(buffer, read), length > 0 ? (float) done / length : -1f);
                }
            }
        }
    }
}
