/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): combines the adapter futures' results with the signals bundle.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * Q00 of the JSON array of the (done) futures' non-null results and the bundle; failed futures are left out.
 */
public final class J00 implements java.util.concurrent.Callable<Q00> {
    private final List<?> a;
    private final Bundle b;

    public J00(List<?> futures, Bundle signals) {
        this.a = futures;
        this.b = signals;
    }

    @Override
    public Q00 call() throws InterruptedException {
        JSONArray entries = new JSONArray();

        for (Object future : a) {
            try {
                Object entry = ((Future) future).get();

                if (entry != null)
                    entries.put(entry);
            } catch (ExecutionException failed) {
                // Left out.
            }
        }

        return new Q00(entries.toString(), b);
    }
}
