/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): O00's adapter configuration store.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

/**
 * Adapter configurations of an ad unit and format.
 */
public interface PW {

    /** Adapter name -> its config bundles, for the ad unit and format. */
    Of0 b(String adUnit, String format);

    /** Further adapters (name -> TW), used together with b(). */
    Map<String, TW> c();

    /** Adapters (name -> TW) for the ad unit and format, used instead of b() and c(). */
    Map<String, TW> a(String adUnit, String format);
}
