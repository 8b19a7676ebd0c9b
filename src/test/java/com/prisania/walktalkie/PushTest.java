/*
 * Robolectric tests of how the app handles voice push notifications, run against a local ApiServer
 * from AppHost and driven through OkHttp calls that each carry a DeviceId header. upload() has bob
 * create a channel and a first clip, which fills channelId and url, so it must run before clip(),
 * rows() or any push. member() also joins the app's own device to that channel and reloads its
 * profile. push() feeds a voice notification straight into MyFirebaseMessagingService. Results are
 * then read from the ShadowMediaPlayer instances captured in players and from
 * VoiceMessageManager's stored rows.
 */
package com.prisania.walktalkie;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.prisania.walktalkie.entity.*;
import com.prisania.walktalkie.services.MyFirebaseMessagingService;
import com.prisania.walktalkie.ui.activity.dialog.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import app.api.ApiCallback;
import app.voice.VoiceMessageManager;
import app.walkie.helper.*;
import core.AppContextHolder;
import okhttp3.*;
import session.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Content of every uploaded clip; tests compare downloaded files byte for byte against it.
     */
    private static final byte[] VOICE = "voice-bytes".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the shadow of each MediaPlayer created during a test; a copy-on-write list lets the
     * create listener add entries while played() streams over the list.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private ApiServer server;
    /**
     * Filled by upload(): channelId comes from the Result.Id of the channel bob creates, url from
     * the Message returned for his first clip.
     */
    private String channelId, url;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Granted so that code which records audio, as in the notification dialog test, is not
        // stopped by a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every source reports a 1000 ms duration with no preparation delay, so a started clip
        // completes after one second of looper time; the queue and settings tests idle the looper
        // by that amount.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Returns the raw response body. The device string is the caller's identity: "bob" and "carol"
     * act as other users, and UserSession.getToken() acts as the app's own device.
     */
    private String call(String device, String method, String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path).header("DeviceId", device).method(method, body).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static RequestBody form(String key, String value) {
        return new FormBody.Builder().add(key, value).build();
    }

    private void upload() throws Exception {
        String made = call("bob", "POST", "users/me/channel", form("Name", "Ops"));
        channelId = JsonParser.parseString(made).getAsJsonObject().getAsJsonObject("Result").get("Id").getAsString();
        url = clip();
    }

    private String clip() throws Exception {
        // Posts VOICE with no media type to the channel's aac endpoint; the response's Message
        // field is used as the clip's download URL.
        return JsonParser.parseString(call("bob", "POST", "audio/" + channelId + "/aac", RequestBody.create(VOICE, null)))
                .getAsJsonObject().get("Message").getAsString();
    }

    private void member(String profile) throws Exception {
        upload();
        // Joins the app's own device to bob's channel before its profile is written and reloaded.
        call(UserSession.getToken(), "POST", "users/me/channel/join", form("ChannelId", channelId));
        sync(profile);
    }

    private void sync(String profile) throws Exception {
        call(UserSession.getToken(), "PUT", "users/me", RequestBody.create(profile, null));
        // Clearing the current user means the wait below can only pass once fetchProfile has
        // loaded the profile again, with its channel, from the server.
        UserSession.setCurrentUser(null);
        SessionManager.fetchProfile(null);
        AppHost.waitFor("profile", () -> UserSession.getCurrentUser() != null && ChannelManager.getCurrentChannel() != null);
    }

    private void push(String url) {
        // A voice notification from Bob for the given clip, placed under the "Notification" data
        // key of the RemoteMessage.
        String json = "{\"Id\":\"n1\",\"Sender\":{\"Id\":\"bob-id\",\"Name\":\"Bob\"},\"Type\":\"voice\",\"URL\":\"" + url + "\"}";
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(Map.of("Notification", json)));
    }

    private boolean played(String url) {
        // A clip counts as played only while some player for its data source is STARTED; a player
        // that finished and was released no longer matches.
        return players.stream().anyMatch(p -> DataSource.toDataSource(url).equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private List<VoiceMessageEntity> rows() {
        // The callback may arrive on another thread, so the list is passed back through an
        // AtomicReference; a load error fails the test from inside the callback.
        AtomicReference<List<VoiceMessageEntity>> out = new AtomicReference<>();
        VoiceMessageManager.getInstance().loadMessages(channelId, new VoiceMessageManager.LoadCallback() {
            public void onLoaded(List<VoiceMessageEntity> messages) { out.set(messages); }
            public void onLoadError(String error) { throw new AssertionError(error); }
        });
        AppHost.waitFor("stored messages", () -> out.get() != null);
        return out.get();
    }

    @Test // A push plays, opens the dialog, stores and lists the voice
    public void voicePushPlaysOpensDialogAndStores() throws Exception {
        // Widget is on in this profile, and downloads are enabled below, so the push is expected
        // both to play and to be stored.
        member("{\"Name\":\"Me\",\"Widget\":true}");
        UserSession.setDownloadEnabled(true);
        Activity screen = AppHost.start(new Intent(app, com.prisania.walktalkie.ui.activity.channel.MainActivity.class)
                .putExtra(ChannelEntity.TAG, UserSession.getCurrentUser().getChannel()));
        RecyclerView list = screen.findViewById(R.id.voice_list);
        AppHost.waitFor("talk panel", () -> list.getAdapter() != null);
        assertEquals("Ad", screen.findViewById(R.id.banner_view).getContentDescription());
        push(url);
        AppHost.waitFor("voice playing", () -> played(url));
        // Besides playing, the push started NotificationActivity.
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppHost.waitFor("message stored", () -> rows().size() == 1);
        VoiceMessageEntity row = rows().get(0);
        assertEquals("Bob", row.getSenderName());
        // The stored local file holds exactly the uploaded bytes.
        assertArrayEquals(VOICE, Files.readAllBytes(new File(row.getLocalFilePath()).toPath()));
        AppHost.waitFor("message listed", () -> list.getAdapter().getItemCount() == 1);
        // Some player must have used the stored local file and reached END, meaning it was
        // released after use.
        DataSource stored = DataSource.toDataSource(app, Uri.parse(row.getLocalFilePath()));
        assertTrue(players.stream().anyMatch(p -> stored.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.END));
    }

    @Test // A clip that can't be prepared is skipped for the one queued behind it, which queues at once
    public void unplayableClipGivesWayToTheNext() throws Exception {
        upload();
        String broken = clip();
        // Preparing the broken clip throws, so its playback fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        // play returns true for the clip that starts at once and false for the clip queued behind
        // it; the failure of the first is what lets the queued url start.
        assertTrue(VoiceRecorder.play(broken));
        assertFalse(VoiceRecorder.play(url));
        AppHost.waitFor("next clip playing", () -> played(url));
    }

    @Test // A download no player reads is stored without a duration
    public void unreadableDownloadIsStoredWithoutDuration() throws Exception {
        upload();
        // No media info is available for any source, so no duration can be read from the download;
        // onFailed would set -1, so the expected 0 means the message was stored anyway.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        AtomicReference<Long> duration = new AtomicReference<>();
        VoiceMessageManager.getInstance().downloadMessage(url, channelId, "bob-id", "Bob", new VoiceMessageManager.DownloadCallback() {
            public void onDownloaded(VoiceMessageEntity message) { duration.set(message.getDuration()); }
            public void onFailed() { duration.set(-1L); }
        });
        AppHost.waitFor("unreadable clip stored", () -> duration.get() != null);
        assertEquals(0L, (long) duration.get());
    }

    @Test // Clips that arrive while one plays are played when it ends, oldest first
    public void pushesInARowPlayInOrder() throws Exception {
        member("{\"Name\":\"Me\"}");
        // Two more clips for the same channel, pushed while the first is still playing.
        String second = clip(), third = clip();
        push(url);
        AppHost.waitFor("first playing", () -> played(url));
        push(second);
        push(third);
        // One second of looper time ends the 1000 ms first clip, so the second clip is expected
        // next.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.waitFor("second playing", () -> played(second));
        // The third clip still waits its turn behind the second.
        assertFalse(played(third));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.waitFor("third playing", () -> played(third));
    }

    @Test // A push while another channel's join panel shows is stored and leaves the screen running
    public void voicePushWhileJoinPanelShows() throws Exception {
        member("{\"Name\":\"Me\"}");
        UserSession.setDownloadEnabled(true);
        // Opens a screen for carol's channel, which the app's user has not joined, so its join
        // panel shows.
        Activity screen = ChannelScreenTest.open(ChannelScreenTest.channel("carol"));
        AppHost.waitFor("join panel", () -> ChannelScreenTest.shown(screen, R.id.join_panel));
        push(url);
        AppHost.waitFor("message stored", () -> rows().size() == 1);
        // The sleep and looper idle give any late work from the push time to run before the check
        // that the join panel is still showing.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(ChannelScreenTest.shown(screen, R.id.join_panel));
    }

    @Test // Sound off, list screen open, download off
    public void voicePushFollowsSettings() throws Exception {
        // With Sound false, the push creates no player and starts no activity.
        member("{\"Name\":\"Me\",\"Widget\":true,\"Sound\":false}");
        UserSession.setDownloadEnabled(true);
        push(url);
        ShadowLooper.idleMainLooper();
        assertTrue(players.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        sync("{\"Name\":\"Me\",\"Widget\":true,\"Sound\":true}");
        UserSession.setDownloadEnabled(false);
        // With the list screen open and Sound back on, the push plays but does not start the
        // dialog activity.
        Robolectric.buildActivity(com.prisania.walktalkie.ui.activity.MainActivity.class).setup();
        push(url);
        AppHost.waitFor("voice playing", () -> played(url));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Lets the 1000 ms clip finish before the next push of the same url.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        UserSession.setDownloadEnabled(true);
        push(url);
        AppHost.waitFor("message stored", () -> !rows().isEmpty());
        // Exactly one stored row after three pushes: of all three, only the last push, sent with
        // downloads enabled and sound on, stored its clip.
        assertEquals(1, rows().size());
    }

    @Test // A new token reaches the server; a blank one is not sent
    public void newTokenIsSent() {
        new MyFirebaseMessagingService().onNewToken("tok");
        // The new token is expected on the server for the app's own device.
        AppHost.waitFor("token on server", () -> "tok".equals(server.fcmToken(UserSession.getToken())));
        AtomicReference<String> result = new AtomicReference<>();
        // A blank token: the assertion follows the call with no wait, so the callback must have
        // been answered at once, through onFailure with an empty message.
        SessionManager.loginWithToken(" ", new ApiCallback() {
            public void onError(int code, String message) { result.set("sent"); }
            public void onFailure(String message) { result.set(message); }
            public void onSuccess(Object response) { result.set("sent"); }
        });
        assertEquals("", result.get());
    }

    @Test // Channel, refreshed users online, banner, talk and upload
    public void notificationDialogShowsChannelAndTalks() throws Exception {
        member("{\"Name\":\"Me\"}");
        call("carol", "POST", "users/me/channel/join", form("ChannelId", channelId));
        AppHost.start(new Intent(app, NotificationActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView online = dialog.findViewById(R.id.users_online_text);
        // Three users are expected online: bob, who created the channel, the app's device and
        // carol.
        AppHost.waitFor("users online", () -> online.getText().toString().equals(app.getString(R.string.users_online_format, 3)));
        assertEquals(3, UserSession.getCurrentUser().getChannel().getUsersOnline());
        assertEquals("Ops", ((TextView) dialog.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("Ad", dialog.findViewById(R.id.action_view).getContentDescription());
        TextView countdown = dialog.findViewById(R.id.countdown_text);
        View select = dialog.findViewById(R.id.select_button);
        // The first click starts recording; the countdown shows 9 and the output file fills with
        // data.
        select.performClick();
        AppHost.waitFor("countdown", () -> countdown.getText().toString().equals("9"));
        AppHost.waitFor("recorded sound", () -> VoiceRecorder.getOutputFile().length() > 0);
        // The second click ends recording and uploads it; afterwards the countdown is cleared and
        // the button is no longer selected.
        select.performClick();
        AppHost.waitFor("upload", () -> server.uploadCount(channelId) > 0);
        assertEquals("", countdown.getText().toString());
        assertFalse(select.isSelected());
    }

    @Test // Closes without user, without channel, on server error
    public void notificationDialogClosesWithoutChannel() {
        Intent intent = new Intent(app, NotificationActivity.class);
        // Three cases: no user at all, a user without a channel, and a channel id the server does
        // not know; Gson returns null for the null string. Each start must end with the activity
        // finishing.
        for (String me : new String[]{null, "{}", "{\"Channel\":{\"Id\":\"gone\",\"Name\":\"Gone\"}}"}) {
            UserSession.setCurrentUser(AppContextHolder.gson.fromJson(me, MeEntity.class));
            AppHost.waitFor("dialog closed for user " + me, AppHost.start(intent)::isFinishing);
        }
    }

    @Test // setPrepare downloads once, then answers from its cache
    public void audioEntityDownloadsOnceAndCaches() throws Exception {
        upload();
        AudioEntity audio = new AudioEntity(AppContextHolder.gson.fromJson(
                "{\"Id\":\"n1\",\"Sender\":{\"Id\":\"bob\"},\"URL\":\"" + url + "\"}", NotificationEntity.class));
        AtomicReference<byte[]> first = new AtomicReference<>(), second = new AtomicReference<>();
        // The first answer comes from a download, so the test waits for it.
        audio.setPrepare(first::set);
        AppHost.waitFor("audio bytes", () -> first.get() != null);
        assertArrayEquals(VOICE, first.get());
        audio.setPrepare(second::set);
        // Asserted with no wait, so the second setPrepare must answer at once from the bytes
        // already held.
        assertArrayEquals(VOICE, second.get());
    }
}
