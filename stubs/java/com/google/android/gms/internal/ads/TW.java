/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): one adapter's configuration (fields a, b, c, e as O00 reads them).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * One adapter's configuration.
 */
public final class TW {
    /** Adapter name. */
    public final String a;
    /** Whether the adapter is asked for signals. */
    public final boolean b;
    /** Whether the adapter is made through the factory (LW). */
    public final boolean c;
    /** The adapter's config bundle. */
    public final Bundle e;

    public TW(String a, boolean b, boolean c, Bundle e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
    }
}
