package au.com.bravitro.trademax.client.support.cell.value;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory for plain (non-observable) values: the value is read once per row.
 */
public abstract class ValueFactory<S, T> implements Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> {

    @Override
    public ObservableValue<T> call(TableColumn.CellDataFeatures<S, T> features) {
        S row = features.getValue();
        return new ReadOnlyObjectWrapper<T>(row != null ? getValue(row) : null);
    }

    protected abstract T getValue(S value);
}
