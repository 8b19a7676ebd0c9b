/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): a future; hands on to java.util.concurrent.CompletableFuture.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Future of one untyped result.
 */
public class ai0 extends CompletableFuture<Object> implements N2.d_2 {

    /**
     * The future itself if it is an ai0, or an ai0 that completes as it does.
     */
    public static ai0 C(N2.d_2 future) {
        if (future instanceof ai0)
            return (ai0) future;

        return new ai0().follow(future);
    }

    /**
     * Completes this future as the source completes; returns this.
     */
    final ai0 follow(N2.d_2 source) {
        source.whenComplete((value, error) -> {
            if (error == null)
                complete(value);
            else
                completeExceptionally(error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error);
        });
        return this;
    }
}
