package au.com.bravitro.trademax.client.marketdata.support;

import javafx.beans.property.SimpleObjectProperty;

/**
 * An object property that tells its invalidation listeners on every set, even when the value
 * set is the one already held (a repeated price is still a new tick). Change listeners are told
 * only when the value differs, as usual.
 */
public class ChangingObjectProperty<T> extends SimpleObjectProperty<T> {

    @Override
    public void set(T newValue) {
        // get() also validates the property, so a different value always fires from super.set
        boolean same = get() == newValue;
        super.set(newValue);
        if (same) {
            fireValueChangedEvent();
        }
    }
}
