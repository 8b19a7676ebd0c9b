/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the check II passes each value through.
 */
package com.google.android.gms.internal.ads;

/**
 * Null check for provided values.
 */
public abstract class Pw0 {

    /**
     * Returns the value; a provider must not hand out null.
     */
    public static Object b(Object value) {
        if (value == null)
            throw new NullPointerException("Provider returned null");

        return value;
    }
}
