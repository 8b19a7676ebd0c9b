/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): error logging.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Logs errors.
 */
public abstract class fq {

    public static void e(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
