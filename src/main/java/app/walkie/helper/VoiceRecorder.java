package app.walkie.helper;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisania.walktalkie.entity.MeEntity;

import storage.StorageUtils;
import res.StringIds;
import session.UserSession;
import utils.AppUtils;
import core.AppContextHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * All state is static, so one recording and one player are shared across the whole process.
 */
public abstract class VoiceRecorder {

    public interface RecordingListener {
        public void onStarted();

        public void onStopped();

        public void onDiscarded();
    }

    /**
     * Zero means no session has been generated yet; getAudioSessionId fills it in lazily.
     */
    private static int audioSessionId;

    private static File outputFile;

    private static Thread recordingThread;

    /**
     * Starts empty, so getOutputFile returns null until createOutputFile has run.
     */
    private static String filePath = "";

    private static boolean playing;

    private static boolean preparing;

    private static RecordingListener listener;

    private static MediaPlayer player;

    // Paths received while another clip was playing or preparing.
    private static List<String> pendingPaths = new ArrayList<>();

    private static class PlaybackTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs prepare off the UI thread, since a synchronous prepare can block while the source
         * loads.
         */
        @Override
        protected Void doInBackground(String... param) {
            try {
                getPlayer().setDataSource(param[0]);
                getPlayer().prepare();
            } catch (Exception e) {
                // A failed setDataSource or prepare cancels the task, so onCancelled runs instead
                // of onPostExecute, which would start the unprepared player.
                e.printStackTrace();
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            // A clip that can't be played ends like one that finished, so the next queued one plays.
            setPreparing(false);
            onPlaybackComplete(getPlayer());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once prepare returns; playing is raised before preparing is
            // lowered, so play never sees both flags false in between.
            getPlayer().start();
            setPlaying(true);
            setPreparing(false);
        }
    }

    static RecordingListener getListener() {
        return listener;
    }

    static MediaPlayer getPlayer() {
        return player;
    }

    static void setPlaying(boolean value) {
        playing = value;
    }

    static void setPreparing(boolean value) {
        preparing = value;
    }

    public static String getFileExtension() {
        return "aac";
    }

    public static File getOutputFile() {
        File file = new File(filePath);
        // Returns null when no file was created or it was removed, and callers such as
        // uploadRecording rely on this.
        return file.exists() ? file : null;
    }

    public static int getAudioSessionId() {
        // Generated once and then reused, so every player shares the same audio session.
        if (audioSessionId == 0) {
            audioSessionId = ((AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
        }
        return audioSessionId;
    }

    public static void createOutputFile() {
        // The name is the storage folder path followed by a random UUID and the extension, for
        // example "<folder>3f2a….aac", so each call gets a new file.
        filePath = String.format(StringResources.getLocale(), "%s%s.%s", StorageUtils.getFolderPath(AppContextHolder.getContext(), StringResources.getString(StringIds.folderName)), UUID.randomUUID().toString(), getFileExtension());
        outputFile = new File(filePath);
        if (!outputFile.exists()) {
            try {
                // A creation failure is only logged; outputFile is still set, and openOutputStream
                // will fail when recording starts.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MeEntity meEntity = UserSession.getCurrentUser();
        if (meEntity != null) {
            // Speaker routing follows the user's sound preference each time a new file is
            // prepared.
            applyAudioRouting(meEntity.isSound());
        }
    }

    public static boolean hasRecordPermission(Activity activity) {
        // Before Android M, permissions are granted at install, so the runtime check is skipped
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private static void onPlaybackComplete(MediaPlayer mediaPlayer) {
        setPlaying(false);
        // The oldest clip queued while this one played is played next.
        if (!pendingPaths.isEmpty()) {
            play(pendingPaths.remove(0));
        }
    }

    private static boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        setPlaying(false);
        // Returning false lets MediaPlayer go on to call the completion listener as well.
        return false;
    }

    private static OutputStream openOutputStream(File file) {
        OutputStream outputStream;
        if (file == null) {
            throw new RuntimeException("file is null!");
        }
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("could not build OutputStream from this file " + file.getName(), e);
        }
        return outputStream;
    }

    /**
     * Plays the given clip, or queues it and returns {@code false} while another clip is busy.
     */
    public static boolean play(String path) {
        try {
            if (player != null) {
                // An idle player is stopped and released before a new one replaces it; a busy one
                // is left running and the new path is queued.
                if (!playing && !preparing) {
                    player.stop();
                    player.release();
                } else {
                    pendingPaths.add(path);
                    return false;
                }

            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        MeEntity meEntity = UserSession.getCurrentUser();
        if (meEntity != null && meEntity.isVibrate()) {
            AppUtils.vibrate(AppContextHolder.getContext(), 300);
        }

        player = new MediaPlayer();
        player.setAudioSessionId(getAudioSessionId());
        player.setVolume(1, 1);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackComplete(mediaPlayer);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return onPlaybackError(mediaPlayer, what, extra);
            }
        });
        // Playback starts asynchronously, so true means it was scheduled, not that sound has
        // begun. The preparing flag is raised before the task runs, so a play call made while
        // the clip loads queues its path instead of releasing this player.
        setPreparing(true);
        new VoiceRecorder.PlaybackTask().execute(path);
        return true;
    }

    public static void requestPermissions(Activity activity, int code) {
        List<String> permissions = new ArrayList<>();
        // Storage read permission is only requested up to API 32, and write permission only up to
        // API 28, as later versions no longer use them this way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.RECORD_AUDIO);
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code);
    }

    public static void setListener(RecordingListener recordingListener) {
        listener = recordingListener;
    }

    /**
     * Maximizes the music stream volume and toggles the speakerphone; skipped when
     * notification policy access has not been granted.
     */
    public static void applyAudioRouting(boolean enableSpeaker) {
        // True unless notification policy access is denied on M or later.
        boolean policyAccessGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager)AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                policyAccessGranted = false;
            }
        }
        if (policyAccessGranted) {
            try {
                AudioManager audioManager = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // The music stream is raised to its maximum with no flags, so no volume UI is
                    // shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    audioManager.setSpeakerphoneOn(enableSpeaker);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two callers cannot each start a recording thread at the same time.
     */
    public static synchronized void startRecording() {
        try {
            if (recordingThread != null) {
                // Any earlier recording is stopped with dispose set, so it is not reported as
                // discarded.
                stopRecording(true);
            }

            recordingThread = new Thread(new AudioRecorder(openOutputStream(outputFile), new AudioRecorder.Callback() {
                @Override
                public void onStarted() {
                    RecordingListener currentListener = getListener();
                    if (currentListener != null) {
                        currentListener.onStarted();
                    }
                }

                @Override
                public void onStopped() {
                    RecordingListener currentListener = getListener();
                    if (currentListener != null) {
                        currentListener.onStopped();
                    }
                    // Once the recorder itself stops, its own thread reference is cleared, so the
                    // next start does not stop it again; a newer recording's thread is left alone.
                    if (recordingThread == Thread.currentThread()) {
                        recordingThread = null;
                    }
                }
            }));
            recordingThread.setName("AudioRecordingThread");
            recordingThread.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the running recording thread; an empty output file reports {@code onStopped},
     * otherwise {@code onDiscarded} is reported unless {@code dispose} is set.
     */
    public static void stopRecording(boolean dispose) {
        RecordingListener currentListener;
        if (recordingThread != null) {
            // An interrupt only signals the recorder, so it is waited for (at most 1 s) to finish
            // writing before the file is checked and uploaded; the recorder's own stop call skips it.
            Thread thread = recordingThread;
            recordingThread.interrupt();
            recordingThread = null;
            if (thread != Thread.currentThread()) {
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // An empty file means nothing was captured, so the listener gets onStopped and no
            // discard.
            if (outputFile.length() == 0) {
                currentListener = getListener();
                if (currentListener != null) {
                    currentListener.onStopped();
                }
                return;
            }
            if (!dispose) {
                currentListener = getListener();
                if (currentListener != null) {
                    currentListener.onDiscarded();
                }
            }
        }
    }
}
