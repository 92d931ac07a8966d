package au.com.bravitro.trademax.client.support.cell;

import javax.annotation.Nonnull;

import javafx.scene.control.TableCell;

/**
 * A cell that is blank for empty rows and null items and hands other items to updateItemNotEmpty.
 */
public abstract class AbstractTableCell<S, T> extends TableCell<S, T> {

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
        } else {
            updateItemNotEmpty(item);
        }
    }

    protected abstract void updateItemNotEmpty(@Nonnull T item);
}
