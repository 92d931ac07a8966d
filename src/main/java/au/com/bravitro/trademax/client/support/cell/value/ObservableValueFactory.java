package au.com.bravitro.trademax.client.support.cell.value;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory that asks the subclass for each row's observable value.
 */
public abstract class ObservableValueFactory<S, T> implements Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> {

    @Override
    public ObservableValue<T> call(TableColumn.CellDataFeatures<S, T> features) {
        return getObservableValue(features.getValue());
    }

    protected abstract ObservableValue<T> getObservableValue(S value);
}
