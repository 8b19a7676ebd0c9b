/*
 * Single-method callback that receives one result object through b.
 */
package com.google.android.gms.internal.ads;

public interface o00 {
    void b(Object result);
}
