// Stands in for the maker's shared class com.dionglobal.trademax.common.util.BigDecimalUtils (not available).
package com.dionglobal.trademax.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    /**
     * Equal by value, ignoring scale (1.0 equals 1.00). Two nulls are equal; null and a number are not.
     */
    public static boolean isEqualCompare(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.compareTo(b) == 0;
    }

    /**
     * The value at the given scale, rounded half-even; null gives null.
     */
    public static BigDecimal scale(BigDecimal value, int scale) {
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_EVEN);
    }
}
