/*
 * Robolectric tests for the channel-creation screen and the settings screen, run against a fresh
 * local API server. Each test opens an activity, types into its name field and clicks through
 * helper methods. It then checks what the screen shows, what activity it starts and which
 * FirebaseMessaging topics are joined. Server state is checked with direct HTTP calls whose raw
 * JSON text is matched by substring. setUp must run first, because it starts the server, resets
 * the app's static state and grants the record permission.
 */
package com.prisania.walktalkie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.ui.activity.SettingsActivity;
import com.prisania.walktalkie.ui.activity.channel.AddActivity;
import com.prisania.walktalkie.ui.activity.channel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import apiserver.ApiServer;
import app.walkie.helper.SessionManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import session.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAndSettingsTest {

    /**
     * Replaced in every setUp; its baseUrl is the prefix for every path that call sends.
     */
    private ApiServer server;
    /**
     * The activity last opened by open; view and submit always act on this one.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // AppHost.server stops the previous server, starts an empty one on a free port, points the
        // app at it and clears static fields. No channel, user or recorder state carries over from
        // an earlier test.
        server = AppHost.server();
        // Granted before any channel screen opens, so it has no record-permission request to wait
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The device string goes out as the DeviceId header and picks the user. Tests pass
     * UserSession.getToken() to act as the app's own user, or "other" for another user. A non-null
     * name makes a POST with the form field Name; null leaves the builder's default GET. For
     * example, call("other", "users/me/channel", "Lobby") posts Name=Lobby as device other. The
     * body text is returned as it is.
     */
    private String call(String device, String path, String name) throws Exception {
        Request.Builder r = new Request.Builder().url(server.baseUrl() + path).header("DeviceId", device);
        if (name != null) r.post(new FormBody.Builder().add("Name", name).build());
        try (Response res = new OkHttpClient().newCall(r.build()).execute()) {
            return res.body().string();
        }
    }

    private void open(Class<? extends Activity> type) {
        // setup() brings the activity through resume, and visible() attaches its window, so clicks
        // and visibility checks behave as on a device.
        screen = Robolectric.buildActivity(type).setup().visible().get();
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * where the caller uses the result.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void submit(String name, int button) {
        ((EditText) view(R.id.name_input)).setText(name);
        view(button).performClick();
    }

    /**
     * fetchProfile is asynchronous. waitFor pumps the main looper until a user is stored, and only
     * then opens settings, so the screen has a profile to show.
     */
    private void openSettingsWithProfile() {
        SessionManager.fetchProfile(null);
        AppHost.waitFor("stored profile", () -> UserSession.getCurrentUser() != null);
        open(SettingsActivity.class);
    }

    // The channel is created on the server, its topic joined and its screen opened joined with the talk panel
    @Test
    public void createJoinsAndOpensChannel() throws Exception {
        open(AddActivity.class);
        submit("Base camp", R.id.add_button);
        // follow waits until AddActivity asks to start another activity, then builds that one the
        // way the system would.
        Activity channel = AppHost.follow(screen);
        assertTrue(channel instanceof MainActivity);
        assertTrue(screen.isFinishing());
        assertTrue(channel.getIntent().getBooleanExtra("AutoJoin", false));
        ChannelEntity entity = channel.getIntent().getParcelableExtra(ChannelEntity.TAG);
        assertEquals("Base camp", entity.getName());
        // A singleton set: the new channel's id must be the only subscribed topic.
        assertEquals(Collections.singleton(entity.getId()), FirebaseMessaging.getInstance().getTopics());
        // The talk panel appears only after asynchronous work, so the looper is pumped until it
        // does.
        AppHost.waitFor("talk panel", () -> channel.findViewById(R.id.talk_panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, channel.findViewById(R.id.join_panel).getVisibility());
        // The substring relies on the server writing Name directly before UsersCount. A count of 1
        // means the creator is the channel's only member.
        assertTrue(call(UserSession.getToken(), "users/me", null).contains("\"Name\":\"Base camp\",\"UsersCount\":1"));
    }

    // A blank name makes no server call; a taken name gives the error dialog and opens nothing
    @Test
    public void blankIgnoredAndDuplicateShowsError() throws Exception {
        // Another device creates Lobby first. Submitting "lobby" in lower case is then expected to
        // count as a taken name.
        call("other", "users/me/channel", "Lobby");
        open(AddActivity.class);
        // A name of spaces only, followed by an idle looper so any posted work has run. Then there
        // must be no dialog at all, which means no progress dialog and so no request.
        submit("   ", R.id.add_button);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        submit("lobby", R.id.add_button);
        // Right after the click the latest dialog is the progress dialog. The wait below ends once
        // a different dialog has replaced it as the latest.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing() && !progress.isShowing());
        assertEquals("A channel with this name already exists", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No topic was joined for the rejected name.
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        // Total 1 shows the rejected name created nothing beside the other device's channel.
        assertTrue(call("other", "channels", null).contains("\"Total\":1"));
    }

    // Shows the stored profile; Save (blank name ignored) keeps download, updates the server, returns RESULT_OK
    @Test
    public void saveUpdatesProfileAndReturnsOk() throws Exception {
        openSettingsWithProfile();
        assertEquals(UserSession.getCurrentUser().getName(), ((EditText) view(R.id.name_input)).getText().toString());
        // A freshly fetched profile is expected to have sound on.
        assertTrue(((CompoundButton) view(R.id.sound_switch)).isChecked());
        // The current-channel row stays hidden because this user has no channel yet.
        assertEquals(View.GONE, view(R.id.channel_layout).getVisibility());
        ((CompoundButton) view(R.id.download_switch)).setChecked(true);
        ((CompoundButton) view(R.id.widget_switch)).setChecked(true);
        // A blank name makes Save do nothing. The download switch just turned on must not reach
        // UserSession, and the screen stays open.
        submit(" ", R.id.save_button);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing() || UserSession.isDownloadEnabled());
        submit("Ana", R.id.save_button);
        AppHost.waitFor("settings closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(UserSession.isDownloadEnabled());
        assertEquals("Ana", UserSession.getCurrentUser().getName());
        String me = call(UserSession.getToken(), "users/me", null);
        // The body is passed as the failure message, so a failed check prints what the server
        // returned.
        assertTrue(me, me.contains("\"Name\":\"Ana\"") && me.contains("\"Widget\":true") && me.contains("\"Sound\":true"));
    }

    // The current-channel row shows the user's channel and reopens it joined
    @Test
    public void currentChannelRowReopensChannel() throws Exception {
        // The app's user creates a channel before the profile is fetched, so the stored profile
        // already names it.
        call(UserSession.getToken(), "users/me/channel", "Base camp");
        openSettingsWithProfile();
        assertEquals(View.VISIBLE, view(R.id.channel_layout).getVisibility());
        assertEquals("Current channel: Base camp", ((TextView) view(R.id.channel_text)).getText().toString());
        view(R.id.channel_layout).performClick();
        // The click starts the activity at once, so no waiting is needed before reading the
        // started intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Base camp", next.<ChannelEntity>getParcelableExtra(ChannelEntity.TAG).getName());
        assertTrue(next.getBooleanExtra("AutoJoin", false) && screen.isFinishing());
    }
}
