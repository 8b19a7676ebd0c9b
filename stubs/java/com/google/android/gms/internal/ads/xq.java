/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): a future set from outside (SW completes it, e() fails it).
 */
package com.google.android.gms.internal.ads;

/**
 * Future completed by hand.
 */
public class xq extends ai0 {

    public boolean e(Throwable error) {
        return completeExceptionally(error);
    }
}
