/*
 * Holds one Nf, starting as the WH passed in, behind synchronized read and replace.
 */
package com.google.android.gms.internal.ads;

public final class lI {
    private Nf value;

    public final synchronized Nf a() {
        return value;
    }

    public final synchronized void b(Nf source) {
        value = source;
    }

    public lI(WH source) {
        value = source;
    }
}
