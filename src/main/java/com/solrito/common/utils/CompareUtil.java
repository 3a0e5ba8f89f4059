package com.solrito.common.utils;

import java.math.BigDecimal;

/**
 * Numeric comparison of two decimal number strings ("12", "-3.5"). Every method returns false
 * when either side is not a number.
 */
public class CompareUtil {

    public static boolean compareDigitEquals(String a, String b) {
        Integer result = compare(a, b);
        return result != null && result == 0;
    }

    public static boolean compareDigitLessThan(String a, String b) {
        Integer result = compare(a, b);
        return result != null && result < 0;
    }

    public static boolean compareDigitLessThanOrEqual(String a, String b) {
        Integer result = compare(a, b);
        return result != null && result <= 0;
    }

    public static boolean compareDigitMoreThan(String a, String b) {
        Integer result = compare(a, b);
        return result != null && result > 0;
    }

    public static boolean compareDigitMoreThanOrEqual(String a, String b) {
        Integer result = compare(a, b);
        return result != null && result >= 0;
    }

    /**
     * a compared with b by value, so "1.0" equals "1"; null when either is not a number.
     */
    private static Integer compare(String a, String b) {
        if (a == null || b == null) {
            return null;
        }
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
