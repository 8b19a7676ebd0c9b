/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00): wraps an object (p2) as an a_2.
 */
package R1;

/**
 * Wrapper of one object.
 */
public final class b_2 implements a_2 {
    private final Object a;

    private b_2(Object wrapped) {
        this.a = wrapped;
    }

    public static a_2 p2(Object wrapped) {
        return new b_2(wrapped);
    }
}
