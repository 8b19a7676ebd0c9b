/*
 * Robolectric tests of app start and of the channel list screen: the splash hands over to
 * MainActivity, the profile and push token reach the local ApiServer, and the list shows channel
 * rows, a no-connection row or an error row. seed() creates channels from other devices, and
 * launch() starts the launcher activity, waits for the splash to finish, records the topics
 * subscribed so far and then follows to the list. Some tests send the app to a port with nothing
 * listening, or to a wrong path, by setting the walkie.api.server system property, and set it back
 * before they continue. Paging, pull to refresh, search and the toolbar menu are driven directly
 * through views, reflection and shadows.
 */
package com.prisania.walktalkie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.ui.activity.MainActivity;
import com.prisania.walktalkie.ui.activity.SettingsActivity;
import com.prisania.walktalkie.ui.activity.channel.AddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import apiserver.ApiServer;
import core.AppContextHolder;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pl.droidsonroids.gif.GifDrawable;
import session.UserSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndListTest {

    private ApiServer server;
    private Activity splash, list;
    private RecyclerView rows;
    /**
     * Topics subscribed at the moment the splash finished, recorded before the list screen runs.
     */
    private Set<String> topicsAtStart;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    private String post(String device, String path, String key, String value) throws Exception {
        Request r = new Request.Builder().url(server.baseUrl() + path).header("DeviceId", device)
                .post(new FormBody.Builder().add(key, value).build()).build();
        // The response is closed by try-with-resources after its body is read.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return res.body().string();
        }
    }

    private void seed(String... names) throws Exception {
        // Each channel is created by its own device, "other-<name>", so the app's user owns none
        // of them.
        for (String name : names) post("other-" + name, "users/me/channel", "Name", name);
    }

    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        splash = AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.waitFor("splash finished", splash::isFinishing);
        // Recorded here because the start test expects exactly the user's channel topic at the
        // point the splash finished.
        topicsAtStart = FirebaseMessaging.getInstance().getTopics();
        show(AppHost.follow(splash));
    }

    private void show(Activity activity) {
        // The cast also makes the test fail if the followed activity is not MainActivity.
        list = (MainActivity) activity;
        rows = list.findViewById(R.id.recycler_view);
    }

    private boolean channelRows(int n) {
        // True only for exactly n items whose last one has view type 0, the type these tests treat
        // as a channel row; a trailing row of any other type fails the check.
        return rows.getAdapter().getItemCount() == n && rows.getAdapter().getItemViewType(n - 1) == 0;
    }

    private void waitRows(int n) {
        AppHost.waitFor(n + " channel rows", () -> channelRows(n));
    }

    private void waitText(String text) {
        AppHost.waitFor(text, () -> AppHost.screenText(rows).equals(text));
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        // setRefreshing(true) on its own does not notify the listener, so the private mListener is
        // read by reflection and called directly, as a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private void search(String query) {
        EditText input = list.findViewById(R.id.search_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // Splash GIF, profile stored, server channel's topic joined, push token sent, list opened
    @Test
    public void startStoresProfileJoinsChannelAndSendsToken() throws Exception {
        // The channel is created by the app's own device before launch, so the profile loaded at
        // start already has it.
        String created = post(UserSession.getToken(), "users/me/channel", "Name", "Base camp");
        launch();
        MeEntity me = UserSession.getCurrentUser();
        assertEquals(Collections.singleton(me.getChannel().getId()), topicsAtStart);
        assertTrue(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable() instanceof GifDrawable);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        AppHost.waitFor("push token on the server", () -> token.equals(server.fcmToken(UserSession.getToken())));
        assertTrue(created.contains(me.getChannel().getId()));
        // The whole list text: the channel name followed by its online count.
        waitText("Base camp\n1 users online\n");
    }

    // A stored user is replaced but not joined to the server channel; a token the server has is not resent
    @Test
    public void storedUserIsNotRejoinedAndServerTokenKept() throws Exception {
        post(UserSession.getToken(), "users/me/channel", "Name", "Base camp");
        post(UserSession.getToken(), "fcm", "FirebaseToken", "old");
        // A stale stored user; the launch is expected to replace it with the server profile, whose
        // name starts with "User-", without subscribing to any topic or resending the token the
        // server already holds.
        UserSession.setCurrentUser(AppContextHolder.gson.fromJson("{\"Name\":\"Stale\"}", MeEntity.class));
        launch();
        waitText("Base camp\n1 users online\n");
        assertEquals("Base camp", UserSession.getCurrentUser().getChannel().getName());
        assertTrue(UserSession.getCurrentUser().getName().startsWith("User-"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        assertEquals("old", server.fcmToken(UserSession.getToken()));
    }

    // With the server unreachable the list still opens and shows the no-connection row
    @Test
    public void serverDownStillOpensList() throws Exception {
        // Port 0 picks a free port, and the socket closes when the block ends, leaving an address
        // where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("walkie.api.server", "http://127.0.0.1:" + s.getLocalPort() + "/");
        }
        launch();
        waitText("No connection\n");
        assertNull(UserSession.getCurrentUser());
    }

    // A server error still opens the list (error row); no-network row; pull to refresh; search, blank ignored
    @Test
    public void errorRowRefreshAndSearch() throws Exception {
        seed("Lobby", "Hiking crew", "Night shift");
        // The extra "x/" segment makes the server answer not found, and that message is shown as
        // the list's only row.
        System.setProperty("walkie.api.server", server.baseUrl() + "x/");
        launch();
        waitText("Not found: GET /x/channels\n");
        System.setProperty("walkie.api.server", server.baseUrl());
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the refresh show the no-connection row; the saved
        // network is put back before the next refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh();
        waitText("No connection\n");
        shadowOf(cm).setActiveNetworkInfo(network);
        refresh();
        waitRows(3);
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh)).isRefreshing());
        search("crew");
        waitText("Hiking crew\n1 users online\n");
        // A blank query is ignored, so the single "crew" result stays.
        search("   ");
        assertTrue(channelRows(1));
    }

    // Pages of 10, loading row at the end, a failed page asked again, next page appended, no request past the total
    @Test
    public void scrollingLoadsNextPagesUpToTotal() throws Exception {
        // Twelve channels: a first page of 10 rows and a second page of 2.
        for (int i = 0; i < 12; i++) seed("Channel " + i);
        show(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        waitRows(10);
        // The server becomes unreachable before scrolling to the end, so the request for the next
        // page fails and the list stays at 10 rows.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("walkie.api.server", "http://127.0.0.1:" + s.getLocalPort() + "/");
        }
        rows.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        waitRows(10);
        System.setProperty("walkie.api.server", server.baseUrl());
        // Back to the top with the server restored; the scroll down after it must request the
        // failed page again.
        rows.scrollBy(0, -100000);
        List<Integer> inserted = new ArrayList<>();
        // Registered only now, so it records just the insertions caused by the next scrolls.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        rows.scrollBy(0, 100000);
        waitRows(12);
        // Ten more channels are added after the first total was read, yet the list stays at 12
        // rows and only two insertions are recorded, at positions 10 and 12.
        for (int i = 12; i < 22; i++) seed("Channel " + i);
        rows.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        assertTrue(channelRows(12));
        assertEquals(List.of(10, 12), inserted);
    }

    // On a screen that 10 rows don't fill, a refreshed first page asks for its next page again
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void refreshedFirstPageAsksForNextPage() throws Exception {
        for (int i = 0; i < 23; i++) seed("Channel " + i);
        show(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        waitRows(20);
        refresh();
        AppHost.waitFor("refreshed", () -> !((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh)).isRefreshing());
        waitRows(20);
    }

    // Menu Settings opens settings for result 1001, add opens AddActivity, RESULT_OK from settings reloads
    @Test
    public void menuAddAndSettingsResult() throws Exception {
        seed("Lobby");
        show(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        waitRows(1);
        ((Toolbar) list.findViewById(R.id.toolbar_layout)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1001, settings.requestCode);
        list.findViewById(R.id.add_button).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Added after the list loaded, so the second row can only appear through the reload that
        // RESULT_OK from settings triggers.
        seed("Family");
        shadowOf(list).receiveResult(settings.intent, Activity.RESULT_OK, null);
        waitRows(2);
    }
}
