/*
 * Exposes formula calculations that are carried out natively, and each call returns its result as
 * a String. The static initializer loads the native library when the class is first initialized,
 * so no call runs before it.
 */
package com.solrito.blesdk.util;

/**
 * 计算工具类JNI
 */

public class CalculateJNIUtil {
    /**
     * 调用C中的计算公式
     */
    public static native String getFormulaResult(String formula,byte[] inputData);
    public static native String getFormulaResultByValue(String formula,String value);
    public static native String getFormulaResult2ByValue(String formula,String value1,String value2);
    /**
     * 调用C中的计算公式
     */
    public static native String getResByCalculate(String formula, byte[] inputData, byte[] bInputMax, byte[] bInputMin);
    public static native String getResByTypeToCalculate(byte[] inputData, String formula, int typeLen);

    static {
        //静态注册
        System.loadLibrary("calculateStaticReg");
    }
}
