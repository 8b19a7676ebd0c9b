/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00): a wrapped object handed to adapters.
 */
package R1;

/**
 * Wrapped object.
 */
public interface a_2 {
}
