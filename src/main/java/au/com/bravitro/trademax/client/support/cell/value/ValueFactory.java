package au.com.bravitro.trademax.client.support.cell.value;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;

/**
 * Cell value factory for plain values, read once per row.
 */
public abstract class ValueFactory<S, T> extends ObservableValueFactory<S, T> {

    @Override
    protected ObservableValue<T> getObservableValue(S value) {
        return new ReadOnlyObjectWrapper<>(getValue(value));
    }

    protected abstract T getValue(S value);
}
