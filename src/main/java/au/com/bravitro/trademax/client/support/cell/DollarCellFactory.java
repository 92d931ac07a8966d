/*
 * Grouped with two decimals, e.g. 1234.5 shows as 1,234.50.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.text.DecimalFormat;

/**
 * Dollar amounts as "#,##0.00".
 */
public class DollarCellFactory<S> extends BigDecimalCellFactory<S> {

    public DollarCellFactory() {
        super(new DecimalFormat("#,##0.00"));
    }
}
