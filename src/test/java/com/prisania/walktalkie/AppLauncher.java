package com.prisania.walktalkie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the app as its host does: the API stand-in on this machine (holding a few channels that other
 * users made), then the manifest's launcher activity, following it from the splash to the channel list.
 * Prints what each screen shows and saves a screenshot of each under target/screenshots.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String base = AppHost.server().baseUrl();
        OkHttpClient http = new OkHttpClient();
        // Each channel comes from its own device id, so all four belong to users other than the
        // app's.
        String[] channels = {"Lobby", "Hiking crew", "Family", "Night shift"};
        for (int i = 0; i < channels.length; i++) {
            Request request = new Request.Builder().url(base + "users/me/channel")
                    .header("DeviceId", "other-device-" + i)
                    .post(new FormBody.Builder().add("Name", channels[i]).build()).build();
            try (Response response = http.newCall(request).execute()) {
                // The status is only printed. A refused seed shows up later as the row wait timing
                // out.
                System.out.println("seeded channel " + channels[i] + ": HTTP " + response.code());
            }
        }

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The manifest's launcher intent, so the app starts from the same entry a device uses.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = AppHost.start(launch);
        show(splash, "1-splash");

        Activity list = AppHost.follow(splash);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The adapter count shows the data arrived, and the child count shows the rows are laid
        // out. Without both, the screenshot could show an empty list. The >= allows extra rows.
        AppHost.waitFor("channel rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= channels.length);
        AppHost.waitFor("rows laid out", () -> rows.getChildCount() >= channels.length);
        show(list, "2-channel-list");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== SCREEN " + activity.getClass().getName() + " ==");
        System.out.print(AppHost.screenText(root));
        System.out.println("== screenshot " + AppHost.screenshot(root, name).getAbsolutePath());
    }

    /** Plain entry point with the test classpath: java ... com.prisania.walktalkie.AppLauncher */
    public static void main(String[] args) {
        // Exits with 0 only when every test passes.
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }
}
