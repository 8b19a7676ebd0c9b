/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the fallback that replaces a failed adapter future.
 */
package com.google.android.gms.internal.ads;

import java.util.function.Function;

/**
 * Gives the adapter's entry without signals, whatever the failure.
 */
public final class M00 implements Function<Throwable, Object> {
    private final String a;

    public M00(String adapter) {
        this.a = adapter;
    }

    @Override
    public Object apply(Throwable error) {
        return SW.d(a, null);
    }
}
