/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): a provider of one value (II implements it).
 */
package com.google.android.gms.internal.ads;

/**
 * Provider of one untyped value.
 */
public interface Hw0 {
    Object b();
}
