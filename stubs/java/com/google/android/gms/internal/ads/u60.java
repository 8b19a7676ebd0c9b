/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): O00's request info (fields d, e, f, q as O00 reads them).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * Request info: the request, the size handed to adapters, the ad format and whether hosts are checked.
 */
public final class u60 {
    public final Request d;
    public final Object e;
    public final String f;
    public final boolean q;

    public u60(Request d, Object e, String f, boolean q) {
        this.d = d;
        this.e = e;
        this.f = f;
        this.q = q;
    }

    /**
     * The ad request: per-adapter extras (y) and the URL of the content it is for (read by w1.y_2).
     */
    public static final class Request {
        public final Bundle y;
        public final String url;

        public Request(Bundle y, String url) {
            this.y = y;
            this.url = url;
        }
    }
}
