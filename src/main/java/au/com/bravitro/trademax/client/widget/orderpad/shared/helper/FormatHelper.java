package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import java.math.BigDecimal;

/**
 * Text and number conversions for order pad fields.
 */
public class FormatHelper {

    private FormatHelper() {
    }

    /**
     * Parses a typed number, ignoring blanks and thousands separators. Quantities may also be
     * typed with a k (thousand) or m (million) suffix, e.g. "2.5k" gives 2500. Empty or
     * unreadable text gives null.
     */
    public static BigDecimal toBigDecimal(String text, boolean quantity) {
        if (text == null) {
            return null;
        }
        String value = text.replace(",", "").replace(" ", "").trim();
        if (value.isEmpty()) {
            return null;
        }
        BigDecimal multiplier = BigDecimal.ONE;
        if (quantity) {
            char last = Character.toLowerCase(value.charAt(value.length() - 1));
            if (last == 'k') {
                multiplier = BigDecimal.valueOf(1000);
            } else if (last == 'm') {
                multiplier = BigDecimal.valueOf(1000000);
            }
            if (multiplier != BigDecimal.ONE) {
                value = value.substring(0, value.length() - 1);
            }
        }
        try {
            BigDecimal result = new BigDecimal(value);
            if (multiplier != BigDecimal.ONE) {
                result = result.multiply(multiplier).stripTrailingZeros();
                if (result.scale() < 0) {
                    result = result.setScale(0);
                }
            }
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Plain notation without trailing zeros ("1.50" gives "1.5"); null gives "".
     */
    public static String bigDecimalToString(BigDecimal value) {
        if (value == null) {
            return "";
        }
        BigDecimal stripped = value.stripTrailingZeros();
        if (stripped.scale() < 0) {
            stripped = stripped.setScale(0);
        }
        return stripped.toPlainString();
    }

    public static String nullIfEmpty(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
