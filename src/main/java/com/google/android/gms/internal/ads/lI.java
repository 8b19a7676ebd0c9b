package com.google.android.gms.internal.ads;

/**
 * Holder whose reads and writes are synchronized on the instance.
 */
public final class lI {
    private Nf a;

    public final synchronized Nf a() {
        return a;
    }

    public final synchronized void b(Nf source) {
        a = source;
    }

    public lI(WH source) {
        a = source;
    }
}
