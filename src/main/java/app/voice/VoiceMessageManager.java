/*
 * Stores voice messages per channel in a SQLite table named voice_messages, downloads their audio
 * files to local storage, and plays them with one MediaPlayer at a time. A single lazily created
 * instance shares the database helper, the current player and message, one playback listener and a
 * main-thread Handler across all calls. Loading queries on a new thread and posts the result to
 * the main thread. A successful download measures the file's duration, stores a row and then calls
 * the callback. Playback reports start, pause, stop, completion, error and progress to the
 * listener, and completion marks the message played in the table.
 */
package app.voice;

import download.FileDownloader;

import res.StringIds;

import app.walkie.helper.DatabaseHelper;
import app.walkie.helper.StringResources;
import app.walkie.helper.VoiceRecorder;

import utils.AppUtils;

import core.AppContextHolder;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prisania.walktalkie.entity.VoiceMessageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class VoiceMessageManager {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static VoiceMessageManager instance;
    private DatabaseHelper database;
    /**
     * Set by play and cleared by stopPlayback or a failed setup; after completion or a playback
     * error it stays set until the next play or stop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Cleared to null by completion, error and stop, so pause, resume and progress send callbacks
     * only while a message is current.
     */
    private VoiceMessageEntity currentMessage;
    /**
     * One listener at a time; a new one replaces the old, and every callback site checks for null.
     */
    private PlaybackListener playbackListener;
    /**
     * Bound to the main looper, so progress ticks and load results run on the main thread
     * whichever thread made the call.
     */
    private Handler mainHandler;

    /**
     * Both methods are called on the main thread through mainHandler.
     */
    public interface LoadCallback {
        void onLoaded(List<VoiceMessageEntity> messages);
        void onLoadError(String error);
    }

    /**
     * onProgress gets position and duration in milliseconds as MediaPlayer reports them, about
     * every 100 ms while playing.
     */
    public interface PlaybackListener {
        void onStarted(VoiceMessageEntity message);
        void onPaused(VoiceMessageEntity message);
        void onStopped(VoiceMessageEntity message);
        void onCompleted(VoiceMessageEntity message);
        void onError(VoiceMessageEntity message, String error);
        void onProgress(VoiceMessageEntity message, int currentPosition, int duration);
    }

    /**
     * onFailed covers a failed download and also a file that is missing or empty after success; a
     * cancelled download calls neither method.
     */
    public interface DownloadCallback {
        void onDownloaded(VoiceMessageEntity message);
        void onFailed();
    }

    private VoiceMessageManager() {
        this.database = new DatabaseHelper(AppContextHolder.getContext());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static VoiceMessageManager getInstance() {
        if (instance == null) {
            instance = new VoiceMessageManager();
        }
        return instance;
    }

    /**
     * Returns at once; the query runs on a fresh thread, and the callback gets the rows or the
     * exception message later on the main thread.
     */
    public void loadMessages(final String channelId, final LoadCallback callback) {
        new Thread(() -> queryMessages(channelId, callback)).start();
    }

    /**
     * Any held player is stopped first, so its message gets onStopped before the new one gets
     * onStarted. Failures are reported through onError, not thrown.
     */
    public void play(VoiceMessageEntity message) {
        if (mediaPlayer != null) {
            stopPlayback();
        }

        String filePath = message.getLocalFilePath();

        // The path must pass AppUtils.isValid and name an existing file; otherwise no player is
        // made and onError gets "Audio file not found".
        if (AppUtils.isValid(filePath) && new File(filePath).exists()) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous on the calling thread, so start can follow directly.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1.0f, 1.0f);
                // The listeners hold the message passed in, so they report it even after
                // currentMessage has been cleared.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onPlaybackCompleted(message, mp);
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return onPlaybackError(message, mp, what, extra);
                    }
                });

                mediaPlayer.start();
                // Set only after start succeeds, so a setup that throws never makes this message
                // current.
                currentMessage = message;
                if (playbackListener != null) {
                    playbackListener.onStarted(message);
                }

                // The first progress tick runs 100 ms from now.
                startProgressUpdates();

            } catch (Exception e) {
                // The player that failed to set up is released, so no later call acts on it.
                mediaPlayer.release();
                mediaPlayer = null;
                if (playbackListener != null) {
                    playbackListener.onError(message, e.getMessage());
                }
            }
        } else {
            if (playbackListener != null) {
                playbackListener.onError(message, "Audio file not found");
            }
        }
    }

    /**
     * Acts only while playing; when paused, stopped or idle it does nothing and sends no callback.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playbackListener != null && currentMessage != null) {
                playbackListener.onPaused(currentMessage);
            }
        }

    }

    /**
     * Starts any held player that is not playing. After completion currentMessage is null, so no
     * onStarted is sent and the progress loop ends at its first tick.
     */
    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (playbackListener != null && currentMessage != null) {
                playbackListener.onStarted(currentMessage);
            }
            // The loop from before the pause ended at its first tick that found the player not
            // playing, so a new one is started.
            startProgressUpdates();
        }

    }

    /**
     * Does nothing when no player is held. The pending progress tick then sees a null player and
     * does not reschedule.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            if (playbackListener != null && currentMessage != null) {
                playbackListener.onStopped(currentMessage);
            }
            currentMessage = null;
        }

    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Each download is saved under a random UUID name with the recorder's file extension, so two
     * downloads of one URL give two files and two rows. The URL is not passed to createMessage;
     * only the local path, duration and size are.
     */
    public void downloadMessage(String audioUrl, String channelId, String senderId, String senderName, final DownloadCallback callback) {
        FileDownloader.get(AppContextHolder.getContext())
                .download(audioUrl,
                        StringResources.getString(StringIds.folderName),
                        AppUtils.format("%s.%s", UUID.randomUUID().toString(),VoiceRecorder.getFileExtension()), true, new FileDownloader.Callback() {
                    @Override
                    public void onSuccess(File file) {
                        // Duration is read by opening the downloaded file with a throwaway player, which
                        // is released at once; a file no player can open gives no player and 0.
                        MediaPlayer mp = MediaPlayer.create(AppContextHolder.getContext(), Uri.parse(file.getPath()));
                        int duration = 0;
                        if (mp != null) {
                            duration = mp.getDuration();
                            mp.release();
                        }
                        // Only a file that exists and is non-empty is stored and reported as
                        // downloaded; otherwise the download is reported failed.
                        if(file.exists() && file.length() > 0){
                            // The row is written before onDownloaded runs, so a load started from
                            // that callback finds it.
                            VoiceMessageEntity message = createMessage(senderId, senderName, channelId, file.getPath(), duration, file.length());
                            insertMessage(message);
                            if (callback != null) callback.onDownloaded(message);
                        } else if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) callback.onFailed();
                    }

                    @Override
                    public void onCancel() {

                    }

                    // Download progress is not passed on.
                    @Override
                    public void onProgress(byte[] bytes, float progress) {

                    }
                });

    }

    /**
     * The file is deleted first when the path is set and the file exists, then the row with that
     * id. The row is deleted whatever file.delete returns, and an unknown id deletes nothing.
     */
    public void deleteMessage(VoiceMessageEntity message) {
        if (message.getLocalFilePath() != null) {
            File file = new File(message.getLocalFilePath());
            if (file.exists()) {
                file.delete();
            }
        }

        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("voice_messages",
                "id = ?",
                new String[]{message.getId()});
    }

    /**
     * CONFLICT_REPLACE makes an existing id's whole row be replaced, resetting is_played and
     * is_downloaded to the entity's values. The flags are stored as 1 or 0 and the timestamp as
     * epoch milliseconds.
     */
    public void insertMessage(VoiceMessageEntity message) {
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("channel_id", message.getChannelId());
        values.put("sender_id", message.getSenderId());
        values.put("sender_name", message.getSenderName());
        values.put("audio_url", message.getAudioUrl());
        values.put("local_file_path", message.getLocalFilePath());
        values.put("duration", message.getDuration());
        values.put("file_size", message.getFileSize());
        values.put("timestamp", message.getTimestamp().getTime());
        values.put("is_played", message.isPlayed() ? 1 : 0);
        values.put("is_downloaded", message.isDownloaded() ? 1 : 0);
        db.insertWithOnConflict("voice_messages", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old columns.
     * The columns match those written by insertMessage and read by cursorToEntity.
     */
    public void createTable(SQLiteDatabase db) {
        String createTableSQL = "CREATE TABLE IF NOT EXISTS voice_messages (id TEXT PRIMARY KEY, channel_id TEXT, sender_id TEXT, sender_name TEXT, audio_url TEXT, local_file_path TEXT, duration INTEGER, file_size INTEGER, timestamp INTEGER, is_played INTEGER, is_downloaded INTEGER)";

        db.execSQL(createTableSQL);
    }

    /**
     * Each call starts a loop that reposts itself every 100 ms, so a 3 second message gets roughly
     * 30 onProgress calls. A tick ends the loop when the player is null or not playing or no
     * message is current.
     */
    private void startProgressUpdates() {
        final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && currentMessage != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();

                    if (playbackListener != null) {
                        playbackListener.onProgress(currentMessage, currentPosition, duration);
                    }

                    // Reposted only inside the check above, so the loop stops by itself.
                    mainHandler.postDelayed(this, 100);
                }
            }
        };

        mainHandler.postDelayed(progressRunnable, 100);
    }


    /**
     * The player is kept, so isPlaying turns false but stopPlayback still has one to release. The
     * message is marked played both on the object and in its row.
     */
    private void onPlaybackCompleted(VoiceMessageEntity message, MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onCompleted(message);
        }

        markPlayed(message);
        currentMessage = null;
    }

    /**
     * Only the what code goes into the message text. Returning true tells MediaPlayer the error
     * was handled, so the completion listener is not called afterwards.
     */
    private boolean onPlaybackError(VoiceMessageEntity message, MediaPlayer mp, int what, int extra) {
        if (playbackListener != null) {
            playbackListener.onError(message, "Playback error: " + what);
        }
        currentMessage = null;
        return true;
    }


    /**
     * Runs on the loader thread and returns the channel's rows oldest first by timestamp. A
     * channel with no rows gives an empty list through onLoaded, and any exception goes to
     * onLoadError.
     */
    private void queryMessages(String channelId, LoadCallback callback) {
        try {
            SQLiteDatabase db = database.getReadableDatabase();

            String selection = "channel_id = ?";
            // The channel id is a bound argument, so it never becomes part of the SQL text.
            String[] selectionArgs = { channelId };
            String orderBy = "timestamp ASC";

            Cursor cursor = db.query(
                    "voice_messages",
                    new String[]{
                            "id",
                            "channel_id",
                            "sender_id",
                            "sender_name",
                            "audio_url",
                            "local_file_path",
                            "duration",
                            "file_size",
                            "timestamp",
                            "is_played",
                            "is_downloaded"
                    },
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy
            );

            final List<VoiceMessageEntity> messages = new ArrayList<>();
            while (cursor.moveToNext()) {
                VoiceMessageEntity message = cursorToEntity(cursor);
                messages.add(message);
            }

            // Closed before posting, so the list is complete and the cursor is freed on the loader
            // thread.
            cursor.close();

            mainHandler.post(() -> VoiceMessageManager.notifyLoaded(callback, messages));

        } catch (final Exception e) {
            mainHandler.post(() -> VoiceMessageManager.notifyLoadError(callback, e));
        }
    }

    private static void notifyLoaded(LoadCallback callback, List<VoiceMessageEntity> messages) {
        callback.onLoaded(messages);
    }

    /**
     * getMessage can be null for exceptions made without a message, and the callback then receives
     * null.
     */
    private static void notifyLoadError(LoadCallback callback, Exception e) {
        callback.onLoadError(e.getMessage());
    }

    /**
     * Columns are found by name, so each one must appear in the projection of queryMessages;
     * getColumnIndex gives -1 for a column that is absent. The local file path and the two flags
     * are set after construction.
     */
    private VoiceMessageEntity cursorToEntity(Cursor cursor) {
        @SuppressLint("Range") VoiceMessageEntity message = new VoiceMessageEntity(
                cursor.getString(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("channel_id")),
                cursor.getString(cursor.getColumnIndex("sender_id")),
                cursor.getString(cursor.getColumnIndex("sender_name")),
                cursor.getString(cursor.getColumnIndex("audio_url")),
                cursor.getLong(cursor.getColumnIndex("duration")),
                cursor.getLong(cursor.getColumnIndex("file_size")),
                new Date(cursor.getLong(cursor.getColumnIndex("timestamp")))
        );

        message.setLocalFilePath(cursor.getString(cursor.getColumnIndex("local_file_path")));
        // Only a stored 1 counts as true, matching how insertMessage writes the flags.
        message.setPlayed(cursor.getInt(cursor.getColumnIndex("is_played")) == 1);
        message.setDownloaded(cursor.getInt(cursor.getColumnIndex("is_downloaded")) == 1);

        return message;
    }

    /**
     * Only the is_played column of the row with this id changes; if no row has that id, the table
     * stays the same while the object is still marked.
     */
    private void markPlayed(VoiceMessageEntity message) {
        message.setPlayed( true);
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_played", 1);
        db.update("voice_messages", values, "id = ?", new String[]{message.getId()});
    }


    /**
     * Builds the entity with the six-argument constructor and inserts it at once, so the caller
     * gets a message that already has a row.
     */
    public VoiceMessageEntity createMessage(String senderId, String senderName, String channelId, String audiopath, long duration, long length) {
        VoiceMessageEntity message = new VoiceMessageEntity(channelId, senderId, senderName, audiopath, duration, length);
        insertMessage(message);
        return message;
    }

}
