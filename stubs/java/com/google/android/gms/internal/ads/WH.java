/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the Nf that lI starts with.
 */
package com.google.android.gms.internal.ads;

/**
 * Initial value of an lI.
 */
public class WH implements Nf {
}
