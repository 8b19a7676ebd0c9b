/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): O00's executor.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

/**
 * Executor; e() runs a task on it.
 */
public interface ui0 extends Executor {

    default void e(Runnable task) {
        execute(task);
    }
}
