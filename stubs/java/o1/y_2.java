/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00): the flag store; a(flag) gives the flag's value.
 */
package o1;

import com.google.android.gms.internal.ads.ie;

/**
 * Reads flags.
 */
public final class y_2 {
    private static final y_2 INSTANCE = new y_2();

    public static y_2 c() {
        return INSTANCE;
    }

    public Object a(ie flag) {
        return flag.a;
    }
}
