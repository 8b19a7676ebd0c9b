/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the adapter creator O00 uses otherwise.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/**
 * Creates an adapter by name (or returns null).
 */
public interface UL {
    ol b(String adapter) throws RemoteException;
}
