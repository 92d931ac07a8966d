/*
 * Gives each column new right-aligned cells that format non-null BigDecimals with the given
 * DecimalFormat; empty rows and null values stay blank.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class BigDecimalCellFactory<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

    /**
     * A single instance is shared by every cell this factory creates, so changing it later affects
     * each cell's next update.
     */
    private final DecimalFormat format;

    public BigDecimalCellFactory(DecimalFormat format) {
        this.format = format;
    }

    @Override
    public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> column) {
        TableCell<S, BigDecimal> cell = new AbstractTableCell<S, BigDecimal>() {
            @Override
            protected void updateItemNotEmpty(BigDecimal item) {
                setText(format.format(item));
            }
        };
        cell.setAlignment(Pos.CENTER_RIGHT);
        return cell;
    }
}
