/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the type lI holds; nothing is called on it.
 */
package com.google.android.gms.internal.ads;

/**
 * Value held by lI.
 */
public interface Nf {
}
