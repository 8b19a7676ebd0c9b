/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00): the clock; b() gives it, c() reads it in milliseconds.
 */
package n1;

/**
 * Clock.
 */
public final class t_2 {
    private static final t_2 INSTANCE = new t_2();

    public static t_2 b() {
        return INSTANCE;
    }

    public long c() {
        return System.currentTimeMillis();
    }
}
