/*
 * Right-aligned cell that abbreviates non-null BigDecimals by thousands.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import javafx.geometry.Pos;

/**
 * Shows large numbers abbreviated: 1,250 as "1.3K", 3,400,000 as "3.4M", 2,000,000,000 as "2B".
 */
public class AbbreviatedNumberCell<S> extends AbstractTableCell<S, BigDecimal> {

    public AbbreviatedNumberCell() {
        setAlignment(Pos.CENTER_RIGHT);
    }

    @Override
    protected void updateItemNotEmpty(BigDecimal item) {
        // Counts whole three-digit groups above the first in the integer part of the absolute
        // value, capped at 3 for B: 1,250 has 4 digits, (4-1)/3 = 1, so K; -3,400,000 has 7
        // digits, so M.
        int power = Math.min(3, (item.abs().toBigInteger().toString().length() - 1) / 3);
        // Below 1,000 the value keeps up to four decimals and no suffix; otherwise it is scaled
        // down by 1000^power and rounded half-up to one decimal, 1,250 → 1.250 → 1.3K.
        setText(new DecimalFormat("#,##0.####").format(item.movePointLeft(3 * power).setScale(power == 0 ? 4 : 1, RoundingMode.HALF_UP))
                + " KMB".substring(power, power + 1).trim());
    }
}
