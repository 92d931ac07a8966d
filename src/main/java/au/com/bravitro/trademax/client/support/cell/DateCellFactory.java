package au.com.bravitro.trademax.client.support.cell;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells showing Date values in the given SimpleDateFormat pattern; other values as their text.
 */
public class DateCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    private final String pattern;

    public DateCellFactory(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        return new AbstractTableCell<S, T>() {
            @Override
            protected void updateItemNotEmpty(T item) {
                setText(item instanceof Date ? format.format((Date) item) : item.toString());
            }
        };
    }
}
