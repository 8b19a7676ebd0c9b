/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the source that II pulls its oI from.
 */
package com.google.android.gms.internal.ads;

/**
 * Source of one oI.
 */
public interface AI {
    oI a();
}
