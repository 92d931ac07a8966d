package au.com.bravitro.trademax.client.support.cell.value;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory that asks the subclass for an observable value of each row.
 */
public abstract class ObservableValueFactory<S, T> implements Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> {

    @Override
    public ObservableValue<T> call(TableColumn.CellDataFeatures<S, T> features) {
        S row = features.getValue();
        return row != null ? getObservableValue(row) : null;
    }

    protected abstract ObservableValue<T> getObservableValue(S value);
}
