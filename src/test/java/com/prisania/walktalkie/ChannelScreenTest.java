/*
 * Robolectric tests for the channel screen and the recording and upload helpers, each run against
 * a fresh local API server. Static helpers create channels on the server, open the screen through
 * ChannelManager.openChannel and wait for its join or talk panel. The tests drive permission
 * results, menu items, Back presses and the talk buttons. Outcomes are checked through the
 * server's upload records and JSON replies, the FirebaseMessaging topics, UserSession, toasts and
 * dialogs. The http helper reads the server address from a system property that AppHost.server
 * sets, so setUp must run before it.
 */
package com.prisania.walktalkie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.ui.activity.channel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;
import app.walkie.helper.*;
import core.AppContextHolder;
import okhttp3.*;
import session.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest {

    /**
     * Kept so tests can read how many recordings each channel received and the bytes of the last
     * one.
     */
    private ApiServer server;

    /**
     * form is an already encoded body such as "Name=Lobby", and null sends no body, as a GET
     * needs. The reply must be a JSON object; any other shape makes getAsJsonObject throw.
     */
    static JsonObject http(String method, String path, String device, String form) throws IOException {
        RequestBody body = form == null ? null : RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"));
        Request request = new Request.Builder().url(System.getProperty("walkie.api.server") + path)
                .header("DeviceId", device).method(method, body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * A channel created by the app's own user, who is therefore already a member of it.
     */
    static ChannelEntity mine() throws IOException {
        return channel(UserSession.getToken());
    }

    /**
     * Every channel is named Lobby, so each test creates at most one. The id from the POST reply
     * is used to fetch the full channel as the app's user, and the app's own Gson turns it into an
     * entity.
     */
    static ChannelEntity channel(String device) throws IOException {
        String id = http("POST", "users/me/channel", device, "Name=Lobby").getAsJsonObject("Result").get("Id").getAsString();
        return AppContextHolder.gson.fromJson(http("GET", "users/me/channel/" + id, UserSession.getToken(), null).get("Result"), ChannelEntity.class);
    }

    static MainActivity open(ChannelEntity channel) {
        // A bare activity serves only as the starting point that openChannel launches from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager.openChannel(from, channel, false, false);
        return (MainActivity) AppHost.follow(from);
    }

    static MainActivity talkPanel(ChannelEntity channel) {
        // Granted before opening, so the screen goes straight on to the talk panel, without the
        // permission request that joinsAChannelAfterThePermission walks through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity screen = open(channel);
        AppHost.waitFor("talk panel", () -> shown(screen, R.id.talk_panel));
        return screen;
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static MenuItem leave(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.leave_channel);
    }

    private static String myChannel() throws IOException {
        JsonObject me = http("GET", "users/me", UserSession.getToken(), null).getAsJsonObject("Result");
        // A JSON null Channel means the user is in no channel, and that becomes null here.
        return me.get("Channel").isJsonNull() ? null : me.getAsJsonObject("Channel").get("Id").getAsString();
    }

    /**
     * Any one of the three signs counts as talking, so this is false only once all of them are
     * cleared.
     */
    private static boolean talking(Activity screen) {
        return shown(screen, R.id.talking_indicator) || screen.findViewById(R.id.press_to_talk_button).isSelected()
                || screen.findViewById(R.id.toggle_talk_button).isSelected();
    }

    private static String countdown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.countdown_text)).getText().toString();
    }

    /**
     * Both key-down and key-up are dispatched, as a real key press delivers. The looper is then
     * idled so any handling posted in reply has run.
     */
    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static void talk(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The wait also requires a non-empty output file, so audio has really been written before
        // a test stops or uploads.
        AppHost.waitFor("recording", () -> talking(screen) && VoiceRecorder.getOutputFile().length() > 0);
    }

    private static AlertDialog retryDialog(AlertDialog shown) {
        AlertDialog[] dialog = new AlertDialog[1];
        // ProgressDialog is a kind of AlertDialog, so loading dialogs are skipped. So is the
        // dialog passed in, which is null on the first call. Only a different dialog that is
        // showing counts.
        AppHost.waitFor("retry dialog", () -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != shown
                && !(dialog[0] instanceof ProgressDialog) && dialog[0].isShowing());
        assertEquals("Channel not found", shadowOf(dialog[0]).getMessage().toString());
        return dialog[0];
    }

    private void stopped() {
        // showedToast checks every toast shown so far, so a toast that was already replaced still
        // counts.
        AppHost.waitFor("stopped", () -> ShadowToast.showedToast("Transmission stopped"));
    }

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    // Record permission asked; a non-member sees the join panel; Join -> server member, topic, talk panel.
    @Test
    public void joinsAChannelAfterThePermission() throws IOException {
        ChannelEntity channel = channel("other");
        MainActivity screen = open(channel);
        // Robolectric records the request but does not answer it. The grant and the result call
        // below act in place of the system's reply.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.waitFor("join panel", () -> shown(screen, R.id.join_panel));
        // Before joining, neither the talk panel nor the Leave menu item shows.
        assertFalse(shown(screen, R.id.talk_panel) || leave(screen).isVisible());

        screen.findViewById(R.id.join_button).performClick();
        AppHost.waitFor("talk panel", () -> shown(screen, R.id.talk_panel) && leave(screen).isVisible());
        assertFalse(shown(screen, R.id.join_panel));
        assertEquals(channel.getId(), myChannel());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(channel.getId()));
    }

    // A member gets the talk panel; menu Leave -> server leave, topic left, user's channel cleared, closed.
    @Test
    public void memberTalksAndLeaves() throws IOException {
        // The profile is fetched first, so UserSession has a user whose channel is checked before
        // and after leaving.
        SessionManager.fetchProfile(null);
        AppHost.waitFor("profile", () -> UserSession.getCurrentUser() != null);
        ChannelEntity channel = mine();
        MainActivity screen = talkPanel(channel);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(channel.getId()));
        assertEquals(channel.getId(), UserSession.getCurrentUser().getChannel().getId());

        // The Leave item is passed straight to onOptionsItemSelected instead of being clicked in
        // the toolbar.
        screen.onOptionsItemSelected(leave(screen));
        AppHost.waitFor("screen closed", screen::isFinishing);
        assertNull(myChannel());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(channel.getId()));
        assertNull(UserSession.getCurrentUser().getChannel());
        assertNull(ChannelManager.getCurrentChannel());
    }

    // An unknown channel (404) gives the retry / close dialog; Retry checks again, Cancel closes.
    @Test
    public void unknownChannelOffersRetryOrClose() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Gson's String parsing is lenient, so single quotes and unquoted names are accepted. The
        // server does not know this id and replies 404.
        MainActivity screen = open(AppContextHolder.gson.fromJson("{Id:'no-such-channel',Name:'Gone'}", ChannelEntity.class));
        AlertDialog first = retryDialog(null);
        // Retry sends a new lookup, which must fail again with a new dialog, distinct from the
        // first. Only Cancel then closes the screen.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog second = retryDialog(first);
        assertFalse(screen.isFinishing());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor("screen closed", screen::isFinishing);
    }

    // Press to talk records with a countdown; pressing again uploads the ADTS recording to the channel.
    @Test
    public void pressToTalkUploadsTheRecording() throws IOException {
        ChannelEntity channel = mine();
        MainActivity screen = talkPanel(channel);
        talk(screen, R.id.press_to_talk_button);
        View press = screen.findViewById(R.id.press_to_talk_button);
        assertTrue(shown(screen, R.id.talking_indicator) && press.isSelected() && screen.findViewById(R.id.toggle_talk_button).isSelected());
        // One second of main-looper time lets the countdown tick. Its text must then be a single
        // digit from 1 to 8.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(countdown(screen).matches("[1-8]"));

        press.performClick();
        // The server counts stored uploads per channel. Exactly one means the second press
        // uploaded once.
        AppHost.waitFor("upload", () -> server.uploadCount(channel.getId()) == 1);
        byte[] bytes = server.lastUpload(channel.getId());
        // The recording must be longer than 7 bytes and start with 0xFF 0xF1, which the test takes
        // as the start of ADTS audio.
        assertTrue(bytes.length > 7 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xF1);
        stopped();
        assertFalse(talking(screen));
        // After stopping, the countdown text is cleared, not left on its last value.
        assertEquals("", countdown(screen));
    }

    // The toggle starts talking and the 8 s timer stops and uploads on its own.
    @Test
    public void talkingStopsAfterEightSeconds() throws IOException {
        ChannelEntity channel = mine();
        MainActivity screen = talkPanel(channel);
        talk(screen, R.id.toggle_talk_button);
        long started = System.currentTimeMillis();
        // waitFor allows 15 s, which is more than the 8 s timer.
        AppHost.waitFor("auto-stop upload", () -> server.uploadCount(channel.getId()) == 1);
        // More than 7000 ms passed, so the upload came from the timer and not from an immediate
        // stop.
        assertTrue(System.currentTimeMillis() - started > 7000);
        stopped();
        assertFalse(talking(screen));
    }

    // A microphone that fails mid-recording reports the stop once
    @Test
    public void failingMicrophoneStopsOnce() throws InterruptedException {
        // Every read returns a negative count instead of audio data.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) { return -3; }
        });
        AtomicInteger stops = new AtomicInteger();
        // The output file is made before recording starts, as the recorder writes into it.
        VoiceRecorder.createOutputFile();
        VoiceRecorder.setListener(new VoiceRecorder.RecordingListener() {
            public void onStarted() { }
            public void onStopped() { stops.incrementAndGet(); }
            public void onDiscarded() { }
        });
        VoiceRecorder.startRecording();
        AppHost.waitFor("stopped", () -> stops.get() > 0);
        // The extra 200 ms gives a second onStopped call time to arrive, so the count of exactly
        // one is meaningful.
        Thread.sleep(200);
        assertEquals(1, stops.get());
    }

    // Back while talking only stops talking; Back when idle closes the screen.
    @Test
    public void backWhileTalkingOnlyStops() throws IOException {
        MainActivity screen = talkPanel(mine());
        talk(screen, R.id.press_to_talk_button);
        // The first Back press only stops talking. The second, with nothing left to stop, closes
        // the screen.
        back(screen);
        stopped();
        assertFalse(screen.isFinishing() || talking(screen));
        back(screen);
        assertTrue(screen.isFinishing());
    }

    // Upload errors are shown: no current channel, no recording, server refusal (403 message).
    @Test
    public void uploadErrorsAreShown() throws IOException {
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceRecorder.createOutputFile();
        // AppHost.server cleared the current channel, and the output file exists, so the
        // no-channel message is shown.
        SessionManager.uploadRecording(any, null);
        assertEquals("Join a channel before talking.", ShadowToast.getTextOfLatestToast());
        // With the file gone and still no channel, the message is about the missing recording. The
        // missing file is therefore reported before the missing channel.
        VoiceRecorder.getOutputFile().delete();
        SessionManager.uploadRecording(any, null);
        assertEquals("Nothing was recorded.", ShadowToast.getTextOfLatestToast());

        ChannelEntity channel = mine();
        MainActivity screen = talkPanel(channel);
        // The user leaves on the server without the app knowing. The screen still shows the talk
        // panel, and the upload is refused with a 403 message.
        http("POST", "users/me/channel/leave", UserSession.getToken(), "ChannelId=" + channel.getId());
        talk(screen, R.id.press_to_talk_button);
        screen.findViewById(R.id.press_to_talk_button).performClick();
        AppHost.waitFor("refusal", () -> ShadowToast.showedToast("Not a member of this channel"));
        stopped();
        // A refused upload stores nothing for the channel.
        assertEquals(0, server.uploadCount(channel.getId()));
    }
}
