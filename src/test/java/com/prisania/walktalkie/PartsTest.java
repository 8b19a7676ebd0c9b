/*
 * Robolectric checks of separate parts of the app, each test standing alone. They cover the
 * waveform view drawing captured audio, the header reader's line and size rules, code run against
 * stub collaborators, and mapping API error replies to error entities. They also check that
 * entities keep every field through a Parcel round trip. Only apiErrorsBecomeErrorEntities starts
 * the local API server. Entity comparisons serialize both copies with the app's Gson, so any field
 * that is lost or changed shows up as different JSON.
 */
package com.prisania.walktalkie;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.*;
import com.google.gson.Gson;
import com.prisania.walktalkie.controller.visualizer.BaseVisualizer;
import com.prisania.walktalkie.controller.visualizer.WaveVisualizer;
import com.prisania.walktalkie.entity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.EOFException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.*;

import app.api.*;
import app.walkie.helper.VoiceRecorder;
import core.AppContextHolder;
import http.headers.HeaderReader;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Response;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders the view into a new 200 by 100 bitmap, the same size as the layout and the blank
     * reference bitmap.
     */
    private static Bitmap draw(WaveVisualizer view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Native graphics mode draws real pixels, so comparing bitmaps with sameAs tells a drawn line
     * from an empty canvas.
     */
    @Test // The captured waveform is drawn; nothing before
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveVisualizerDrawsCapturedWaveform() throws Exception {
        WaveVisualizer view = new WaveVisualizer(app, null);
        view.setAudioSessionId(VoiceRecorder.getAudioSessionId());
        view.layout(0, 0, 200, 100);
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // No data has been captured yet, so the first draw must match an untouched bitmap.
        assertTrue(draw(view).sameAs(blank));
        // The view keeps its Visualizer in a private field of BaseVisualizer, read here by
        // reflection so its Robolectric shadow can be driven.
        Field field = BaseVisualizer.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        Visualizer visualizer = (Visualizer) field.get(view);
        ShadowVisualizer capture = Shadow.extract(visualizer);
        // Visualizer accepts a capture size only while it is not enabled, so the state is set to
        // initialized first and to enabled afterwards.
        capture.setState(Visualizer.STATE_INITIALIZED);
        visualizer.setCaptureSize(1024);
        capture.setState(Visualizer.STATE_ENABLED);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getWaveForm(byte[] waveform) {
                // A constant, non-zero waveform, so the drawn line is bound to differ from the
                // blank bitmap.
                Arrays.fill(waveform, (byte) 64);
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
        assertFalse(draw(view).sameAs(blank));
    }

    @Test // Headers up to the blank line, one 256 KiB budget
    public void headerReaderStopsAtBlankLineWithinBudget() throws Exception {
        // The first line ends in CRLF and the second in a bare LF; both end a header. The "\r\n"
        // line ends the headers and leaves "body" unread in the source.
        Buffer source = new Buffer().writeUtf8("A: 1\r\nB: 2\n\r\nbody");
        Headers headers = new HeaderReader(source).readHeaders();
        assertEquals("A: 1\nB: 2\n", headers.toString());
        assertEquals("body", source.readUtf8());
        // Each line is 140,005 bytes: a single line fits within 256 KiB (262,144 bytes), but two
        // come to 280,010 and do not. The EOFException therefore shows that the limit is shared
        // across all headers.
        String line = "X: " + "x".repeat(140_000) + "\r\n";
        assertThrows(EOFException.class, new HeaderReader(new Buffer().writeUtf8(line + line + "\r\n"))::readHeaders);
    }

    @Test // II, lI and O00 run on the ads stand-ins
    public void adsCodeRunsOnStandIns() throws Exception {
        oI value = new oI();
        assertSame(value, new II(() -> value).a());
        assertSame(value, new II(() -> value).b());
        // A supplier that returns null is expected to make a() throw NullPointerException.
        assertThrows(NullPointerException.class, () -> new II(() -> null).a());
        lI holder = new lI(new WH());
        Nf next = new WH();
        holder.b(next);
        assertSame(next, holder.a());
        Of0 perFormat = new Of0();
        perFormat.put("rtb", List.of(new Bundle()));
        perFormat.put("none", List.of(new Bundle()));
        // The signaller calls back at once with "sig". The factory stub below returns it only for
        // "rtb" and null for anything else.
        ol signaller = (context, unit, extras, config, size, callback) -> callback.t("sig");
        PW store = new PW() {
            public Of0 b(String unit, String format) { return perFormat; }
            public Map<String, TW> c() { return Map.of("plain", new TW("plain", false, false, new Bundle())); }
            public Map<String, TW> a(String unit, String format) { return Map.of(); }
        };
        LW factory = new LW() {
            public void b(String adapter) { }
            public ol a(String adapter) { return adapter.equals("rtb") ? signaller : null; }
        };
        // The constructor is fetched by its exact parameter types and opened with setAccessible
        // before use.
        Constructor<O00> make = O00.class.getDeclaredConstructor(ui0.class, ScheduledExecutorService.class, String.class,
                PW.class, Context.class, u60.class, LW.class, UL.class, hO.class);
        make.setAccessible(true);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // Runnable::run makes the first argument run whatever Runnable it is handed directly, on
        // the calling thread. The real scheduler is shut down once the result is in.
        O00 signals = make.newInstance((ui0) Runnable::run, scheduler, "unit", store, app,
                new u60(new u60.Request(null, null), null, "banner", false), factory, (UL) name -> signaller, (hO) Bundle::new);
        // b() returns a Future. Waiting at most 5 s makes a result that never arrives fail with
        // TimeoutException instead of hanging.
        Q00 result = (Q00) signals.b().get(5, TimeUnit.SECONDS);
        scheduler.shutdownNow();
        // Only rtb, the one name the factory maps to the signaller, carries "sig". none has no
        // signals, and plain comes from the c() map.
        assertEquals("[{\"name\":\"rtb\",\"signals\":\"sig\"},{\"name\":\"none\"},{\"name\":\"plain\"}]", result.a);
    }

    @Test // Non-2xx -> onError(code, message); 500 -> internal_error, also for JSON of another shape; no token or body logged
    public void apiErrorsBecomeErrorEntities() {
        // Starts the local server and points ApiCalls at it. The server answers the unknown id
        // with 404 "Channel not found".
        AppHost.server();
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler capture = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // A handler on OkHttp's logger collects every log message during the call, to check
        // afterwards that neither the token nor the error body was logged.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(capture);
        AtomicReference<String> got = new AtomicReference<>();
        ApiCalls.getChannel("missing", new ApiCallback() {
            public void onError(int code, String message) { got.set(code + " " + message); }
            public void onFailure(String message) { got.set("failure"); }
            public void onSuccess(Object response) { got.set("success"); }
        });
        AppHost.waitFor("error callback", () -> got.get() != null);
        assertEquals("404 Channel not found", got.get());
        // The handler is removed before the checks, so later tests do not keep logging into this
        // list.
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(capture);
        assertTrue(logged.stream().noneMatch(line -> line.contains(session.UserSession.getToken()) || line.contains("Channel not found")));
        // A well-formed error body, HTML and a JSON array must all give the same internal_error
        // text for a 500.
        for (String body : new String[]{"{\"Message\":\"boom\",\"Status\":0}", "<html>", "[1]"}) {
            Response<?> response = Response.error(500, ResponseBody.create(body, MediaType.get("application/json")));
            assertEquals(app.getString(R.string.internal_error),
                    ErrorParser.parseError(ApiClientFactory.createRetrofit(), response).getMessage());
        }
    }

    private static <T extends Parcelable> String roundTrip(T entity, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // The read position is set back to 0 after writing. Without this, createFromParcel would
        // start reading at the end of the written data.
        parcel.setDataPosition(0);
        return AppContextHolder.gson.toJson(creator.createFromParcel(parcel));
    }

    @Test // Rule: entities survive Parcel round trips
    public void entitiesSurviveParcels() {
        Gson gson = AppContextHolder.gson;
        ChannelEntity channel = gson.fromJson("{\"Id\":\"c1\",\"Name\":\"Ops\",\"UsersCount\":3,\"UsersOnline\":2,\"Users\":"
                + "{\"Id\":\"u1\",\"Name\":\"Ann\",\"ImageURL\":\"i\"},\"Status\":\"join\",\"Type\":\"public\",\"Log\":7}", ChannelEntity.class);
        assertEquals(gson.toJson(channel), roundTrip(channel, ChannelEntity.CREATOR));
        NotificationEntity notification = gson.fromJson(
                "{\"Id\":\"n1\",\"Sender\":{\"Id\":\"u1\",\"Name\":\"Ann\"},\"Type\":\"voice\",\"URL\":\"u\"}", NotificationEntity.class);
        assertEquals(gson.toJson(notification), roundTrip(notification, NotificationEntity.CREATOR));
        VoiceMessageEntity voice = new VoiceMessageEntity("v1", "c1", "u1", "Ann", "u", 1500, 10, new Date(1234000));
        voice.setLocalFilePath("/a.aac");
        voice.setPlayed(true);
        assertEquals(gson.toJson(voice), roundTrip(voice, VoiceMessageEntity.CREATOR));
    }
}
