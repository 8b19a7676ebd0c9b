/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): what O00 implements (a kind id and a future of its result).
 */
package com.google.android.gms.internal.ads;

/**
 * Source of one asynchronous result, identified by a kind number.
 */
public interface o10 {
    int a();

    N2.d_2 b();
}
