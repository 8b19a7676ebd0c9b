/*
 * Robolectric tests of the voice message list on a channel's talk panel: listing per channel,
 * swipe to delete with undo, and playback through the VoiceMessageManager singleton. store()
 * writes a small audio file, gives ShadowMediaPlayer a 1000 ms duration for its path and inserts a
 * message dated age milliseconds in the past. load() and rows() wait for asynchronous results:
 * rows() waits until the adapter count and the laid-out child count both match. setUp starts the
 * server and obtains the user's own channel from ChannelScreenTest.
 */
package com.prisania.walktalkie;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.entity.VoiceMessageEntity;
import com.prisania.walktalkie.ui.activity.channel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.voice.VoiceMessageManager;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessagesTest {

    private ChannelEntity channel;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        channel = ChannelScreenTest.mine();
    }

    private static VoiceMessageEntity store(String channelId, String sender, long age) throws Exception {
        // The file is named after the sender, so senders in one test must differ or they overwrite
        // each other's file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), sender + ".aac");
        Files.write(file.toPath(), new byte[4]);
        // Gives the file a 1000 ms duration so a tapped row can prepare, and completes after one
        // second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceMessageEntity message = new VoiceMessageEntity(sender, channelId, sender, sender, null, 1000, 4,
                new Date(System.currentTimeMillis() - age));
        message.setLocalFilePath(file.getPath());
        VoiceMessageManager.getInstance().insertMessage(message);
        return message;
    }

    private static List<VoiceMessageEntity> load(String channelId) {
        // Holds either the list or an error string; an error makes the cast on return throw,
        // failing the test.
        Object[] out = new Object[1];
        VoiceMessageManager.getInstance().loadMessages(channelId, new VoiceMessageManager.LoadCallback() {
            @Override
            public void onLoaded(List<VoiceMessageEntity> messages) {
                out[0] = messages;
            }

            @Override
            public void onLoadError(String error) {
                out[0] = error;
            }
        });
        AppHost.waitFor("messages", () -> out[0] != null);
        return (List<VoiceMessageEntity>) out[0];
    }

    private static RecyclerView rows(MainActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.voice_list);
        AppHost.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count);
        return list;
    }

    // The channel's messages listed oldest first; a swipe deletes file and row, Undo puts the row back.
    @Test
    public void listSwipeDeleteAndUndo() throws Exception {
        // Bob is 1 s old and Ann 5 s old, so Ann is listed first; Cid belongs to another channel
        // and must not appear.
        store(channel.getId(), "Bob", 1000);
        VoiceMessageEntity ann = store(channel.getId(), "Ann", 5000);
        store("other-channel", "Cid", 3000);
        MainActivity screen = ChannelScreenTest.talkPanel(channel);
        RecyclerView list = rows(screen, 2);
        assertTrue(AppHost.screenText(list).matches("(?s)Ann\n.*Bob\n.*"));

        // The helper's private callback is read by reflection so a swipe can be simulated without
        // a touch gesture; the list's first item decoration is taken to be the ItemTouchHelper.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        rows(screen, 1);
        assertFalse(AppHost.screenText(list).contains("Ann"));
        assertFalse(new File(ann.getLocalFilePath()).exists());
        assertEquals(1, load(channel.getId()).size());

        // Undo is pressed only once the snackbar text is on screen.
        AppHost.waitFor("snackbar", () -> AppHost.screenText(screen.getWindow().getDecorView()).contains("Voice message deleted"));
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        rows(screen, 2);
        assertTrue(AppHost.screenText(list).startsWith("Ann\n"));
    }

    /** The first row's sender style: BOLD or NORMAL, -1 while it has no row. */
    private static int senderStyle(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        if (row == null) return -1;
        Typeface face = ((TextView) row.itemView.findViewById(R.id.item_sender)).getTypeface();
        // A null typeface counts as NORMAL.
        return face == null ? Typeface.NORMAL : face.getStyle();
    }

    // A tap plays; pause, resume and stop; completion stores the played mark and the row turns
    // from bold to normal; a tap on a row whose file can't be read or is gone shows the error.
    @Test
    public void tapPlaysAndCompletionMarksPlayed() throws Exception {
        VoiceMessageEntity ann = store(channel.getId(), "Ann", 1000);
        RecyclerView list = rows(ChannelScreenTest.talkPanel(channel), 1);
        // An unplayed message shows its sender in bold.
        assertEquals(Typeface.BOLD, senderStyle(list));
        VoiceMessageManager player = VoiceMessageManager.getInstance();
        list.getChildAt(0).performClick();
        assertTrue(player.isPlaying());
        player.pausePlayback();
        assertFalse(player.isPlaying());
        player.resumePlayback();
        assertTrue(player.isPlaying());
        player.stopPlayback();
        // Resuming after a stop does not restart playback.
        player.resumePlayback();
        assertFalse(player.isPlaying());

        list.getChildAt(0).performClick();
        // Two seconds of looper time pass the 1000 ms duration, so completion runs and marks the
        // message played.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertTrue(load(channel.getId()).get(0).isPlayed());
        AppHost.waitFor("row redrawn as played", () -> senderStyle(list) == Typeface.NORMAL);

        // New players now fail on calls made in an invalid state, and preparing this file throws;
        // the exception's message is expected as a toast.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ShadowMediaPlayer.addException(DataSource.toDataSource(ann.getLocalFilePath()), new IOException("Unreadable audio"));
        list.getChildAt(0).performClick();
        AppHost.waitFor("unreadable toast", () -> ShadowToast.showedToast("Unreadable audio"));
        player.stopPlayback();

        // With the file deleted, a tap must show "Audio file not found" instead of playing.
        new File(ann.getLocalFilePath()).delete();
        list.getChildAt(0).performClick();
        AppHost.waitFor("error toast", () -> ShadowToast.showedToast("Audio file not found"));
    }
}
