/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (ll): the event ll.x receives; nothing is called on it.
 */
package o1;

/**
 * An adapter's error event.
 */
public class a1_2 {
}
