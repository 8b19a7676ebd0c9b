/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the signals bundle O00 adds when the B1 flag is on.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * Source of a signals bundle.
 */
public interface hO {
    Bundle a();
}
