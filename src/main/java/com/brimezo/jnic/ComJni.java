/*
 * Loads the native library jnicmake when the class initializes and exposes its one native entry
 * point.
 */
package com.brimezo.jnic;

public class ComJni {

    static {
        System.loadLibrary("jnicmake");
    }

    public static native String callMemLoadEncryDll(int iFunID, byte[] cInputBuf, byte[] cOut);

}
