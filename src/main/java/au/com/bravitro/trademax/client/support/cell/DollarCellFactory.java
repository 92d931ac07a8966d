package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells showing a dollar amount as "#,##0.00", right aligned.
 */
public class DollarCellFactory<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

    private final BigDecimalCellFactory<S> delegate = new BigDecimalCellFactory<S>(new DecimalFormat("#,##0.00"));

    @Override
    public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> column) {
        return delegate.call(column);
    }
}
