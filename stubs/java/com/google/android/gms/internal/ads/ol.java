/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): an adapter O00 asks for signals.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Adapter; i2() asks it for signals, which it reports to the callback.
 */
public interface ol {
    void i2(R1.a_2 context, String adUnit, Bundle extras, Bundle config, Object adSize, ll callback)
            throws RemoteException;
}
