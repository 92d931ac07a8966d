package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import java.math.BigDecimal;

/**
 * Text and number conversions of order pad fields.
 */
public class FormatHelper {

    private FormatHelper() {
    }

    /**
     * A typed number without separators; quantities may end in k (thousands) or m (millions).
     * Empty or unreadable text gives null.
     */
    public static BigDecimal toBigDecimal(String text, boolean quantity) {
        String value = text == null ? "" : text.replace(",", "").replace(" ", "").toLowerCase();
        BigDecimal multiplier = BigDecimal.ONE;
        if (quantity && (value.endsWith("k") || value.endsWith("m"))) {
            multiplier = BigDecimal.valueOf(value.endsWith("k") ? 1000 : 1000000);
            value = value.substring(0, value.length() - 1);
        }
        try {
            return new BigDecimal(value).multiply(multiplier);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Plain notation without trailing zeros; null gives "". */
    public static String bigDecimalToString(BigDecimal value) {
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }

    public static String nullIfEmpty(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
