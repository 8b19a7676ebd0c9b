/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the flags O00 reads through o1.y_2.c().a(flag), with plain defaults.
 */
package com.google.android.gms.internal.ads;

/**
 * One flag and its value (a Boolean, Long or String). The value may be changed, e.g. by tests.
 */
public final class ie {
    /** Adapters are always created through UL. */
    public static final ie C1 = new ie(Boolean.FALSE);
    /** A missing adapter gets an entry (SW.X5) instead of failing. */
    public static final ie s1 = new ie(Boolean.FALSE);
    /** The timeout is scheduled on SW instead of on the future. */
    public static final ie x1 = new ie(Boolean.FALSE);
    /** Adapter timeout in milliseconds. */
    public static final ie q1 = new ie(1000L);
    /** Adapters are asked for signals on the executor. */
    public static final ie E1 = new ie(Boolean.FALSE);
    /** Comma-separated hosts allowed when the request checks hosts. */
    public static final ie D1 = new ie("");
    /** The ad format is lowercased. */
    public static final ie ea = new ie(Boolean.FALSE);
    /** The signals bundle comes from hO. */
    public static final ie B1 = new ie(Boolean.FALSE);
    /** Only PW.a gives the adapters. */
    public static final ie K1 = new ie(Boolean.FALSE);

    public Object a;

    ie(Object value) {
        this.a = value;
    }
}
