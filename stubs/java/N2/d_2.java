/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00, o10): a future; hands on to java.util.concurrent (ai0 is the one implementation).
 */
package N2;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.Future;

/**
 * Future of one untyped result.
 */
public interface d_2 extends Future<Object>, CompletionStage<Object> {
}
