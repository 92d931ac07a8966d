/*
 * Creates cells that format any non-null item with a SimpleDateFormat built from the pattern.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.text.SimpleDateFormat;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells showing dates in the given SimpleDateFormat pattern.
 */
public class DateCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    private final String pattern;

    public DateCellFactory(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        return new AbstractTableCell<S, T>() {
            @Override
            protected void updateItemNotEmpty(T item) {
                // A new format per update keeps cells from sharing one formatter; the item must be
                // a Date or Number, otherwise format throws IllegalArgumentException.
                setText(new SimpleDateFormat(pattern).format(item));
            }
        };
    }
}
