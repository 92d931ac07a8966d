// Stands in for the maker's shared class com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils (not available).
package com.dionglobal.trademax.mdp.protocol.util;

import com.dionglobal.trademax.mdp.protocol.DTDecimal;
import com.dionglobal.trademax.mdp.protocol.DTTimestamp;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts the protocol's decimal and timestamp types; null converts to null both ways.
 */
public final class DataTypeUtils {

    private DataTypeUtils() {
    }

    /** 1050 with scale 2 gives 10.50. */
    public static BigDecimal decodeBigDecimal(DTDecimal value) {
        return value == null ? null : BigDecimal.valueOf(value.getUnscaled(), value.getScale());
    }

    public static Date decodeDate(DTTimestamp value) {
        return value == null ? null : new Date(value.getMillis());
    }

    public static DTDecimal encodeBigDecimal(BigDecimal value) {
        if (value == null) {
            return null;
        }
        // unscaledValue must fit a long; longValueExact throws rather than wrap when it does not.
        return DTDecimal.newBuilder()
                .setUnscaled(value.unscaledValue().longValueExact())
                .setScale(value.scale())
                .build();
    }

    public static DTTimestamp encodeDate(Date value) {
        return value == null ? null : DTTimestamp.newBuilder().setMillis(value.getTime()).build();
    }
}
