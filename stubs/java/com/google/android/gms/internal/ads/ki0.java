/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): future helpers; they hand on to java.util.concurrent.
 */
package com.google.android.gms.internal.ads;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * Static helpers that make and combine futures.
 */
public abstract class ki0 {

    /**
     * Runs the task on the executor; the result completes as the future the task returns.
     */
    public static ai0 k(Callable<? extends N2.d_2> task, Executor executor) {
        ai0 result = new ai0();
        executor.execute(() -> {
            try {
                result.follow(task.call());
            } catch (Throwable error) {
                result.completeExceptionally(error);
            }
        });
        return result;
    }

    /**
     * A future already completed with the value.
     */
    public static ai0 h(Object value) {
        ai0 result = new ai0();
        result.complete(value);
        return result;
    }

    /**
     * Completes as the future, or fails with TimeoutException when it takes longer than the timeout.
     */
    public static ai0 o(N2.d_2 future, long timeout, TimeUnit unit, ScheduledExecutorService scheduler) {
        ai0 result = new ai0().follow(future);
        Future<?> timer = scheduler.schedule(() -> {
            if (result.completeExceptionally(new TimeoutException("Timed out after " + timeout + " " + unit)))
                future.cancel(true);
        }, timeout, unit);
        result.whenComplete((value, error) -> timer.cancel(false));
        return result;
    }

    /**
     * Completes as the future; a failure of the given type is replaced by the fallback's result
     * (computed on the executor).
     */
    public static <X extends Throwable> ai0 e(N2.d_2 future, Class<X> type, Function<? super X, ?> fallback,
                                              Executor executor) {
        ai0 result = new ai0();
        future.whenComplete((value, error) -> {
            if (error instanceof CompletionException && error.getCause() != null)
                error = error.getCause();

            if (error == null) {
                result.complete(value);
            } else if (!type.isInstance(error)) {
                result.completeExceptionally(error);
            } else {
                X caught = type.cast(error);
                executor.execute(() -> {
                    try {
                        result.complete(fallback.apply(caught));
                    } catch (Throwable failure) {
                        result.completeExceptionally(failure);
                    }
                });
            }
        });
        return result;
    }

    /**
     * Waits for all the futures (failed or not) before running a combiner (see Combiner.a).
     */
    public static Combiner b(List<? extends N2.d_2> futures) {
        return new Combiner(futures);
    }

    public static final class Combiner {
        private final List<? extends N2.d_2> futures;

        Combiner(List<? extends N2.d_2> futures) {
            this.futures = futures;
        }

        /**
         * Once every future is done, runs the combiner on the executor; the result is its value.
         */
        public ai0 a(Callable<?> combiner, Executor executor) {
            ai0 result = new ai0();
            CompletableFuture<?>[] all = new CompletableFuture<?>[futures.size()];

            for (int i = 0; i < all.length; i++)
                all[i] = futures.get(i).toCompletableFuture();

            CompletableFuture.allOf(all).whenComplete((value, error) -> executor.execute(() -> {
                try {
                    result.complete(combiner.call());
                } catch (Throwable failure) {
                    result.completeExceptionally(failure);
                }
            }));
            return result;
        }
    }
}
