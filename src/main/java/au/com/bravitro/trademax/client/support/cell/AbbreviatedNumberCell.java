package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import javafx.geometry.Pos;

/**
 * Shows large numbers abbreviated: 1,250 as "1.3K", 3,400,000 as "3.4M", 2,000,000,000 as "2B".
 * Numbers below 1,000 are shown in full.
 */
public class AbbreviatedNumberCell<S> extends AbstractTableCell<S, BigDecimal> {

    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000L);
    private static final BigDecimal MILLION = BigDecimal.valueOf(1000000L);
    private static final BigDecimal BILLION = BigDecimal.valueOf(1000000000L);

    public AbbreviatedNumberCell() {
        setAlignment(Pos.CENTER_RIGHT);
    }

    @Override
    protected void updateItemNotEmpty(BigDecimal item) {
        setText(format(item));
    }

    static String format(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("#,##0.#");
        format.setRoundingMode(RoundingMode.HALF_UP);
        BigDecimal abs = value.abs();
        if (abs.compareTo(BILLION) >= 0) {
            return format.format(value.divide(BILLION)) + "B";
        } else if (abs.compareTo(MILLION) >= 0) {
            return format.format(value.divide(MILLION)) + "M";
        } else if (abs.compareTo(THOUSAND) >= 0) {
            return format.format(value.divide(THOUSAND)) + "K";
        }
        DecimalFormat plain = new DecimalFormat("#,##0.####");
        plain.setRoundingMode(RoundingMode.HALF_UP);
        return plain.format(value);
    }
}
