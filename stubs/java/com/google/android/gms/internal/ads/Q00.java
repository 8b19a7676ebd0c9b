/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): O00's result (a JSON array string and a bundle).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * Result: a JSON array of adapter entries (a) and the signals bundle (b).
 */
public final class Q00 {
    public final String a;
    public final Bundle b;

    public Q00(String a, Bundle b) {
        this.a = a;
        this.b = b;
    }
}
