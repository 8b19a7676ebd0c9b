/*
 * IInterface callbacks taking a message string, no arguments, or an o1.a1_2 event.
 */
package com.google.android.gms.internal.ads;

public interface ll extends android.os.IInterface  {
    void t(String message) ;

    void h() ;

    void x(o1.a1_2 event) ;
}
