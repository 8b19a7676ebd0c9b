/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (O00): finds the host of the content an ad request is for.
 */
package w1;

import android.net.Uri;

import com.google.android.gms.internal.ads.u60;

/**
 * Request helpers.
 */
public abstract class y_2 {

    /** The URL of the content the request is for (may be null). */
    public static String b(u60.Request request) {
        return request.url;
    }

    /** The URL's host, or "" when there is none. */
    public static String a(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
