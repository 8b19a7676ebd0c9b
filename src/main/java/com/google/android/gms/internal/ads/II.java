/*
 * Returns the oI that source.a() produces, after passing it to Pw0.b, from both a() and the b() it
 * overrides.
 */
package com.google.android.gms.internal.ads;

public final class II implements Hw0 {
    private final AI source;

    public final oI a() {
        oI result = this.source.a();
        Pw0.b(result);
        return result;
    }

    @Override
    public final Object b() {
        oI result = this.source.a();
        Pw0.b(result);
        return result;
    }

    public II(AI source) {
        this.source = source;
    }
}
