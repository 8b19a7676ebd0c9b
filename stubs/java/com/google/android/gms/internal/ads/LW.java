/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the adapter factory O00 uses when the C1 flag is off.
 */
package com.google.android.gms.internal.ads;

/**
 * Makes adapters by name: b() prepares one, a() returns it (or null).
 */
public interface LW {
    void b(String adapter);

    ol a(String adapter);
}
