package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells showing a BigDecimal in the given format, right aligned.
 */
public class BigDecimalCellFactory<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

    private final DecimalFormat format;

    public BigDecimalCellFactory(DecimalFormat format) {
        // DecimalFormat is mutable and shared (Formats.CURRENCY_FORMAT), so each factory keeps a copy.
        this.format = (DecimalFormat) format.clone();
    }

    @Override
    public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> column) {
        AbstractTableCell<S, BigDecimal> cell = new AbstractTableCell<S, BigDecimal>() {
            @Override
            protected void updateItemNotEmpty(BigDecimal item) {
                setText(format.format(item));
            }
        };
        cell.setAlignment(Pos.CENTER_RIGHT);
        return cell;
    }
}
