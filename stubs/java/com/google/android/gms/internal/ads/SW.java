/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): one adapter's signals task; it is also the callback (ll) the adapter reports to.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Completes an adapter's future with its entry: {"name": adapter} plus "signals" when the adapter gave them.
 */
public final class SW implements ll {
    private final String a;
    private final xq b;

    /**
     * @param startedAt when the task started (not used by this stand-in).
     */
    public SW(String adapter, ol adapterInstance, xq future, long startedAt) {
        this.a = adapter;
        this.b = future;
    }

    /**
     * There is no adapter: the future gets an entry without signals.
     */
    public static void X5(String adapter, xq future) {
        future.complete(d(adapter, null));
    }

    /** Timed out: an entry without signals, unless the adapter answered first. */
    public void c() {
        b.complete(d(a, null));
    }

    /** Signals are not asked for: an entry without signals. */
    public void f() {
        b.complete(d(a, null));
    }

    /** The adapter's signals. */
    @Override
    public void t(String message) {
        b.complete(d(a, message));
    }

    /** The adapter has no signals. */
    @Override
    public void h() {
        b.complete(d(a, null));
    }

    /** The adapter failed. */
    @Override
    public void x(o1.a1_2 event) {
        b.complete(d(a, null));
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * One adapter's entry in the combined JSON array.
     */
    static JSONObject d(String adapter, String signals) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("name", adapter);

        if (signals != null)
            entry.put("signals", signals);

        return new JSONObject(entry);
    }
}
