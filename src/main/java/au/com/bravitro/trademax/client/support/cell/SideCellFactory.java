/*
 * Creates cells that show the side's toString and add a buy or sell style class according to the
 * subclass's tests, with isBuy checked first.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells showing a side, styled "buy" or "sell" as the subclass decides.
 */
public abstract class SideCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        return new AbstractTableCell<S, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                // Cells are reused across rows, so both classes are cleared before every update;
                // otherwise a cell could keep the previous row's class, even on an empty row.
                getStyleClass().removeAll("buy", "sell");
                super.updateItem(item, empty);
            }

            @Override
            protected void updateItemNotEmpty(T item) {
                setText(item.toString());
                if (isBuy(item)) {
                    getStyleClass().add("buy");
                } else if (isSell(item)) {
                    getStyleClass().add("sell");
                }
            }
        };
    }

    protected abstract boolean isBuy(T side);

    protected abstract boolean isSell(T side);
}
